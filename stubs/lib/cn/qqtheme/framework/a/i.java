// Stand-in for the AndroidPicker library's "joined a trial before" (是/否) picker (cn.qqtheme.framework.a.i, obfuscated).
package cn.qqtheme.framework.a;

import android.app.Activity;

public class i extends f {
    public i(Activity activity) {
        super(activity, "是", "否");
    }
}
