package com.store.mdp.view.widget;

/**
 * Wheel adapter interface.
 */
public interface WheelAdapter {
    /**
     * Gets items count
     * @return the count of wheel items
     */
    int getItemsCount();

    /**
     * Gets a wheel item by index.
     *
     * @param index the item index
     * @return the wheel item text or null
     */
    String getItem(int index);

    /**
     * Gets maximum length of text represented by an item

     * @return the maximum length of text represented by an item or -1 to autodetect
     */
    int getMaximumLength();
}
