/*
 * Callback for dialogs that report both a confirming and a declining click.
 */
package com.ixronix.coffee.dialogs;

public interface PromptDialogActionListener {

    void onPositiveClick();
    void onNegativeClick();
}
