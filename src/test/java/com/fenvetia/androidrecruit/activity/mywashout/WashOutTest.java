/*
 * Robolectric tests for the wash-out list and detail screens: paging the list, picking a day in
 * the detail, and the checks a sign must pass. A sign needs every answer, a geocoded address, a
 * Bluetooth fingerprint device connection and a device number. Shared state lives in static
 * fields, the paging values on MyWashOutActivity and the connection on RecruitApplication, and
 * setUp resets them before each test. HostGeocoder replaces the geocoder through @Config and
 * returns whatever address put last stored. open records the detail controller in a field so a
 * test can drive its lifecycle later.
 */
package com.fenvetia.androidrecruit.activity.mywashout;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenvetia.androidrecruit.AppTest;
import com.fenvetia.androidrecruit.R;
import com.fenvetia.androidrecruit.activity.MainActivity;
import com.fenvetia.androidrecruit.application.RecruitApplication;
import com.fenvetia.androidrecruit.bluetooth.activity.SearchBluetooth.DeviceNumberAcitivity;
import com.fenvetia.androidrecruit.bluetooth.activity.SearchBluetooth.SearchBluetoothActivity;
import com.fenvetia.androidrecruit.entity.WashOut;
import com.fenvetia.androidrecruit.host.FingerprintDevice;
import com.fenvetia.androidrecruit.host.HostGeocoder;
import com.fenvetia.androidrecruit.network.SubjectApi;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// the wash-out list, the detail, the date picker, the address and the sign with the fingerprint device
@Config(shadows = HostGeocoder.class)
public class WashOutTest extends AppTest {
    /**
     * The address line the geocoder returns in find, expected in tv_sign after a refresh and after
     * a sign.
     */
    private static final String ADDR = "北京市海淀区中关村大街1号";
    /**
     * Both location permissions are granted or answered together; the result array in
     * answerLocation holds one entry per name here.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    private ActivityController<MyWashOutDetailActivity> detail;

    /**
     * Static fields keep their values across tests, so paging restarts at page 1 with 10 rows and
     * no Bluetooth connection. Project 2 is applied for through SubjectApi before each test.
     */
    @Before
    public void setUp() {
        logIn();
        MyWashOutActivity.pageIndex = 1;
        MyWashOutActivity.pageSize = 10;
        RecruitApplication.bluetoothSocket = null;
        RecruitApplication.connectedAddress = null;
        RecruitApplication.connectedDeviceName = null;
        HostGeocoder.put(null);
        // A one-element array, because the callback lambda cannot assign a local; await then polls
        // it until the apply succeeds.
        boolean[] applied = {false};
        SubjectApi.getInstance().applyProject(RuntimeEnvironment.getApplication(), 2, TOKEN, (r, ok, code) -> applied[0] = ok);
        await(() -> applied[0]);
    }

    @Test
    public void listLoadsNextPageOnPullUpAndTapOpensDetail() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.viewindicator)).getChildAt(3).performClick();
        await(() -> main.findViewById(R.id.ll_my_washout) != null);
        main.findViewById(R.id.ll_my_washout).performClick();
        // Set after the entry click but before the list activity is built, so the first page holds
        // one row and a pull-up must load the second.
        MyWashOutActivity.pageSize = 1;
        ActivityController<MyWashOutActivity> c = Robolectric.buildActivity(MyWashOutActivity.class,
                awaitStarted(main, MyWashOutActivity.class)).setup();
        MyWashOutActivity activity = c.get();
        ListView list = rows(activity);
        await(() -> count(list) == 1);
        PullToRefreshListView ptr = (PullToRefreshListView) activity.findViewById(R.id.ptrl_washout_list);
        // Runs a pull-up through pullOffline; the list must still hold one row until the real
        // pull-up below adds page 2.
        pullOffline(ptr, () -> pullUp(ptr));
        pullUp(ptr);
        await(() -> count(list) == 2);
        // Position 2 skips the header at 0 and the first row at 1, giving the second wash-out (id
        // 1002).
        list.performItemClick(null, 2, 0);
        WashOut.ResultBean item = (WashOut.ResultBean) awaitStarted(activity, MyWashOutDetailActivity.class).getSerializableExtra("result");
        assertEquals("2型糖尿病新药II期临床研究", item.getProjectName());
        assertEquals(1002, item.getElutionId());
        // back from the detail the list reloads; until then a layout pass finds it emptied, not changed behind its back
        c.pause().stop().restart().start().resume();
        // Lays the list out at 480 by 800.
        list.layout(0, 0, 480, 800);
        await(() -> count(list) == 2);
    }

    private static void pullUp(View ptr) {
        // ACTION_DOWN at y 400 and time 0, then ACTION_MOVE every 20 pixels up to y 0 (times 20 to
        // 400), so the finger drags 400 pixels upward at x 100. The ACTION_UP at time 420 ends the
        // drag at the top.
        for (int y = 400; y >= 0; y -= 20) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(0, 400 - y, y == 400 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        ptr.dispatchTouchEvent(MotionEvent.obtain(0, 420, MotionEvent.ACTION_UP, 100, 0, 0));
    }

    @Test
    public void anotherDayIsLockedAndThePickerReloadsTheChosenDay() {
        MyWashOutDetailActivity d = open(0);
        // Row 0 opens on a day three days back. There option A is disabled and tapping status
        // gives no toast.
        assertEquals(LocalDate.now().minusDays(3).toString(), text(d, R.id.tv_choose_date));
        assertFalse(option(d, 0, R.id.rb_A).isEnabled());
        assertEquals("C:漏服", option(d, 0, R.id.rb_C).getText().toString());
        assertEquals("D:未服用", option(d, 0, R.id.rb_D).getText().toString());
        d.findViewById(R.id.tv_status).performClick();
        assertNull(ShadowToast.getTextOfLatestToast());

        d.findViewById(R.id.tv_choose_date).performClick();
        Dialog picker = awaitDialog();
        // The timepicker's first child holds the year, month and day wheels in that order. Their
        // change listeners are called directly with today's values, month as 1 to 12.
        ViewGroup wheels = (ViewGroup) ((ViewGroup) picker.findViewById(R.id.timepicker)).getChildAt(0);
        LocalDate today = LocalDate.now();
        int[] values = {today.getYear(), today.getMonthValue(), today.getDayOfMonth()};
        for (int i = 0; i < 3; i++) {
            NumberPicker wheel = (NumberPicker) wheels.getChildAt(i);
            shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, wheel.getValue(), values[i]);
        }
        // The finish button loads the chosen day by setting a new questions adapter, so the wait
        // compares instances.
        Adapter before = questions(d).getAdapter();
        picker.findViewById(R.id.tv_finish).performClick();
        await(() -> questions(d).getAdapter() != before);
        assertFalse(picker.isShowing());
        assertEquals(today.toString(), text(d, R.id.tv_choose_date));
        assertTrue(option(d, 0, R.id.rb_A).isEnabled());
    }

    @Test
    public void signNeedsAllAnswersAnAddressAConnectionAndTheDeviceNumber() throws IOException {
        MyWashOutDetailActivity d = open(1);
        View status = d.findViewById(R.id.tv_status);
        // Answers only the first question. The checks then fail in order: 不能漏选, no address (an
        // empty geocoder result), no Bluetooth connection, and no device number.
        option(d, 0, R.id.rb_B).performClick();
        status.performClick();
        assertEquals("不能漏选", ShadowToast.getTextOfLatestToast());
        answerAll(d);
        allow(d);
        find(d, "");
        status.performClick();
        assertEquals("尚未获取到签到位置", ShadowToast.getTextOfLatestToast());
        find(d, ADDR);
        status.performClick();
        assertEquals(d.getString(R.string.disconnect), awaitMessage());
        confirm(awaitDialog());
        awaitStarted(d, SearchBluetoothActivity.class);
        connect("FP-0001", true);
        // The socket and device name remain but the address is cleared, which moves the refusal on
        // to the device-number dialog.
        RecruitApplication.connectedAddress = null;
        status.performClick();
        assertEquals(d.getString(R.string.device_number), awaitMessage());
        confirm(awaitDialog());
        awaitStarted(d, DeviceNumberAcitivity.class);
    }

    @Test
    public void aDeniedLocationIsNotAskedAgainOnResume() {
        MyWashOutDetailActivity d = open(1);
        answerLocation(d, PackageManager.PERMISSION_DENIED);
        detail.pause().resume();
        // After the denial was delivered, a pause and resume must not start another permission
        // request.
        assertNotEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(d).getNextStartedActivityForResult().intent.getAction());
    }

    // taps before the detail has loaded (here it cannot: the network is down) find no dates and do nothing
    @Test
    public void tapsWithoutALoadedDetailDoNothing() {
        // Granted up front, so the detail does not open with a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        MyWashOutActivity activity = Robolectric.buildActivity(MyWashOutActivity.class).setup().get();
        await(() -> count(rows(activity)) > 0);
        rows(activity).performItemClick(null, 1, 0);
        // Goes offline after the row tap but before the detail is built, so the detail's own load
        // fails.
        server.setOffline(true);
        MyWashOutDetailActivity d = Robolectric.buildActivity(MyWashOutDetailActivity.class,
                awaitStarted(activity, MyWashOutDetailActivity.class)).setup().get();
        for (int id : new int[]{R.id.tv_choose_date, R.id.iv_refresh, R.id.tv_status}) {
            d.findViewById(id).performClick();
        }
        await(() -> true);
        // Neither the date label nor any dialog changed, so each of the three taps did nothing.
        assertEquals("", text(d, R.id.tv_choose_date));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void matchRecordsTheOutcomeAndSignsOnTheServer() throws IOException {
        MyWashOutDetailActivity d = open(1);
        answerAll(d);
        locate(d);
        FingerprintDevice device = connect("FP-0001", true);
        d.findViewById(R.id.tv_status).performClick();
        await(() -> device.outcomes().size() == 1);
        // One fingerprint attempt, recorded as 1 because the device was created to match.
        assertEquals(Arrays.asList(1), device.outcomes());
        assertEquals(d.getString(R.string.discern_succeed), awaitMessage());
        confirm(awaitDialog());
        assertEquals("签到成功", awaitToast());
        assertTrue(d.isFinishing());

        // Reopening row 1 reads the signed state from the server: 已签到, the address, and answer B
        // shown checked but locked.
        MyWashOutDetailActivity again = open(1);
        assertEquals("已签到", text(again, R.id.tv_status));
        assertEquals(ADDR, text(again, R.id.tv_sign));
        assertTrue(option(again, 1, R.id.rb_B).isChecked());
        assertFalse(option(again, 1, R.id.rb_B).isEnabled());
    }

    @Test
    public void noMatchShowsTheTipAndAWrongDeviceIsRefused() throws IOException {
        MyWashOutDetailActivity d = open(1);
        answerAll(d);
        locate(d);
        // FP-0002 and no match: the first attempt is recorded as 0 and shows the no-match tip.
        FingerprintDevice device = connect("FP-0002", false);
        View status = d.findViewById(R.id.tv_status);
        status.performClick();
        await(() -> device.outcomes().size() == 1);
        assertEquals(d.getString(R.string.not_matching_tip), awaitMessage());
        device.setMatch(true);
        status.performClick();
        await(() -> device.outcomes().size() == 2);
        // Once the device matches, the second attempt is recorded as 1. The sign is still refused
        // after the confirm and the screen stays open.
        assertEquals(Arrays.asList(0, 1), device.outcomes());
        confirm(awaitDialog());
        assertEquals("指纹设备验证失败", awaitToast());
        assertFalse(d.isFinishing());
    }

    private static ListView rows(MyWashOutActivity activity) {
        return ((PullToRefreshListView) activity.findViewById(R.id.ptrl_washout_list)).getRefreshableView();
    }

    private static int count(ListView list) {
        // Counts data rows only; for example, an adapter count of 4 with one header and one footer
        // gives 2, and no adapter gives 0.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static ListView questions(MyWashOutDetailActivity d) {
        return (ListView) d.findViewById(R.id.mlv_questions);
    }

    private static String text(MyWashOutDetailActivity d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static RadioButton option(MyWashOutDetailActivity d, int row, int id) {
        // getChildAt indexes views now on screen, not adapter positions, so this waits until row
        // is a laid-out child.
        await(() -> questions(d).getChildCount() > row);
        return (RadioButton) questions(d).getChildAt(row).findViewById(id);
    }

    private static void answerAll(MyWashOutDetailActivity d) {
        // Picks B on every question the adapter holds; option waits for each row in turn.
        for (int i = 0; i < questions(d).getAdapter().getCount(); i++) {
            option(d, i, R.id.rb_B).performClick();
        }
    }

    /**
     * position is a data index; position + 1 skips the list header. The controller is stored in
     * detail before waiting for the questions to load.
     */
    private MyWashOutDetailActivity open(int position) {
        MyWashOutActivity activity = Robolectric.buildActivity(MyWashOutActivity.class).setup().get();
        await(() -> count(rows(activity)) > position);
        rows(activity).performItemClick(null, position + 1, 0);
        detail = Robolectric.buildActivity(MyWashOutDetailActivity.class,
                awaitStarted(activity, MyWashOutDetailActivity.class)).setup();
        MyWashOutDetailActivity d = detail.get();
        await(() -> questions(d).getAdapter() != null);
        return d;
    }

    private static void locate(MyWashOutDetailActivity d) {
        allow(d);
        find(d, ADDR);
    }

    // the detail asked for location when it opened (as after a fresh install); the user allows or denies it
    private static void answerLocation(MyWashOutDetailActivity d, int result) {
        // The next activity started for result must be the permission request the detail made when
        // it opened; it is consumed here.
        ShadowActivity.IntentForResult asked = shadowOf(d).getNextStartedActivityForResult();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, asked.intent.getAction());
        // Grants the permissions on the application only when allowing, so later permission checks
        // agree with the result that was delivered.
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        }
        shadowOf(d).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, LOCATION)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result, result}));
    }

    private static void allow(MyWashOutDetailActivity d) {
        answerLocation(d, PackageManager.PERMISSION_GRANTED);
    }

    // taps refresh where the geocoder knows the given address line ("" for none)
    private static void find(MyWashOutDetailActivity d, String line) {
        // A fixed network-provider fix with the provider enabled, so the refresh always finds a
        // last known location.
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(39.98);
        location.setLongitude(116.31);
        ShadowLocationManager manager = shadowOf((LocationManager) d.getSystemService(Context.LOCATION_SERVICE));
        manager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        manager.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
        // Cleared first, then set only for a non-empty line, so "" leaves the geocoder with no
        // address.
        HostGeocoder.put(null);
        if (!line.isEmpty()) {
            Address address = new Address(Locale.CHINA);
            address.setLatitude(39.98);
            address.setLongitude(116.31);
            address.setAddressLine(0, line);
            HostGeocoder.put(address);
        }
        d.findViewById(R.id.iv_refresh).performClick();
        // Waits until the sign label matches the line, which is "" when no address was found.
        await(() -> line.equals(text(d, R.id.tv_sign)));
    }

    private static FingerprintDevice connect(String number, boolean match) throws IOException {
        // match fixes whether the fingerprint attempts succeed. The socket, the fixed MAC address
        // and the device number go into the static RecruitApplication fields that the sign checks.
        FingerprintDevice device = new FingerprintDevice(number, match);
        BluetoothDevice remote = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        RecruitApplication.bluetoothSocket = device.attach(remote);
        RecruitApplication.connectedAddress = remote.getAddress();
        RecruitApplication.connectedDeviceName = number;
        return device;
    }
}
