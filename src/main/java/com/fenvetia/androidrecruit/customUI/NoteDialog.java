/*
 * Shows a title-less waiting dialog from the dialog_note layout with the given text; cancelable
 * decides whether the back key may dismiss it.
 */
package com.fenvetia.androidrecruit.customUI;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.fenvetia.androidrecruit.R;

/**
 * 等待对话框：转圈及提示文字
 */
public class NoteDialog extends Dialog {

    public NoteDialog(Context context, String text, boolean cancelable) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_note);
        ((TextView) findViewById(R.id.tv_note)).setText(text);
        setCancelable(cancelable);
    }
}
