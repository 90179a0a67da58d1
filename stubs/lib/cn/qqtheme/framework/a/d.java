// Stand-in for the AndroidPicker library's marital status picker (cn.qqtheme.framework.a.d, obfuscated): the app's own texts.
package cn.qqtheme.framework.a;

import android.app.Activity;

public class d extends f {
    public d(Activity activity) {
        super(activity, text(activity, "married"), text(activity, "unmarried"));
    }

    // The app's R.string.married / R.string.unmarried, looked up by name (a library does not see the app's R).
    private static String text(Activity activity, String name) {
        return activity.getString(activity.getResources().getIdentifier(name, "string", activity.getPackageName()));
    }
}
