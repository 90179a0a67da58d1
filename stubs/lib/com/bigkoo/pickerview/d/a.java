// Stand-in for Android-PickerView's custom-layout listener (com.bigkoo.pickerview.d.a, obfuscated).
package com.bigkoo.pickerview.d;

import android.view.View;

public interface a {
    /** Gets the inflated custom layout, to wire its own buttons. */
    void a(View v);
}
