/*
 * Static builders for three kinds of dialog: a progress spinner that the caller keeps and later
 * closes, a two-button prompt, and a list picker. Button and row taps close the dialog first and
 * then call the caller's listener. Nothing is stored between calls.
 */
package com.ixronix.coffee.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;

/**
 * Progress, prompt and list dialogs. The negative button of a prompt only closes it.
 */
public class DialogUtils {

    public interface DialogActionListener {
        void onPositiveClick();

        /**
         * Defaults to doing nothing, so callers only need to implement onPositiveClick.
         */
        default void onNegativeClick() {
        }
    }

    public interface ListDialogActionListener {
        void onItemClick(int index);
    }

    /**
     * The returned dialog is the caller's to close, normally through dismissProgressDialog once
     * the work ends.
     */
    public static ProgressDialog showProgressDialog(Activity activity, String message, boolean cancelable) {
        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(message);
        // With false, the back button and outside taps do not close the spinner, so only the
        // caller's dismiss ends it.
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
        return progressDialog;
    }

    /**
     * Accepts null and dialogs that are already closed.
     */
    public static void dismissProgressDialog(ProgressDialog progressDialog) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public static void showDialogPrompt(Activity activity, String title, String message, String positive,
                                        String negative, boolean cancelable,
                                        final DialogActionListener dialogActionListener) {
        // dialogActionListener must not be null: each button calls it without a check.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is closed before the listener runs, so the listener sees it
                        // already gone and can open another dialog.
                        dialog.dismiss();
                        dialogActionListener.onPositiveClick();
                    }
                })
                .setNegativeButton(negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Calls the default no-op unless the listener overrides onNegativeClick.
                        dialogActionListener.onNegativeClick();
                    }
                })
                .show();
    }

    /**
     * The listener receives the index of the tapped row of the adapter.
     */
    public static void showListDialog(Activity activity, String title, ArrayAdapter<String> adapter,
                                      boolean cancelable, final ListDialogActionListener listDialogActionListener) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setCancelable(cancelable)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // which is the adapter position of the tapped row, for example 0 for the
                        // first string.
                        listDialogActionListener.onItemClick(which);
                    }
                })
                .show();
    }
}
