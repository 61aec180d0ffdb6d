/*
 * Callback for a tap or a long press on a list row, given the row's position and view.
 */
package com.ixronix.coffee.listeners;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(int position, View view);

    void onItemLongClick(int position, View view);
}
