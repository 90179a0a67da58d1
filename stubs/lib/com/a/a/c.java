// Stand-in for the status-bar tint library the app calls as com.a.a.c (obfuscated name): tints the status bar.
package com.a.a;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

public class c {
    /** Colours the status bar of the activity; below API 21 the platform has no status bar colour, so nothing changes. */
    public static void a(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }
}
