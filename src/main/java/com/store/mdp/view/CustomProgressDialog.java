/*
 * Builds a title-less loading dialog from its own layout through createDialog; setTitile and
 * setMessage look up their text views on each call and fill them, and setTitile also makes the
 * title visible.
 */
package com.store.mdp.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.store.mdp.R;

/**
 * Loading dialog: a spinner with an optional title above and a message below.
 */
public class CustomProgressDialog extends Dialog {

    private CustomProgressDialog(Context context) {
        super(context);
        // Must come before setContentView, because the platform rejects window features requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_progress_dialog);
    }

    public static CustomProgressDialog createDialog(Context context) {
        return new CustomProgressDialog(context);
    }

    public void setTitile(String title) {
        // The title view is looked up on every call and becomes visible only here, so a dialog
        // shows no title until setTitile runs.
        TextView txtTitle = (TextView) findViewById(R.id.progress_title);
        txtTitle.setText(title);
        txtTitle.setVisibility(View.VISIBLE);
    }

    public void setMessage(String message) {
        ((TextView) findViewById(R.id.progress_message)).setText(message);
    }
}
