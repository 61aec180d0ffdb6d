/*
 * Shows a bottom sheet with a marker image, a message and an action button, where the caller
 * decides whether the user may back out. When the sheet is cancelable, a floating cancel button
 * closes it and reports a negative click. Otherwise that button is hidden and setCancelable(false)
 * also blocks back and outside taps, leaving the action button as the only way out.
 */
package com.ixronix.coffee.dialogs;

import android.app.Activity;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixronix.coffee.R;

public class CustomPromptDialog {

    public static void showDialog(Activity activity, String message, String actionText, int resId, boolean isCancelable, final PromptDialogActionListener promptDialogActionListener){

        final BottomSheetDialog dialog = new BottomSheetDialog(activity, R.style.SheetDialog);
        View sheetView = LayoutInflater.from(activity).inflate(R.layout.dialog_custom_prompt, null);

        ImageView ivMarker = sheetView.findViewById(R.id.ivMarker);
        ivMarker.setImageResource(resId);

        Button btnAction = sheetView.findViewById(R.id.btnAction);
        btnAction.setText(actionText);

        TextView tvMessage = sheetView.findViewById(R.id.tvMessage);
        tvMessage.setText(message);

        // When closing by back press or outside tap is allowed, it reaches no listener method;
        // only the cancel button reports onNegativeClick.
        dialog.setCancelable(isCancelable);

        final FloatingActionButton btnCancel = sheetView.findViewById(R.id.btnCancel);
        dialog.setContentView(sheetView);

        if(isCancelable){
            btnCancel.show();
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // The sheet is dismissed before the callback, so it is already closing when
                    // the listener runs.
                    dialog.dismiss();
                    if(promptDialogActionListener != null){
                        promptDialogActionListener.onNegativeClick();
                    }
                }
            });
        }
        else{
            btnCancel.hide();
        }

        // The action button always closes the sheet and then reports a positive click, if there is
        // a listener.
        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if(promptDialogActionListener != null) {
                    promptDialogActionListener.onPositiveClick();
                }
            }
        });

        dialog.show();
    }
}
