// Stand-in for Android-PickerView's TimePickerBuilder (com.bigkoo.pickerview.b.a, obfuscated): collects the settings.
package com.bigkoo.pickerview.b;

import android.content.Context;

import java.util.Calendar;

public class a {
    private final Context context;
    private final com.bigkoo.pickerview.d.e listener;
    private Calendar start;
    private Calendar end;
    private int layoutRes;
    private com.bigkoo.pickerview.d.a customizer;
    private boolean[] fields = {true, true, true, false, false, false};
    private boolean cyclic;
    private int textColor;
    private boolean dialogMode;

    public a(Context context, com.bigkoo.pickerview.d.e listener) {
        this.context = context;
        this.listener = listener;
    }

    /** The dates offered run from start to end; the picker starts at start. */
    public a a(Calendar start, Calendar end) {
        this.start = start;
        this.end = end;
        return this;
    }

    /** The layout the picker shows (its wheels go into its view with id "timepicker"), and who wires it. */
    public a a(int layoutRes, com.bigkoo.pickerview.d.a customizer) {
        this.layoutRes = layoutRes;
        this.customizer = customizer;
        return this;
    }

    /** Which wheels are shown: year, month, day, hour, minute, second. */
    public a a(boolean[] fields) {
        this.fields = fields;
        return this;
    }

    /** Whether a wheel wraps around from its last value to its first. */
    public a b(boolean cyclic) {
        this.cyclic = cyclic;
        return this;
    }

    /** Text colour of the wheels (0: the platform's own; applied from API 29, where NumberPicker takes one). */
    public a a(int textColor) {
        this.textColor = textColor;
        return this;
    }

    /** true: a centred dialog; false: a full-width sheet at the bottom of the screen. */
    public a a(boolean dialogMode) {
        this.dialogMode = dialogMode;
        return this;
    }

    public com.bigkoo.pickerview.f.b a() {
        return new com.bigkoo.pickerview.f.b(context, listener, start, end, layoutRes, customizer, fields, cyclic,
                textColor, dialogMode);
    }
}
