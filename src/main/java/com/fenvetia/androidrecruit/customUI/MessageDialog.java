/*
 * Builds a title-less dialog from the dialog_message layout with a title, a message, a confirm
 * button and a cancel button that stays hidden unless requested. The int constructors resolve
 * string resources and chain down to the String constructor, which does all the setup; the
 * shortest form uses R.string.prompt as title. Either button closes the dialog first, then tells
 * the listener whether confirm was pressed and passes back the caller's Bundle unchanged.
 */
package com.fenvetia.androidrecruit.customUI;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.fenvetia.androidrecruit.R;

/**
 * 应用的提示对话框：标题、内容、确定及可选的取消按钮
 */
public class MessageDialog extends Dialog implements View.OnClickListener {
    private Bundle data;
    private ConfirmListener listener;
    private Button confirmButton;

    public interface ConfirmListener {
        void onConfirm(boolean isConfirm, Bundle data);
    }

    public MessageDialog(Context context, int message) {
        this(context, R.string.prompt, message);
    }

    public MessageDialog(Context context, int title, int message) {
        this(context, title, message, null, null, false);
    }

    public MessageDialog(Context context, int title, int message, Bundle data, ConfirmListener listener, boolean showCancel) {
        this(context, context.getString(title), context.getString(message), data, listener, showCancel);
    }

    public MessageDialog(Context context, String title, String message, Bundle data, ConfirmListener listener, boolean showCancel) {
        super(context);
        this.data = data;
        this.listener = listener;
        // The window feature has to be requested before setContentView, since Android rejects
        // feature requests once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_message);
        ((TextView) findViewById(R.id.tv_dialog_title)).setText(title);
        ((TextView) findViewById(R.id.tv_dialog_message)).setText(message);
        confirmButton = (Button) findViewById(R.id.btn_dialog_confirm);
        confirmButton.setOnClickListener(this);
        Button cancelButton = (Button) findViewById(R.id.btn_dialog_cancel);
        cancelButton.setOnClickListener(this);
        // GONE rather than INVISIBLE, so the hidden cancel button takes up no layout space.
        cancelButton.setVisibility(showCancel ? View.VISIBLE : View.GONE);
    }

    public Button getConfirmButton() {
        return confirmButton;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (listener != null) {
            // Any click other than the confirm button, in practice cancel, reports false; with a
            // null listener a click only closes the dialog.
            listener.onConfirm(v.getId() == R.id.btn_dialog_confirm, data);
        }
    }
}
