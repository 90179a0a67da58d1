// Stand-in for Android-PickerView's TimePickerView (com.bigkoo.pickerview.f.b, obfuscated): date wheels in a dialog.
package com.bigkoo.pickerview.f;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

public class b {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final int[] MIN = {0, 0, 1, 0, 0, 0};
    private static final int[] MAX = {0, 11, 31, 23, 59, 59};
    private static final int[] SHOWN_OFFSET = {0, 1, 0, 0, 0, 0}; // months show as 1-12

    private final com.bigkoo.pickerview.d.e listener;
    private final View view;
    private final Dialog dialog;
    private final boolean cyclic;
    private final int[] lo = new int[6];
    private final int[] hi = new int[6];
    private final int[] values = new int[6];
    private final NumberPicker[] wheels = new NumberPicker[6];

    public b(Context context, com.bigkoo.pickerview.d.e listener, Calendar start, Calendar end, int layoutRes,
             com.bigkoo.pickerview.d.a customizer, boolean[] fields, boolean cyclic, int textColor, boolean dialogMode) {
        this.listener = listener;
        this.cyclic = cyclic;
        for (int i = 0; i < 6; i++) {
            // Without a range, start and end are null and this line throws, while the library
            // falls back to a default span of years.
            lo[i] = start.get(FIELDS[i]);
            hi[i] = end.get(FIELDS[i]);
            // The wheels open at start here; the library opens at the current time unless a date
            // is set.
            values[i] = lo[i];
        }
        view = LayoutInflater.from(context).inflate(layoutRes, null);
        int boxId = context.getResources().getIdentifier("timepicker", "id", context.getPackageName());
        ViewGroup box = boxId == 0 ? null : (ViewGroup) view.findViewById(boxId);
        if (box == null) {
            box = (ViewGroup) view;
        }
        LinearLayout row = new LinearLayout(context); // horizontal: the wheels side by side, whatever the box is
        box.addView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        for (int i = 0; i < 6; i++) {
            if (fields[i]) {
                final int field = i;
                wheels[i] = new NumberPicker(context);
                if (textColor != 0 && Build.VERSION.SDK_INT >= 29) {
                    wheels[i].setTextColor(textColor);
                }
                wheels[i].setOnValueChangedListener((p, oldValue, newValue) -> {
                    values[field] = newValue - SHOWN_OFFSET[field];
                    limit();
                });
                row.addView(wheels[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
        }
        limit();
        if (customizer != null) {
            customizer.a(view);
        }
        // A Dialog in both modes; the library's bottom sheet is not a dialog but a view added to
        // the activity's window.
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        if (!dialogMode) {
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    // Keeps every shown field inside [start, end]: a field is bounded by start (end) only while the fields
    // above it equal start's (end's); the day also stops at the length of the chosen month.
    private void limit() {
        boolean atLo = true;
        boolean atHi = true;
        for (int i = 0; i < 6; i++) {
            if (wheels[i] == null) {
                continue;
            }
            int min = i == 0 || atLo ? lo[i] : MIN[i];
            int max = i == 0 || atHi ? hi[i] : MAX[i];
            if (i == 2) {
                Calendar month = Calendar.getInstance();
                month.clear();
                month.set(values[0], values[1], 1);
                max = Math.min(max, month.getActualMaximum(Calendar.DAY_OF_MONTH));
            }
            values[i] = Math.max(min, Math.min(max, values[i]));
            atLo &= values[i] == lo[i];
            atHi &= values[i] == hi[i];
            wheels[i].setMinValue(min + SHOWN_OFFSET[i]);
            wheels[i].setMaxValue(max + SHOWN_OFFSET[i]);
            wheels[i].setValue(values[i] + SHOWN_OFFSET[i]);
            wheels[i].setWrapSelectorWheel(cyclic);
        }
    }

    /** Shows the picker. */
    public void c() {
        dialog.show();
    }

    /** Hands the chosen date to the listener. */
    public void j() {
        Calendar chosen = Calendar.getInstance();
        chosen.clear();
        chosen.set(values[0], values[1], values[2], values[3], values[4], values[5]);
        listener.a(chosen.getTime(), view);
    }

    /** Closes the picker. */
    public void e() {
        dialog.dismiss();
    }
}
