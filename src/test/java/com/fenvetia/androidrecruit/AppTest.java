package com.fenvetia.androidrecruit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.provider.MediaStore;
import android.widget.TextView;

import com.fenvetia.androidrecruit.entity.UserTokenEntity;
import com.fenvetia.androidrecruit.host.SubjectApiServer;
import com.fenvetia.androidrecruit.util.SharedPreferencesHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: the stand-in Subject API server (started by the host application) back in its seed state,
 * and helpers to wait for answers that arrive on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Must match the token of the seed user in the server's reset state.
     */
    protected static final String TOKEN = "seed-token-13800138000";
    protected SubjectApiServer server;

    @Before
    public void resetServer() {
        server = SubjectApiServer.shared();
        // The server instance is shared between tests, so each test starts from the seed data.
        server.reset();
    }

    // the seed user's token saved as a login leaves it
    protected void logIn() {
        // The same JSON shape as a login reply. It is parsed by the app's own entity, so the saved
        // token matches what a real login stores.
        SharedPreferencesHelper.saveUserToken(RuntimeEnvironment.getApplication(), UserTokenEntity.toObject(
                "{\"user\":{\"nickname\":\"测试用户\",\"access_token\":\"" + TOKEN + "\",\"id\":1}}").userToken);
    }

    // runs the main looper until the condition holds (answers from the server arrive on it)
    protected static void await(BooleanSupplier condition) {
        // The limit is 400 rounds with 25ms sleeps, about 10s, before the test fails. The sleep
        // gives OkHttp's threads time to post their answers.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    // a pull whose request fails (the network is down) still ends the refresh
    protected void pullOffline(PullToRefreshBase<?> ptr, Runnable pull) {
        server.setOffline(true);
        pull.run();
        await(() -> !ptr.isRefreshing());
        // The server is only switched back on after the refresh has ended, so the request really
        // fails.
        server.setOffline(false);
    }

    // the dialog showing last (a confirmed MessageDialog is dismissed, so the next one is awaited)
    protected static Dialog awaitDialog() {
        // isShowing is checked too, because a dismissed dialog stays the latest until a new one is
        // shown.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    // the message of the app's MessageDialog that is showing last
    protected static String awaitMessage() {
        return ((TextView) awaitDialog().findViewById(R.id.tv_dialog_message)).getText().toString();
    }

    protected static void confirm(Dialog dialog) {
        dialog.findViewById(R.id.btn_dialog_confirm).performClick();
        // Idling runs whatever the listener posted before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // the message of the showing MessageDialog, which is then confirmed (so the next one can be awaited)
    protected static String confirmMessage() {
        Dialog dialog = awaitDialog();
        String message = ((TextView) dialog.findViewById(R.id.tv_dialog_message)).getText().toString();
        confirm(dialog);
        return message;
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // taps the picture, chooses camera or gallery in the photo picker and answers its request with a small JPEG,
    // written to the file behind the camera's EXTRA_OUTPUT or behind the picked gallery item
    protected static void answerPhoto(Activity activity, int id, boolean camera) {
        click(activity, id);
        // Item 0 of the picker is the camera and item 1 is the gallery.
        shadowOf((AlertDialog) awaitDialog()).clickOnItem(camera ? 0 : 1);
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(camera ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_PICK, started.getAction());
        Uri picked = started.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (!camera) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, "g.jpg");
            // For the gallery, a MediaStore row stands for the picked item. Its DATA path is where
            // the JPEG is written.
            picked = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        Cursor cursor = activity.getContentResolver().query(picked, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        cursor.moveToFirst();
        // The file is written before the result is delivered, so the activity finds a real image
        // at that path.
        jpeg(new File(cursor.getString(0)));
        // The camera result carries no data, since the app already knows its EXTRA_OUTPUT uri.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, camera ? null : new Intent().setData(picked));
    }

    private static void jpeg(File file) {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // A 40 x 30 bitmap, which is enough for a decodable JPEG.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // picks in the gallery a picture of a document provider (as a cloud drive's): it has content but no file path
    protected static void answerDocument(Activity activity, int id) {
        click(activity, id);
        shadowOf((AlertDialog) awaitDialog()).clickOnItem(1);
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        Robolectric.setupContentProvider(Documents.class, "documents");
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://documents/1")));
    }

    public static class Documents extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only DISPLAY_NAME is offered and there is no DATA column, so the app must read the
            // content through openFile.
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{"document.jpg"});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The file is written again on each open, so every read gets the whole image.
            File file = new File(getContext().getCacheDir(), "document.jpg");
            jpeg(file);
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    protected static String awaitToast() {
        // The toast is read from the latest toast. Robolectric's shadow is assumed to start each
        // test with no toast.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Intent awaitStarted(Activity activity, Class<?> expected) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns. The array lets the lambda hand
        // that one intent out.
        await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return next[0];
    }
}
