/*
 * Shows a date picker as soon as it is constructed, starting from a given yyyy-MM-dd date, and
 * reports the chosen day back through DateListener as a yyyy-MM-dd string. The constructor seeds
 * the shared calendar, and onDateSet overwrites its fields with the picked day before formatting
 * it.
 */
package com.ixronix.coffee.utility;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DatePickerUtils implements DatePickerDialog.OnDateSetListener{

    private Calendar myCalendar;
    private DateListener dateListener;


    public DatePickerUtils(Activity activity, String date, DateListener dateListener) {
        this.dateListener=dateListener;
        myCalendar=Calendar.getInstance();
        // A null, empty or zero-year date falls back to 2000-01-01 so the dialog opens on a real
        // day; if parsing still fails, the calendar keeps the current date.
        if(date==null||date.isEmpty()||date.startsWith("0000")){
            date="2000-01-01";
        }
        try {
            SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            Date dt=sdf.parse(date);
            myCalendar.setTime(dt);
        }catch (Exception e){
            e.printStackTrace();
        }
        DatePickerDialog datePicker=new DatePickerDialog(activity,this,myCalendar.get(Calendar.YEAR),myCalendar.get(Calendar.MONTH),myCalendar.get(Calendar.DAY_OF_MONTH));
        datePicker.show();
    }

    public interface DateListener{
        public void onDateSet(String date);
    }




    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {

            myCalendar.set(Calendar.YEAR, year);
            // month is zero-based in the dialog, the same base as Calendar.MONTH, so no offset is
            // applied.
            myCalendar.set(Calendar.MONTH, month);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

            // Picking the fifth of March 2001 arrives as month 2 and formats to 2001-03-05;
            // Locale.US keeps the output independent of the device locale.
            String finalString = sdf.format(myCalendar.getTime());
            if(dateListener!=null){
                dateListener.onDateSet(finalString);
            }

    }
}
