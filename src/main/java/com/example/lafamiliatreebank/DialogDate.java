package com.example.lafamiliatreebank;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;

/**
 * A date picker that writes the picked date, as yyyy-MM-dd, into the given view when it is a
 * text view, and sets it on the activity's birthday picker R.id.txtBday when there is one.
 */
public class DialogDate extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    View view;

    public DialogDate(View view) {
        this.view = view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar cal = Calendar.getInstance();
        return new DatePickerDialog(getActivity(), this, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker picker, int year, int month, int day) {
        if (view instanceof TextView) {
            ((TextView) view).setText(String.format("%04d-%02d-%02d", year, month + 1, day));
        }
        View birthday = getActivity().findViewById(R.id.txtBday);
        if (birthday instanceof DatePicker) {
            ((DatePicker) birthday).updateDate(year, month, day);
        }
    }
}
