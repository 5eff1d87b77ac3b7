/*
 * Shows a two-button dialog that asks whether the city is chosen by hand or found automatically,
 * and reports the choice to an optional CitySelectListener.
 */
package com.calrirel.pical;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.calrirel.util.DialogHelper;

public class CitySelectTypeDialog extends DialogFragment {
    /**
     * Optional: when it is null, the buttons still close the dialog but report nothing.
     */
    private CitySelectListener listener;

    public void setListener(CitySelectListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppDialog);
        builder.setCancelable(true);
        View dialogView = inflater.inflate(R.layout.dialog_city_select_type, null);
        View manualButton = dialogView.findViewById(R.id.btnManual);
        View autoButton = dialogView.findViewById(R.id.btnAuto);

        builder.setView(dialogView);

        DialogHelper.setCustomTitle(getActivity(), builder, "تغییر شهر");

        manualButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In both handlers the dialog is dismissed before the listener runs, so anything
                // the listener opens is not shown on top of this dialog.
                dismiss();
                if(listener != null){
                    listener.onManualSelected();
                }
            }
        });

        autoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if(listener != null){
                    listener.onAutoSelected();
                }
            }
        });

        return builder.create();
    }

    /**
     * Each button click makes exactly one of these calls, and only when a listener is set.
     */
    public interface CitySelectListener{
        public void onManualSelected();

        public void onAutoSelected();
    }

}
