/*
 * Shows one washout-period record passed in from the list, loads its sign-in detail and questions
 * for a chosen date, and lets the user sign in for today. Signing runs as a chain: tapping the
 * status builds a Question record from the answers and the located address, checkDeviceAndSign
 * checks the Bluetooth state kept in RecruitApplication, a pool thread sends the Bluetooth
 * request, and the Handler takes the reply and, on a matching status and after confirmation, calls
 * submitSign. Location also goes through the Handler and is reverse-geocoded on a pool thread into
 * signView. Comparing the chosen date with today decides whether questions are editable and
 * whether signing and location refresh respond.
 */
package com.fenvetia.androidrecruit.activity.mywashout;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvetia.androidrecruit.R;
import com.fenvetia.androidrecruit.adapter.QuestionAdapter;
import com.fenvetia.androidrecruit.activity.BaseActivity;
import com.fenvetia.androidrecruit.application.RecruitApplication;
import com.fenvetia.androidrecruit.bluetooth.activity.SearchBluetooth.DeviceNumberAcitivity;
import com.fenvetia.androidrecruit.bluetooth.activity.SearchBluetooth.SearchBluetoothActivity;
import com.fenvetia.androidrecruit.bluetooth.data.BluetoothDataParser;
import com.fenvetia.androidrecruit.bluetooth.util.BluetoothSender;
import com.fenvetia.androidrecruit.bluetooth.util.BluetoothStore;
import com.fenvetia.androidrecruit.callback.ResponseCallback;
import com.fenvetia.androidrecruit.customUI.MyListView;
import com.fenvetia.androidrecruit.customUI.MessageDialog;
import com.fenvetia.androidrecruit.customUI.NoteDialog;
import com.fenvetia.androidrecruit.network.SubjectApi;
import com.fenvetia.androidrecruit.util.CommonUtil;
import com.fenvetia.androidrecruit.util.LocationHelper;
import com.fenvetia.androidrecruit.util.ThreadPoolHelper;
import com.fenvetia.androidrecruit.entity.ElutionDetail;
import com.fenvetia.androidrecruit.entity.Question;
import com.fenvetia.androidrecruit.entity.WashOut;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MyWashOutDetailActivity extends BaseActivity implements View.OnClickListener {
    private TextView midTitle;
    private TextView numView;
    private TextView stageView;
    private TextView startTimeView;
    private TextView endTimeView;
    private TextView chooseDateView;
    private TextView signView;
    private ImageView refreshView;
    private MyListView questionListView;
    private WashOut.ResultBean washOutItem;
    private ElutionDetail signDetail;
    /**
     * Today's date as yyyy-MM-dd, set in onCreate before the first detail load; relativeDayLabel
     * compares the chosen date against it.
     */
    private String today;
    /**
     * True until the user confirms a date in the picker; while true, each detail response resets
     * the chosen date to the period's start time.
     */
    private boolean dateEditable = true;
    private List<ElutionDetail.QuestionDetail> questionList;
    private QuestionAdapter questionAdapter;
    private String accessToken;
    private String statusText;
    private TextView statusView;
    /**
     * Built by buildSignRecord before the Bluetooth check, then read by the Handler when the user
     * confirms a successful match.
     */
    private Question signRecord;
    private List<Question.Option> signItems;
    private Question.Option signItem;
    private Calendar calendar;
    private com.bigkoo.pickerview.f.b datePicker;
    private boolean hasLocationPermission;
    /**
     * Limits the permission prompt to one per activity instance, so a refusal is not followed by
     * another prompt on every resume.
     */
    private boolean locationRequested;
    private NoteDialog loadingDialog;
    /**
     * Runs on the main thread and handles three kinds of message: what 1 carries Bluetooth reply
     * bytes, what 2 carries text to toast, and any other value carries a Location for reverse
     * geocoding.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any message ends the wait, so the loading dialog shown by checkDeviceAndSign is
            // closed whichever way the Bluetooth exchange ends.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            if (msg.what == 1) {
                // When the parsed status equals "01", a command built with flag 1 is stored and a
                // success dialog is shown; its confirm button submits the record prepared earlier.
                // Any other status stores a command built with flag 0 and shows only a
                // not-matching notice.
                if ("01".equals(BluetoothDataParser.parseStatus((byte[]) msg.obj))) {
                    BluetoothStore.save(BluetoothDataParser.buildCommand((byte[]) msg.obj, 1));
                    final MessageDialog dialog = new MessageDialog(MyWashOutDetailActivity.this, R.string.discern_succeed);
                    dialog.show();
                    dialog.getConfirmButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            submitSign(signRecord);
                        }
                    });
                } else {
                    BluetoothStore.save(BluetoothDataParser.buildCommand((byte[])msg.obj, 0));
                    MessageDialog dialog = new MessageDialog(MyWashOutDetailActivity.this, R.string.not_matching_tip);
                    dialog.show();
                }
            } else if(msg.what == 2){
                CommonUtil.showToast(MyWashOutDetailActivity.this, msg.obj.toString());
            } else {
                // Reached by the message that locateSignPosition sends with what set to 3.
                geocodeLocation((Location) msg.obj);
            }
        }
    };

    private String formatDate(Date date) {
        SimpleDateFormat dft = new SimpleDateFormat("yyyy-MM-dd");
        return dft.format(date);
    }

    // 逆地理编码是网络查询，在后台线程执行，结果回到主线程显示
    private void geocodeLocation(final Location location) {
        // A null location does nothing, so signView keeps whatever text it had.
        if (location != null) {
            ThreadPoolHelper.execute(new Runnable() {
                @Override
                public void run() {
                    String address = "";
                    try {
                        Geocoder gc = new Geocoder(MyWashOutDetailActivity.this, Locale.getDefault());
                        List<Address> addresses = gc.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                        // An empty result list or a lookup failure throws here, and the catch
                        // leaves the address empty; signView is then cleared, and buildSignRecord
                        // will refuse to sign until a location is found.
                        address = addresses.get(0).getAddressLine(0).toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    final String signAddress = address;
                    // The lookup runs on a pool thread, but the view may only be changed on the
                    // main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            signView.setText(signAddress);
                        }
                    });
                }
            });
        }
    }

    /**
     * Signs only when a connected device name is known: the device name becomes the answer and the
     * current time, as yyyy-MM-dd HH:mm:ss, becomes the code.
     */
    private void submitSign(Question signRecord) {
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(System.currentTimeMillis());
        if (RecruitApplication.connectedDeviceName != null && !RecruitApplication.connectedDeviceName.equals("")) {
            signRecord.setAnswer(RecruitApplication.connectedDeviceName);
            signRecord.setCode(sDateFormat.format(date));
            SubjectApi.getInstance().userSign(this, accessToken, signRecord, new ResponseCallback() {
                @Override
                public void onResult(String data, Boolean state, int code) {
                    if (state) {
                        if (code == 200) {
                            CommonUtil.showToast(MyWashOutDetailActivity.this, "签到成功");
                            // Success closes this screen; the list activity then reloads page 1 in
                            // onResume.
                            finish();
                        } else if (code == 422) {
                            CommonUtil.showToast(MyWashOutDetailActivity.this, "指纹设备验证失败");
                            // On 422 or a failed request, the status view is made clickable again
                            // so the user can retry; any other code leaves it as it is.
                            statusView.setOnClickListener(MyWashOutDetailActivity.this);
                        }
                    } else {
                        statusView.setOnClickListener(MyWashOutDetailActivity.this);
                    }
                }
            });
        } else {
            CommonUtil.showToast(this, "尚未获取到设备号");
        }
    }

    /**
     * Sends the record with its chosen date and fills the screen from the reply, so it serves both
     * the first load and each date change from the picker.
     */
    private void loadDetail(String accessToken, WashOut.ResultBean washOutItem) {
        // With no chosen date, the request defaults to the period's start, which matches the first
        // date shown in chooseDateView.
        if (washOutItem.getChooseDate() == null || washOutItem.getChooseDate().equals("")) {
            // 使得默认选中开始时间
            washOutItem.setChooseDate(washOutItem.getElutionStartedAt());
        }
        washOutItem.setAccessToken(accessToken);
        SubjectApi.getInstance().saveElution(this, accessToken, washOutItem, new ResponseCallback() {
            @Override
            public void onResult(String data, Boolean state, int code) {
                if (state) {
                    if (code == 200) {
                        signDetail = ElutionDetail.fromJson(data);
                        if (signDetail != null) {
                            numView.setText(signDetail.getNote());
                            startTimeView.setText(signDetail.getStartTime());
                            endTimeView.setText(signDetail.getEndTime());
                            signView.setText(signDetail.getSignAddress());
                            // On later loads the user's picked date is kept instead of being reset
                            // to the start time.
                            if (dateEditable) {//第一次
                                chooseDateView.setText(signDetail.getStartTime());
                            }
                            statusText = signDetail.getViewState();
                            if (statusText != null) {
                                statusView.setText(statusText);
                            }
                            questionList = signDetail.getQuestions();

                            // With no questions, the status listener and the current adapter are
                            // left as they were.
                            if (questionList != null && questionList.size() > 0) {
                                // Only a record still marked as not signed in can be signed. Its
                                // questions are editable, which is the adapter's true flag, only
                                // when the chosen date is today; other dates show them read-only.
                                if(statusView.getText().toString().equals("未签到")) {
                                    statusView.setVisibility(View.VISIBLE);
                                    statusView.setOnClickListener(MyWashOutDetailActivity.this);
                                    if ("今天".equals(relativeDayLabel(chooseDateView.getText().toString(),today))) {
                                            questionAdapter = new QuestionAdapter(MyWashOutDetailActivity.this, questionList, true);
                                    } else {
                                        questionAdapter = new QuestionAdapter(MyWashOutDetailActivity.this, questionList, false);
                                    }
                                } else {
                                    // Any other status makes the status view inert and the
                                    // questions read-only.
                                    statusView.setVisibility(View.VISIBLE);
                                    statusView.setOnClickListener(null);
                                    questionAdapter = new QuestionAdapter(MyWashOutDetailActivity.this, questionList, false);
                                }
                                questionListView.setAdapter(questionAdapter);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * The detail callback writes into these views, so they must be assigned before that callback
     * runs, even though onCreate starts the load first.
     */
    private void initViews() {
        midTitle = (TextView) findViewById(R.id.tv_midtitle);
        // Keeps a long project name on one line, about 11 characters wide, and cuts off its end
        // with an ellipsis.
        midTitle.setLines(1);
        midTitle.setMaxEms(11);
        midTitle.setEllipsize(TextUtils.TruncateAt.END);
        if (washOutItem != null) {
            midTitle.setText(washOutItem.getProjectName());
        }
        numView = (TextView) findViewById(R.id.tv_num);
        stageView = (TextView) findViewById(R.id.tv_stage);
        startTimeView = (TextView) findViewById(R.id.tv_start_time);
        endTimeView = (TextView) findViewById(R.id.tv_end_time);
        chooseDateView = (TextView) findViewById(R.id.tv_choose_date);
        signView = (TextView) findViewById(R.id.tv_sign);
        refreshView = (ImageView) findView(R.id.iv_refresh);
        questionListView = (MyListView) findView(R.id.mlv_questions);
        statusView = (TextView) findViewById(R.id.tv_status);

        refreshView.setOnClickListener(this);
        statusView.setOnClickListener(this);
        chooseDateView.setOnClickListener(this);
    }

    /**
     * Only forwards to checkDeviceAndSign.
     */
    private void signWithDevice() {
        checkDeviceAndSign();
    }

    // 收集问卷答案生成签到记录
    private void buildSignRecord() {
        if (washOutItem != null) {
            signRecord = new Question();
            // The record reuses Question fields to carry the elution id, user id, actor id and the
            // period's start and end text shown on screen.
            signRecord.setQuestionId(washOutItem.getElutionId());
            signRecord.setSortOrder(washOutItem.getUserId());
            signRecord.setType(washOutItem.getActorId());
            signRecord.setHint(startTimeView.getText().toString());
            signRecord.setRemark(endTimeView.getText().toString());

            if (questionList != null && questionList.size() > 0) {
                signItems = new ArrayList<>();
                for (int i = 0; i < questionList.size(); i++) {
                    signItem = new Question.Option();
                    signItem.setOptionId(questionList.get(i).getId());
                    // Each question's answer is taken from the first flag that is set, in the
                    // order enabled, required, multiple, visible, which selects name, hint, remark
                    // or type. A question with none of these flags gets no entry.
                    if (questionList.get(i).getEnabled() || questionList.get(i).getRequired() || questionList.get(i).getMultiple() || questionList.get(i).getVisible()) {
                        if (questionList.get(i).getEnabled()) {
                            signItem.setAnswer(questionList.get(i).getName());
                        } else if (questionList.get(i).getRequired()) {
                            signItem.setAnswer(questionList.get(i).getHint());
                        } else if (questionList.get(i).getMultiple()) {
                            signItem.setAnswer(questionList.get(i).getRemark());
                        } else if (questionList.get(i).getVisible()) {
                            signItem.setAnswer(questionList.get(i).getType());
                        }
                        signItems.add(signItem);
                    }
                }
                // Every question must produce an entry. For example, with 5 questions where one
                // has no flag set, only 4 entries exist and the user is told not to leave any out.
                if (signItems.size() == questionList.size()) {
                    signRecord.setOptions(signItems);
                    // The located address becomes the record title, and signing needs it; an empty
                    // signView stops here with a toast.
                    if (signView.getText().toString() != null && !signView.getText().toString().equals("")) {
                        signRecord.setTitle(signView.getText().toString());
                        signWithDevice();
                    } else {
                        CommonUtil.showToast(this, "尚未获取到签到位置");
                    }
                } else {
                    CommonUtil.showToast(this, "不能漏选");
                }
            }
        }
    }

    /**
     * Limits the picker to the period shown on screen. Both texts must be three dash-separated
     * numbers; onClick only rules out empty text.
     */
    private void showDatePicker() {
        calendar = Calendar.getInstance();
        String startDate = startTimeView.getText().toString();
        String endDate = endTimeView.getText().toString();
        int startYear = Integer.valueOf(startDate.split("-")[0]);
        int startMonth = Integer.valueOf(startDate.split("-")[1]);
        int startDay = Integer.valueOf(startDate.split("-")[2]);

        int endYear = Integer.valueOf(endDate.split("-")[0]);
        int endMonth = Integer.valueOf(endDate.split("-")[1]);
        int endDay = Integer.valueOf(endDate.split("-")[2]);
        // Calendar months count from 0, so a month part of 3 becomes index 2.
        calendar.set(startYear, startMonth - 1, startDay);

        Calendar endCalendar = Calendar.getInstance();
        endCalendar.set(endYear, endMonth - 1, endDay);

        datePicker = new com.bigkoo.pickerview.b.a(this, new com.bigkoo.pickerview.d.e() {
            @Override
            public void a(Date date, View v) {
                // Writes the picked day into chooseDateView as yyyy-MM-dd; the record's chosen
                // date is updated only when the finish button is tapped.
                chooseDateView.setText(formatDate(date));
            }
        }).a(calendar, endCalendar).a(R.layout.pickerview_custom_lunar, new com.bigkoo.pickerview.d.a() {
            @Override
            public void a(View v) {
                final TextView tvFinish = (TextView) v.findViewById(R.id.tv_finish);
                TextView tvCancel = (TextView) v.findViewById(R.id.tv_cancel);
                tvFinish.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        datePicker.j();
                        datePicker.e();
                        // Clearing this flag stops the reload from resetting chooseDateView to the
                        // start time, so the reload fetches the picked day.
                        dateEditable = false;
                        // 根据日期加载当天签到信息
                        washOutItem.setChooseDate(chooseDateView.getText().toString());
                        loadDetail(accessToken, washOutItem);
                    }
                });
                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        datePicker.e();
                    }
                });
            }
        }).a(new boolean[]{true, true, true, false, false, false}).b(false).a(Color.RED).a(true).a();
    }

    // 申请位置权限
    private void requestLocationPermission() {
        // Android 6.0以上的版本，需要动态申请权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Both coarse and fine location must be granted; either one missing leads to a
            // request.
            int coarseLocationPermissionCheck = ActivityCompat.checkSelfPermission(MyWashOutDetailActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION);
            int fineLocationPermissionCheck = ActivityCompat.checkSelfPermission(MyWashOutDetailActivity.this, Manifest.permission.ACCESS_FINE_LOCATION);
            if (coarseLocationPermissionCheck == PackageManager.PERMISSION_GRANTED && fineLocationPermissionCheck == PackageManager.PERMISSION_GRANTED) {
                // 当前已经拥有申请的权限
                hasLocationPermission = true;
            } else if (!locationRequested) {
                // 申请权限，被拒绝后不再反复申请
                locationRequested = true;
                // Request code 1 is the value onRequestPermissionsResult checks.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            }
        } else {
            // Before Android 6.0, permissions are granted at install time.
            hasLocationPermission = true;
        }
    }

    private void locateSignPosition() {
        // Uses only the last known fix, so no fresh location is requested here.
        Location location = LocationHelper.getLastKnownLocation(this);
        if (location == null) {
            // With no fix, the address is cleared, and that empty text blocks signing in
            // buildSignRecord.
            signView.setText("");
        } else {
            // what 3 sends this message to the Handler's geocoding branch.
            final Message msg = new Message();
            msg.what = 3;
            msg.obj = location;
            handler.sendMessage(msg);
        }
    }

    private void checkDeviceAndSign() {
        // Checks run in order: no Bluetooth socket leads to device search; a socket with no device
        // address leads to the device-number screen; only with both does the send start.
        if (RecruitApplication.bluetoothSocket == null) {
            // 没有连接的话提示连接设备
            new MessageDialog(this, R.string.prompt, R.string.disconnect, null, new MessageDialog.ConfirmListener() {
                @Override
                public void onConfirm(boolean isConfirm, Bundle bundle) {
                    if (isConfirm) {
                        Intent intent = new Intent(MyWashOutDetailActivity.this, SearchBluetoothActivity.class);
                        startActivity(intent);
                    }
                }
            }, true).show();
        } else if (RecruitApplication.connectedAddress == null) {
            // 拥有连接未获取到设备号时提示获取设备号
            new MessageDialog(this, R.string.prompt, R.string.device_number, null, new MessageDialog.ConfirmListener() {
                @Override
                public void onConfirm(boolean isConfirm, Bundle bundle) {
                    if (isConfirm) {
                        Intent intent = new Intent(MyWashOutDetailActivity.this, DeviceNumberAcitivity.class);
                        startActivity(intent);
                    }
                }
            }, true).show();
        } else if (RecruitApplication.bluetoothSocket != null && RecruitApplication.connectedAddress != null){
            // The Handler dismisses this dialog when any reply message arrives.
            loadingDialog = new NoteDialog(MyWashOutDetailActivity.this, "等待签到", true);
            loadingDialog.show();
            ThreadPoolHelper.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException exception) {
                        exception.printStackTrace();
                    }
                    // The Handler is passed on so that results can be posted back to the main
                    // thread as message 1 or 2.
                    BluetoothSender.send(handler);
                }
            });
        }
    }

    /**
     * Returns a label for firstDay relative to lastDay, both yyyy-MM-dd. The millisecond gap is
     * divided by 86,400,000, so dates one day apart give 1 (tomorrow), -1 gives yesterday, 0 gives
     * today, and any other gap gives the unknown label.
     */
    public String relativeDayLabel(String firstDay, String lastDay) {
        String label = null;
        try {
            SimpleDateFormat myFmt = new SimpleDateFormat("yyyy-MM-dd");
            Date firstDate = myFmt.parse(firstDay);
            Date lastDate = myFmt.parse(lastDay);
            int diff = (int) ((firstDate.getTime() - lastDate.getTime()) / (1000 * 60 * 60 * 24));
            if (diff == 0)
                label = "今天";
            else if (diff == -1)
                label = "昨天";
            else if (diff == 1)
                label = "明天";
            else
                label = "不知道";
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Text that cannot be parsed, such as an empty chosen date, returns null, which callers
        // treat as not today.
        return label;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_choose_date:
                // 详情未加载时没有可选的日期范围
                if (TextUtils.isEmpty(startTimeView.getText()) || TextUtils.isEmpty(endTimeView.getText())) {
                    break;
                }
                showDatePicker();
                datePicker.c();
                break;

            case R.id.iv_refresh:
                // Location refresh works only with permission, with today chosen and with the
                // record still not signed in; otherwise a tap does nothing.
                if (hasLocationPermission) {
                    if("今天".equals(relativeDayLabel(chooseDateView.getText().toString(), today))) {
                        if (statusView.getText().toString().equals("未签到")) {
                        signView.setText("正在搜索……");
                        locateSignPosition();
                        }
                    }
                }
                break;

            case R.id.tv_status:
                // On any day other than today the listener is removed, so further taps do nothing
                // until a later load or a failed sign-in sets it again.
                if (!"今天".equals(relativeDayLabel(chooseDateView.getText().toString(),today))) {
                    statusView.setOnClickListener(null);
                } else {
                    statusView.setOnClickListener(this);
                    buildSignRecord();
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wash_out_detail);
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // today must be set before loadDetail, whose callback compares the chosen date with it.
        today = sdf.format(date);
        // The list activity puts the tapped record under the key "result"; without it, nothing is
        // loaded and the title stays unset.
        washOutItem = (WashOut.ResultBean) getIntent().getSerializableExtra("result");
        if (washOutItem != null) {
            accessToken = userToken.getAccess_token();
            loadDetail(accessToken, washOutItem);
        }
        initViews();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // The length check covers results that have been cancelled or are empty; both
            // permissions must be granted, otherwise the flag is set to false.
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                hasLocationPermission = true;
            } else {
                hasLocationPermission = false;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume so that permissions granted elsewhere are picked up, while
        // locationRequested keeps the system prompt to one per instance.
        requestLocationPermission();
    }
}
