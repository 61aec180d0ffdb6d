/*
 * Callback for dialogs that report only a confirming click.
 */
package com.ixronix.coffee.dialogs;

public interface DialogActionListener {

    void onPositiveClick();
}
