package com.store.mdp.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.store.mdp.R;

/**
 * Prompt dialog with a title, a message and up to two buttons. It shows itself as soon as it is
 * built; each setter then fills in the showing dialog, and a button appears once it is set.
 * Closing it is up to the button listeners (dismiss()).
 */
public class AlertDialogUI extends Dialog {

    private final TextView txtTitle;
    private final TextView txtMessage;
    private final Button btnPositive;
    private final Button btnNegative;

    public AlertDialogUI(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.alertdialog_ui);
        txtTitle = (TextView) findViewById(R.id.alert_title);
        txtMessage = (TextView) findViewById(R.id.alert_message);
        btnPositive = (Button) findViewById(R.id.alert_positive);
        btnNegative = (Button) findViewById(R.id.alert_negative);
        show();
    }

    public void setTitle(String title) {
        txtTitle.setText(title);
        txtTitle.setVisibility(View.VISIBLE);
    }

    public void setMessage(String message) {
        txtMessage.setText(message);
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        btnPositive.setText(text);
        btnPositive.setOnClickListener(listener);
        btnPositive.setVisibility(View.VISIBLE);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        btnNegative.setText(text);
        btnNegative.setOnClickListener(listener);
        btnNegative.setVisibility(View.VISIBLE);
    }

    public void setCancleAble(boolean cancelable) {
        setCancelable(cancelable);
    }
}
