/*
 * Shows a dialog of five NumberPicker wheels for year, month, day, hour and minute, built in code
 * each time show is called. The constructor parses the start and end times that bound the year
 * wheel and the final result. The setters only change flags that show reads, so they must be
 * called before it. OK rebuilds a Calendar from the wheels, fits the day to the month, clamps the
 * result into start..end and passes the formatted text to the ResultHandler.
 */
package com.prinoro.common.customview.timepicker;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.prinoro.smart.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Wheels for year, month, day, hour and minute between a start and an end time (both
 * "yyyy-MM-dd HH:mm"); the choice is handed back in the same form.
 */
public class CustomDatePicker {
    public interface ResultHandler {
        void handle(String time);
    }

    private static final String FORMAT = "yyyy-MM-dd HH:mm";
    private final Context mContext;
    private final ResultHandler mHandler;
    private final Calendar mStart = Calendar.getInstance();
    private final Calendar mEnd = Calendar.getInstance();
    private boolean mShowTime = true;
    private boolean mLoop = true;
    /**
     * Visibility of year, month, day, hour and minute in that order; hour and minute also need
     * mShowTime.
     */
    private boolean[] mVisible = {true, true, true, true, true};

    public CustomDatePicker(Context context, ResultHandler handler, String start, String end) {
        mContext = context;
        mHandler = handler;
        mStart.setTime(parse(start));
        mEnd.setTime(parse(end));
    }

    private static java.util.Date parse(String s) {
        try {
            // Each call makes its own SimpleDateFormat; input must match the FORMAT pattern, or an
            // IllegalArgumentException carrying the text is thrown.
            return new SimpleDateFormat(FORMAT, Locale.CHINA).parse(s);
        } catch (ParseException e) {
            throw new IllegalArgumentException(s, e);
        }
    }

    public void showSpecificTime(boolean show) {
        mShowTime = show;
    }

    public void setIsLoop(boolean loop) {
        mLoop = loop;
    }

    public void setItemVisible(boolean year, boolean month, boolean day, boolean hour, boolean minute) {
        mVisible = new boolean[]{year, month, day, hour, minute};
    }

    public void show(String time) {
        final Calendar sel = Calendar.getInstance();
        sel.setTime(parse(time));
        final Dialog dialog = new Dialog(mContext, R.style.mydialog);
        // The day wheel's first range comes from the month of the starting time, e.g. 1..30 when
        // that time falls in a 30-day month.
        final NumberPicker[] p = {
                picker(R.id.picker_year, mStart.get(Calendar.YEAR), mEnd.get(Calendar.YEAR), sel.get(Calendar.YEAR), mVisible[0]),
                picker(R.id.picker_month, 1, 12, sel.get(Calendar.MONTH) + 1, mVisible[1]),
                picker(R.id.picker_day, 1, sel.getActualMaximum(Calendar.DAY_OF_MONTH), sel.get(Calendar.DAY_OF_MONTH), mVisible[2]),
                picker(R.id.picker_hour, 0, 23, sel.get(Calendar.HOUR_OF_DAY), mShowTime && mVisible[3]),
                picker(R.id.picker_minute, 0, 59, sel.get(Calendar.MINUTE), mShowTime && mVisible[4])};
        LinearLayout wheels = new LinearLayout(mContext);
        for (NumberPicker np : p) {
            wheels.addView(np);
        }
        NumberPicker.OnValueChangeListener dayRange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Calendar m = Calendar.getInstance();
                m.clear();
                m.set(p[0].getValue(), p[1].getValue() - 1, 1);
                // Resizing the day wheel on each year or month change keeps its range to that
                // month's days; wrap is applied again after the range changes.
                p[2].setMaxValue(m.getActualMaximum(Calendar.DAY_OF_MONTH));
                p[2].setWrapSelectorWheel(mLoop);
            }
        };
        p[0].setOnValueChangedListener(dayRange);
        p[1].setOnValueChangedListener(dayRange);
        Button ok = new Button(mContext);
        ok.setId(R.id.picker_ok);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                c.clear();
                // Hidden wheels still count: a hidden hour or minute wheel keeps the value taken
                // from the starting time.
                c.set(p[0].getValue(), p[1].getValue() - 1, 1, p[3].getValue(), p[4].getValue());
                // The day is set after the month so it can be capped at that month's length, e.g.
                // 31 chosen in a 30-day month gives 30.
                c.set(Calendar.DAY_OF_MONTH, Math.min(p[2].getValue(), c.getActualMaximum(Calendar.DAY_OF_MONTH)));
                // A result before start or after end is replaced by a copy of that bound, so the
                // handler never gets a time outside the range.
                if (c.before(mStart)) {
                    c = (Calendar) mStart.clone();
                } else if (c.after(mEnd)) {
                    c = (Calendar) mEnd.clone();
                }
                dialog.dismiss();
                // The handler is called without a null check, so one must be passed to the
                // constructor.
                mHandler.handle(new SimpleDateFormat(FORMAT, Locale.CHINA).format(c.getTime()));
            }
        });
        Button cancel = new Button(mContext);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        LinearLayout buttons = new LinearLayout(mContext);
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(ok, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        root.addView(wheels);
        root.addView(buttons);
        dialog.setContentView(root);
        dialog.show();
    }

    private NumberPicker picker(int id, int min, int max, int value, boolean visible) {
        NumberPicker np = new NumberPicker(mContext);
        np.setId(id);
        np.setMinValue(min);
        // Raising max to at least min keeps the range valid when the end year is before the start
        // year.
        np.setMaxValue(Math.max(min, max));
        np.setValue(Math.max(min, Math.min(max, value)));
        np.setWrapSelectorWheel(mLoop);
        np.setVisibility(visible ? View.VISIBLE : View.GONE);
        np.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return np;
    }
}
