/*
 * Shows a bottom sheet built from a cover image, a message and one action button, with a floating
 * cancel button beside them. Each of the two buttons closes the sheet first and then reports to
 * the optional listener: the action button as a positive click, the cancel button as a negative
 * one. The sheet keeps the default cancelable setting, so back or outside taps close it without
 * any callback.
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

public class CoverPromptDialog {

    /**
     * resId must name a drawable resource; message and actionText are shown exactly as given.
     */
    public static void showDialog(Activity activity, String message, String actionText, int resId, final PromptDialogActionListener promptDialogActionListener){

        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(activity, R.style.SheetDialog);
        View sheetView = LayoutInflater.from(activity).inflate(R.layout.dialog_cover_prompt, null);

        ImageView ivCover = sheetView.findViewById(R.id.ivCover);

        ivCover.setImageResource(resId);

        final Button btnAction = sheetView.findViewById(R.id.btnAction);
        btnAction.setText(actionText);

        TextView tvMessage = sheetView.findViewById(R.id.tvMessage);
        tvMessage.setText(message);

        FloatingActionButton btnCancel = sheetView.findViewById(R.id.btnCancel);

        mBottomSheetDialog.setContentView(sheetView);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guarding with isShowing keeps dismiss from running on a sheet that is already
                // gone.
                if (mBottomSheetDialog.isShowing()) {
                    mBottomSheetDialog.dismiss();
                }

                if(promptDialogActionListener != null){
                    promptDialogActionListener.onNegativeClick();
                }
            }
        });

        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mBottomSheetDialog.isShowing()) {
                    mBottomSheetDialog.dismiss();
                }

                if(promptDialogActionListener != null){
                    promptDialogActionListener.onPositiveClick();
                }

            }
        });

        mBottomSheetDialog.show();
    }
}
