/*
 * Shows a warning bottom sheet with a marker image, a message and an action button, and reports
 * only a positive click through DialogActionListener. The floating cancel button and back or
 * outside taps work only when isCancelable is true. The cancel button just closes the sheet, with
 * no callback.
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

public class CustomWarningDialog {

    public static void showDialog(Activity activity, String message, String actionText, int resId, boolean isCancelable, final DialogActionListener dialogActionListener){

        final BottomSheetDialog dialog = new BottomSheetDialog(activity, R.style.SheetDialog);
        View sheetView = LayoutInflater.from(activity).inflate(R.layout.dialog_cusom_warning, null);

        ImageView ivMarker = sheetView.findViewById(R.id.ivMarker);
        ivMarker.setImageResource(resId);

        Button btnAction = sheetView.findViewById(R.id.btnAction);
        btnAction.setText(actionText);

        TextView tvMessage = sheetView.findViewById(R.id.tvMessage);
        tvMessage.setText(message);

        dialog.setCancelable(isCancelable);

        final FloatingActionButton btnCancel = sheetView.findViewById(R.id.btnCancel);
        dialog.setContentView(sheetView);

        if(isCancelable){
            btnCancel.show();
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    dialog.dismiss();
                }
            });
        }
        else{
            btnCancel.hide();
        }

        // With no listener, the action button gets no click handler, so tapping it does nothing
        // and the sheet stays open.
        if(dialogActionListener != null) {

            btnAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    dialogActionListener.onPositiveClick();
                }
            });
        }

        dialog.show();
    }
}
