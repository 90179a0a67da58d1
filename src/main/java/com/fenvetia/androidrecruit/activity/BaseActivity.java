package com.fenvetia.androidrecruit.activity;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.a.a.c;
import com.fenvetia.androidrecruit.R;
import com.fenvetia.androidrecruit.customUI.MessageDialog;
import com.fenvetia.androidrecruit.entity.UserTokenEntity;
import com.fenvetia.androidrecruit.util.SharedPreferencesHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Base for the app's screens. It sets up the custom title bar, reloads the stored user token on
 * create and resume, and gives every start and finish a slide animation.
 */
public class BaseActivity extends FragmentActivity {
    protected View titleView;
    protected InputMethodManager inputMethodManager;
    protected UserTokenEntity.UserToken userToken;

    /**
     * The generic return lets callers assign the view to its own type without a cast. A wrong
     * target type fails with ClassCastException at the assignment.
     */
    protected <E extends View> E findView(int id) {
        return (E) super.findViewById(id);
    }

    // Tints the status bar white where the system allows it (Android 6.0+, Flyme, MIUI)
    protected void initSystemBar() {
        // Short-circuit order: from Android 6.0 on, neither device check runs. Below it, the cheap
        // Flyme string test runs before the MIUI file read.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M || isFlymeDevice() || isMiuiDevice()) {
            c.a(this, getResources().getColor(R.color.white));
        }
    }

    // MIUI is recognised by its keys in the system build.prop
    private boolean isMiuiDevice() {
        // A missing or unreadable build.prop leaves this false, so such devices count as not MIUI.
        boolean result = false;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
            Properties prop = new Properties();
            prop.load(fis);
            if (prop.getProperty("ro.miui.ui.version.code") != null
                    || prop.getProperty("ro.miui.ui.version.name") != null
                    || prop.getProperty("ro.miui.internal.storage") != null) {
                result = true;
            }
        } catch (IOException e) {

        } finally {
            // Closed in finally so the stream is released even when load throws. A failed close
            // does not change the result.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {

                }
            }
        }
        return result;
    }

    private boolean isFlymeDevice() {
        // The prefix match is case-sensitive.
        if (Build.DISPLAY.startsWith("Flyme")) {
            return true;
        }
        return false;
    }

    private long getAvailableMemoryMb() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(memoryInfo);
        // Integer division truncates: 157,286,400 bytes gives 150, while 157,286,399 gives 149.
        return (memoryInfo.availMem / 1024 / 1024);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the closing screen uses these animations instead of the
        // system default.
        overridePendingTransition(R.anim.in_to_right, R.anim.out_from_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no action bar, titleView stays null, so subclasses that read titleView need a theme
        // that has one.
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            getActionBar().setDisplayHomeAsUpEnabled(false);
            getActionBar().setDisplayShowHomeEnabled(false);
            getActionBar().setDisplayShowTitleEnabled(false);
            getActionBar().setCustomView(R.layout.title_layout);
            getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getActionBar().setDisplayShowCustomEnabled(true);
            titleView = getActionBar().getCustomView();
            // title_layout must contain rl_back. Its click goes through the overridable finish(),
            // so subclass overrides and the exit animation apply.
            RelativeLayout rl_back = (RelativeLayout) actionBar.getCustomView().findViewById(R.id.rl_back);
            rl_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseActivity.this.finish();
                }
            });
        }
        // Reloaded again in onResume, so a token change made in another activity is seen on
        // return.
        userToken = SharedPreferencesHelper.getUserToken(getApplicationContext());
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Below 150 MB of free memory the user is asked to free memory and the app exits
        if (getAvailableMemoryMb() < 150) {
            // This runs in every subclass's onCreate, so any screen can show it. Confirming ends
            // the whole process, not just this activity.
            MessageDialog dialog = new MessageDialog(BaseActivity.this, "提示", "设备处于低内存运行，请清理后重试", null, new MessageDialog.ConfirmListener() {
                @Override
                public void onConfirm(boolean isConfirm, Bundle data) {
                    if (isConfirm) {
                        System.exit(0);
                    }
                }
            }, false);

            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    MessageDialog dialog = new MessageDialog(this, "提示", "拒绝之后程序无法运行", null, new MessageDialog.ConfirmListener() {
                        @Override
                        public void onConfirm(boolean isConfirm, Bundle data) {
                            if (isConfirm) {
                                System.exit(0);
                            } else {
                                // Declining to exit asks for the same permission again, so this
                                // repeats until it is granted or the user exits.
                                ActivityCompat.requestPermissions(BaseActivity.this, permissions, requestCode);
                            }
                        }
                    }, true);

                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
                return;
            }
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    // A denied camera permission closes only the current screen.
                    BaseActivity.this.finish();
                }
                return;
            }

            default:
                // Other codes go to FragmentActivity, which routes requests made by fragments.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        userToken = SharedPreferencesHelper.getUserToken(getApplicationContext());
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * This three-argument overload exists from API 16, hence the target annotation.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }
}
