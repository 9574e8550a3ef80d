package com.store.mdp.view.widget.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel view adapter interface
 */
public interface WheelViewAdapter {

    /**
     * Get wheel view items count
     * @return the items count
     */
    public int getItemsCount();
    
    /**
     * Get a View that displays the data at the specified position in the data set
     * @param index the item index 
     * @param cachedView a old View to reuse if possible
     * @param parent the parent that this view will eventually be attached to
     * @return the wheel item View
     */
    public View getItem(int index, View cachedView, ViewGroup parent);

    /**
     * Get a empty View for the specified position in the data set 
     * @param cachedView a old View to reuse if possible
     * @param parent the parent that this view will eventually be attached to
     * @return the empty View
     */
    View getEmptyItem(View cachedView, ViewGroup parent);
    
    /**
     * Register an observer that is called when data changes.
     * @param observer the observer to notify of changes
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister an observer that is called when data changes.
     * @param observer the observer to notify of changes
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}
