// Stand-in for the AndroidPicker library's health state picker (cn.qqtheme.framework.a.c, obfuscated).
package cn.qqtheme.framework.a;

import android.app.Activity;

public class c extends f {
    public c(Activity activity) {
        super(activity, "健康人", "患者");
    }
}
