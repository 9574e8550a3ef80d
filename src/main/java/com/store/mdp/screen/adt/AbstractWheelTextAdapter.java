/*
 * Supplies text items to a wheel: getItem asks getEmptyItem for a TextView, fresh or recycled, and
 * fills it with the subclass's getItemText for that index. Observers of the data set are kept in
 * one DataSetObservable.
 */
package com.store.mdp.screen.adt;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter whose items are texts: a subclass gives getItemText and getItemsCount, and each
 * item is shown as a centred TextView.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    protected Context context;
    private final DataSetObservable observers = new DataSetObservable();

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // The cast holds because getEmptyItem here only ever returns a TextView; a subclass that
        // overrides getEmptyItem must keep doing so.
        TextView view = (TextView) getEmptyItem(convertView, parent);
        view.setText(getItemText(index));
        return view;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        // A recycled TextView keeps its old styling and only has its text cleared; any other or
        // null convertView gets a new one.
        if (convertView instanceof TextView) {
            ((TextView) convertView).setText("");
            return convertView;
        }
        TextView view = new TextView(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setGravity(Gravity.CENTER);
        view.setSingleLine();
        // The size is in scaled pixels, the unit setTextSize uses when none is given.
        view.setTextSize(18);
        view.setTextColor(0xFF333333);
        return view;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observers.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observers.unregisterObserver(observer);
    }
}
