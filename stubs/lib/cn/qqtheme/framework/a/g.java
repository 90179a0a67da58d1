// Stand-in for the AndroidPicker library's sex picker (cn.qqtheme.framework.a.g, obfuscated).
package cn.qqtheme.framework.a;

import android.app.Activity;

public class g extends f {
    public g(Activity activity) {
        super(activity, "男", "女");
    }
}
