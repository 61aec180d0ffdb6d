/*
 * Collects free-text feedback in a cancelable alert dialog. On send, it records the text as an
 * analytics event tagged with the user id, then thanks the user with a toast. The send and cancel
 * buttons are wired to the dialog created from the builder, and the window is widened to full
 * screen width once the dialog is showing.
 */
package com.ixronix.coffee.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.ixronix.coffee.R;
import com.ixronix.coffee.utility.AnalyticsUtils;
import com.ixronix.coffee.utility.Utils;

public class FeedbackInputDialog {

    public static void showFeedbackDialog(final Activity activity, final String userId){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View dialogView = inflater.inflate(R.layout.dialog_feedback_input, null);
        dialogBuilder.setView(dialogView);

        final EditText etFeedback = dialogView.findViewById(R.id.etFeedback);
        Button btnSend = dialogView.findViewById(R.id.btnSend);
        FloatingActionButton btnCancel = dialogView.findViewById(R.id.btnCancel);

        dialogBuilder.setCancelable(true);

        final AlertDialog dialog = dialogBuilder.create();
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String feedback = etFeedback.getText().toString();

                // isEmpty does not trim, so text made only of spaces passes; an empty field gets
                // an inline error and the dialog stays open.
                if(feedback.isEmpty()){
                    etFeedback.setError(activity.getResources().getString(R.string.empty));
                }
                else {
                    dialog.dismiss();
                    // The event is named Others_Feedback, and userId and the raw feedback text are
                    // passed as the remaining arguments.
                    AnalyticsUtils.getInstance(activity.getApplicationContext()).trackEvents("Others_Feedback",userId,feedback);
                    Utils.showToast(activity,activity.getResources().getString(R.string.thanks_feedback));
                }

            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();

        // This runs after show() on the live window, copying its current attributes so that only
        // width and height change: full width and content height.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);


        // A transparent decor background removes the window's own backdrop, so only what the
        // inflated layout draws is visible.
        window.getDecorView().setBackgroundResource(android.R.color.transparent);

    }
}
