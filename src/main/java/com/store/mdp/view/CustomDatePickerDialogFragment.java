/*
 * Opens a platform DatePickerDialog preset from three Calendar arguments and passes the confirmed
 * date to the listener given to setOnSelectedDateListener. Both the arguments bundle and the
 * listener must be in place before the dialog is created and confirmed.
 */
package com.store.mdp.view;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Date picker dialog. Arguments (Calendar): "datepicker_current_date" the date shown first,
 * "datepicker_start_date" and "datepicker_end_date" the range that can be picked. The confirmed
 * date goes to the OnSelectedDateListener (month zero-based, as in Calendar).
 */
public class CustomDatePickerDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public interface OnSelectedDateListener {
        void onSelectedDate(int year, int monthOfYear, int dayOfMonth);
    }

    private OnSelectedDateListener listener;

    public void setOnSelectedDateListener(OnSelectedDateListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Each of the three keys must hold a Calendar, because every field below is read from them
        // with no fallback.
        Bundle args = getArguments();
        Calendar current = (Calendar) args.getSerializable("datepicker_current_date");
        Calendar start = (Calendar) args.getSerializable("datepicker_start_date");
        Calendar end = (Calendar) args.getSerializable("datepicker_end_date");
        // Calendar.MONTH is zero-based, the form DatePickerDialog expects, so it is passed on
        // unchanged.
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, current.get(Calendar.YEAR),
                current.get(Calendar.MONTH), current.get(Calendar.DAY_OF_MONTH));
        // Both bounds are in milliseconds, so days outside the range from start to end cannot be
        // chosen.
        dialog.getDatePicker().setMinDate(start.getTimeInMillis());
        dialog.getDatePicker().setMaxDate(end.getTimeInMillis());
        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Passes the picker's values straight through, so monthOfYear stays zero-based (January is
        // 0).
        listener.onSelectedDate(year, monthOfYear, dayOfMonth);
    }
}
