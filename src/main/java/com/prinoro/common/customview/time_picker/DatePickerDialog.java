/*
 * Builds a dialog of three NumberPicker wheels for year, month and day, plus cancel and OK
 * buttons, all created in code rather than from a layout. Builder collects the year range, the
 * starting values and the listener. create turns each select value into a wheel value, falling
 * back to today's field when the value is negative. It wires one listener to the year and month
 * wheels that resizes the day wheel to that month's length. Either button closes the dialog before
 * calling the listener.
 */
package com.prinoro.common.customview.time_picker;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.prinoro.smart.R;

import java.util.Calendar;

/**
 * Year, month and day wheels with OK and cancel. The builder's select values are given one below
 * the date (year - 1, month 0..11, day - 1), as the callers count them; the listener gets
 * {year, month 1..12, day}.
 */
public class DatePickerDialog extends Dialog {
    public interface OnDateSelectedListener {
        void onDateSelected(int[] dates);

        void onCancel();
    }

    /**
     * Private, so dialogs are made only through Builder.create.
     */
    private DatePickerDialog(Context context) {
        super(context, R.style.mydialog);
    }

    public static class Builder {
        private final Context context;
        private OnDateSelectedListener listener;
        private int minYear = 1900;
        private int maxYear = 2100;
        /**
         * -1 means unset; create then uses the current year, month or day instead.
         */
        private int selectYear = -1;
        private int selectMonth = -1;
        private int selectDay = -1;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setOnDateSelectedListener(OnDateSelectedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setMinYear(int minYear) {
            this.minYear = minYear;
            return this;
        }

        public Builder setMaxYear(int maxYear) {
            this.maxYear = maxYear;
            return this;
        }

        public Builder setSelectYear(int selectYear) {
            this.selectYear = selectYear;
            return this;
        }

        public Builder setSelectMonth(int selectMonth) {
            this.selectMonth = selectMonth;
            return this;
        }

        public Builder setSelectDay(int selectDay) {
            this.selectDay = selectDay;
            return this;
        }

        public DatePickerDialog create() {
            final DatePickerDialog dialog = new DatePickerDialog(context);
            Calendar now = Calendar.getInstance();
            // Adds one to the stored value, e.g. setSelectMonth(1) puts the month wheel on 2; a
            // negative value takes today's field, with Calendar's 0-based month moved to 1..12.
            int year = selectYear >= 0 ? selectYear + 1 : now.get(Calendar.YEAR);
            int month = selectMonth >= 0 ? selectMonth + 1 : now.get(Calendar.MONTH) + 1;
            int day = selectDay >= 0 ? selectDay + 1 : now.get(Calendar.DAY_OF_MONTH);
            // picker clamps each start value into its wheel's range, so a year outside
            // minYear..maxYear lands on the nearer end.
            final NumberPicker npYear = picker(R.id.picker_year, minYear, maxYear, year);
            final NumberPicker npMonth = picker(R.id.picker_month, 1, 12, month);
            // The day wheel starts at 1..31 and is trimmed by the call below.
            final NumberPicker npDay = picker(R.id.picker_day, 1, 31, day);
            NumberPicker.OnValueChangeListener days = new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker p, int oldVal, int newVal) {
                    npDay.setMaxValue(daysOf(npYear.getValue(), npMonth.getValue()));
                }
            };
            npYear.setOnValueChangedListener(days);
            npMonth.setOnValueChangedListener(days);
            // Calling the listener once by hand fits the day wheel's maximum to the starting year
            // and month before the dialog shows; the listener ignores the null picker and the zero
            // values.
            days.onValueChange(null, 0, 0);

            LinearLayout wheels = new LinearLayout(context);
            wheels.addView(npYear);
            wheels.addView(npMonth);
            wheels.addView(npDay);
            Button ok = new Button(context);
            ok.setId(R.id.picker_ok);
            ok.setText("确定");
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissed before the listener runs, here and on cancel, so the listener may
                    // open another dialog.
                    dialog.dismiss();
                    if (listener != null) {
                        // The day is capped at the month's real length again, e.g. 31 with
                        // February of a leap year gives 29.
                        listener.onDateSelected(new int[]{npYear.getValue(), npMonth.getValue(),
                                Math.min(npDay.getValue(), daysOf(npYear.getValue(), npMonth.getValue()))});
                    }
                }
            });
            Button cancel = new Button(context);
            cancel.setText("取消");
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onCancel();
                    }
                }
            });
            LinearLayout buttons = new LinearLayout(context);
            buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            buttons.addView(ok, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundColor(0xFFFFFFFF);
            root.addView(wheels);
            root.addView(buttons);
            dialog.setContentView(root);
            return dialog;
        }

        private NumberPicker picker(int id, int min, int max, int value) {
            NumberPicker p = new NumberPicker(context);
            p.setId(id);
            p.setMinValue(min);
            p.setMaxValue(max);
            p.setValue(Math.max(min, Math.min(max, value)));
            p.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            return p;
        }
    }

    /**
     * Clearing first leaves no time fields from now behind, and day 1 keeps set from rolling into
     * the next month before getActualMaximum, e.g. month 4 gives 30.
     */
    static int daysOf(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}
