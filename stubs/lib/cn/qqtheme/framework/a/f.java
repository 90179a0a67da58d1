// Stand-in for the option picker of the AndroidPicker library (cn.qqtheme.framework.a.f, obfuscated): a dialog of choices.
package cn.qqtheme.framework.a;

import android.app.Activity;
import android.app.AlertDialog;

public class f {
    /** Gets the chosen item. */
    public interface a {
        void a(String item);
    }

    protected final Activity activity;
    private final String[] items;
    private a listener;
    private boolean closeOnTouchOutside;

    protected f(Activity activity, String... items) {
        this.activity = activity;
        this.items = items;
    }

    public void a(a listener) {
        this.listener = listener;
    }

    /** A touch outside the dialog closes it (without this, only the back key does). */
    public void c() {
        closeOnTouchOutside = true;
    }

    /** Shows the choices; the listener set at the time of the choice gets the chosen item. */
    public void h() {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setItems(items, (d, which) -> {
                    if (listener != null) {
                        listener.a(items[which]);
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(closeOnTouchOutside);
        dialog.show();
    }
}
