/*
 * Shows a fixed deactivation confirmation sheet, with no caller-supplied text or image, offering a
 * cancel button and an action button. Cancel, back and outside taps only close the sheet; the
 * action button closes it and then calls onPositiveClick.
 */
package com.ixronix.coffee.dialogs;

import android.app.Activity;
import android.support.design.widget.BottomSheetDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.ixronix.coffee.R;

public class DeactivationDialog {

    public static void showDialog(Activity activity, final DialogActionListener dialogActionListener){

        final BottomSheetDialog dialog = new BottomSheetDialog(activity, R.style.SheetDialog);
        View sheetView = LayoutInflater.from(activity).inflate(R.layout.dialog_deactivation, null);

        Button btnAction = sheetView.findViewById(R.id.btnAction);
        Button btnCancel = sheetView.findViewById(R.id.btnCancel);

        dialog.setContentView(sheetView);

        // The cancel button is forced visible here, whatever the layout sets.
        btnCancel.setVisibility(View.VISIBLE);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                dialog.dismiss();
            }
        });

        // Without a listener, the action button has no handler and does nothing when tapped.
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
