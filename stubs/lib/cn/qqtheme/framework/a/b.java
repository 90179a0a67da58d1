// Stand-in for the AndroidPicker library's education picker (cn.qqtheme.framework.a.b, obfuscated).
package cn.qqtheme.framework.a;

import android.app.Activity;

public class b extends f {
    public b(Activity activity) {
        super(activity, "小学", "初中", "高中", "中专", "大专", "本科", "硕士", "博士");
    }
}
