/*
 * Keeps a clear icon in the right compound-drawable slot whenever the field has text and delIcon
 * is set. A text watcher refreshes the icon after every change, and a touch released over the
 * icon's area clears the text. The left, top and bottom drawables are left as they were.
 */
package com.store.mdp.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.store.mdp.R;

/**
 * EditText with a clear icon at its right end while it holds text; tapping the icon clears the
 * text. setHidenDrawable() removes the icon for good (read-only fields).
 */
public class EditTextWithDel extends EditText {

    /**
     * Null once setHidenDrawable has run; after that, showIcon never shows the icon and
     * onTouchEvent ignores taps on its area.
     */
    private Drawable delIcon;

    public EditTextWithDel(Context context, AttributeSet attrs) {
        super(context, attrs);
        delIcon = context.getResources().getDrawable(R.drawable.edit_delete_icon);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showIcon();
            }
        });
        // Sets the first state here, because text from the layout attributes was set before the
        // watcher was added.
        showIcon();
    }

    private void showIcon() {
        // Reads the current drawables so that only the right slot changes; indices 0 to 3 are
        // left, top, right and bottom.
        Drawable[] ds = getCompoundDrawables();
        Drawable right = delIcon != null && length() > 0 ? delIcon : null;
        setCompoundDrawablesWithIntrinsicBounds(ds[0], ds[1], right, ds[3]);
    }

    public void setHidenDrawable() {
        delIcon = null;
        showIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP counts, and only past width minus right padding minus icon width; for
        // example, width 300, padding 10 and icon 40 need x > 250.
        if (delIcon != null && length() > 0 && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() > getWidth() - getPaddingRight() - delIcon.getIntrinsicWidth()) {
            // Clearing the text fires the watcher, which removes the icon because the length is
            // now 0.
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
