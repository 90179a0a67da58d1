/*
 * Runs the settings screen, which opens the password-change and phone-change screens and reports
 * and clears the image cache on external storage. Each onResume calls showCacheSize, which sizes
 * the cache folder on a ThreadPoolHelper worker, stores that folder in imageCacheDir and posts the
 * formatted size back to the UI thread. Tapping the cache row opens a confirmation dialog. On
 * confirm the label is reset to "0B" straight away, Fresco's caches are cleared, and the folder is
 * deleted on another worker. The clear step depends on imageCacheDir having been set by an earlier
 * showCacheSize run.
 */
package com.fenvetia.androidrecruit.activity.systemset;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvetia.androidrecruit.R;
import com.fenvetia.androidrecruit.activity.BaseActivity;
import com.fenvetia.androidrecruit.activity.systemset.change.ChangePassWordActivity;
import com.fenvetia.androidrecruit.activity.systemset.change.ChangePhoneActivity;
import com.fenvetia.androidrecruit.customUI.MessageDialog;
import com.fenvetia.androidrecruit.util.AppInfoHelper;
import com.fenvetia.androidrecruit.util.FileSizeUtil;
import com.fenvetia.androidrecruit.util.ThreadPoolHelper;
import com.facebook.drawee.backends.pipeline.Fresco;

import java.io.File;

public class SystemSetActivity extends BaseActivity implements View.OnClickListener {

    private TextView changePasswordView;
    private TextView changePhoneView;
    private LinearLayout cleanCacheLayout;
    private TextView cacheNumberView;

    /**
     * Written on the worker thread in showCacheSize and read in the confirm callback. It stays
     * null until the first size computation has run, and then confirming only resets the label.
     */
    private File imageCacheDir;

    private TextView midTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_set);
        initSystemBar();
        // initViews must run before setListeners, because setListeners dereferences the view
        // fields it assigns and would throw a NullPointerException otherwise.
        initViews();
        setListeners();
    }

    @Override
    protected void initSystemBar() {
        super.initSystemBar();
        midTitle = (TextView) titleView.findViewById(R.id.tv_midtitle);
        midTitle.setText(R.string.system_setting);
    }

    private void initViews() {
        changePasswordView = (TextView) findView(R.id.tv_change_password);
        changePhoneView = (TextView) findView(R.id.tv_change_phone);
        cleanCacheLayout = (LinearLayout) findView(R.id.ll_clean_cache);
        cacheNumberView = (TextView) findView(R.id.tv_cache_number);
    }

    private void setListeners() {
        // All three clickable views share this activity as their listener, and onClick tells them
        // apart by view id.
        changePasswordView.setOnClickListener(SystemSetActivity.this);
        changePhoneView.setOnClickListener(SystemSetActivity.this);
        cleanCacheLayout.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The size is recomputed on every resume, so the label is refreshed after returning from
        // the change screens or any other activity.
        showCacheSize();
    }

    // Computes the image cache size in the background and shows it
    private void showCacheSize() {
        ThreadPoolHelper.execute(new Runnable() {
            @Override
            public void run() {
                long bytes = 0;
                // The path is rebuilt on each call from the external storage root plus the
                // recruit_image folder, and it is cached in the field for the clear step.
                imageCacheDir = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/recruit_image");
                try {
                    // A missing folder is skipped, which leaves bytes at 0, and so does any
                    // exception from the size walk, which is only logged.
                    if (imageCacheDir != null && imageCacheDir.exists()) {
                        bytes = bytes + FileSizeUtil.getDirectorySize(imageCacheDir);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // bytes is reassigned above, so the anonymous Runnable cannot capture it. This
                // final copy carries the value into the UI-thread callback.
                final long size = bytes;
                // TextView updates must happen on the UI thread, so the result is posted back
                // instead of being set from the worker.
                SystemSetActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cacheNumberView.setText(FileSizeUtil.formatSize(size));
                    }
                });
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_change_password:
                startActivity(new Intent(SystemSetActivity.this, ChangePassWordActivity.class));
                break;
            case R.id.tv_change_phone:
                startActivity(new Intent(SystemSetActivity.this, ChangePhoneActivity.class));
                break;
            case R.id.ll_clean_cache:
                MessageDialog dialog = new MessageDialog(this, R.string.prompt, R.string.clear_cache, null, new MessageDialog.ConfirmListener() {
                    @Override
                    public void onConfirm(boolean isConfirm, Bundle bundle) {
                        if (isConfirm) {
                            // The label is reset before the deletion finishes, and it is reset
                            // even when there is no folder to delete.
                            cacheNumberView.setText("0B");
                            if (imageCacheDir != null && imageCacheDir.exists()) {
                                Fresco.getImagePipeline().clearCaches();
                                // Recursive file deletion runs on a worker, so the UI thread does
                                // not block on file I/O. The Fresco cache clear above runs
                                // synchronously on the UI thread.
                                ThreadPoolHelper.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        AppInfoHelper.getInstance(SystemSetActivity.this).deleteDirectory(imageCacheDir.getPath());
                                    }
                                });
                            }
                        }
                    }
                }, true);
                if (!dialog.isShowing()) {
                    dialog.show();
                }
                break;
            default:
                break;
        }
    }
}
