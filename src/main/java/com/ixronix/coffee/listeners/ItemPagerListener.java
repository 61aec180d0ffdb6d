/*
 * Callback for a tap on a pager item, given its position and a view of that item.
 */
package com.ixronix.coffee.listeners;

import android.view.View;

public interface ItemPagerListener {
    void onItemClick(int position, View sharedElement);
}
