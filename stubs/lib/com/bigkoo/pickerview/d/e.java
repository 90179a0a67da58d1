// Stand-in for Android-PickerView's time-select listener (com.bigkoo.pickerview.d.e, obfuscated).
package com.bigkoo.pickerview.d;

import android.view.View;

import java.util.Date;

public interface e {
    /** Gets the chosen date and the picker's view. */
    void a(Date date, View v);
}
