// Stand-in for the date picker of the AndroidPicker library (cn.qqtheme.framework.a.a, obfuscated): year/month/day wheels in a dialog.
package cn.qqtheme.framework.a;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Locale;

public class a {
    /** Gets the chosen date; month and day have two digits. */
    public interface c {
        void a(String year, String month, String day);
    }

    private final Activity activity;
    private int startYear = 1900;
    private int endYear = 2100;
    private int year;
    private int month = 1;
    private int day = 1;
    private c listener;

    /** mode 0: year, month and day, the only mode the app uses (and the only one here). */
    public a(Activity activity, int mode) {
        this.activity = activity;
        this.year = Calendar.getInstance().get(Calendar.YEAR);
    }

    /** The years offered. */
    public void a(int startYear, int endYear) {
        this.startYear = startYear;
        this.endYear = endYear;
    }

    /** The date selected first (month 1-12). */
    public void a(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public void a(c listener) {
        this.listener = listener;
    }

    /** Shows the wheels; 确定 hands the chosen date to the listener. */
    public void h() {
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        final NumberPicker years = wheel(row, startYear, endYear, Math.max(startYear, Math.min(endYear, year)));
        final NumberPicker months = wheel(row, 1, 12, month);
        final NumberPicker days = wheel(row, 1, daysIn(years.getValue(), months.getValue()), day);
        NumberPicker.OnValueChangeListener dayLimit =
                (p, oldValue, newValue) -> days.setMaxValue(daysIn(years.getValue(), months.getValue()));
        years.setOnValueChangedListener(dayLimit);
        months.setOnValueChangedListener(dayLimit);
        new AlertDialog.Builder(activity)
                .setView(row)
                .setPositiveButton("确定", (d, which) -> {
                    if (listener != null) {
                        listener.a(String.valueOf(years.getValue()), String.format(Locale.US, "%02d", months.getValue()),
                                String.format(Locale.US, "%02d", days.getValue()));
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private NumberPicker wheel(LinearLayout row, int min, int max, int value) {
        NumberPicker picker = new NumberPicker(activity);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        row.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    private static int daysIn(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}
