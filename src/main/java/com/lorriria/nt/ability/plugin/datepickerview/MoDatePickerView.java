/*
 * Builds a dialog of three NumberPicker wheels from a Builder, limits the wheels to the span
 * between two timestamps, and reports the choice through a Callback. The constructor inflates the
 * layout, sets texts and units, and fixes the year range once. updateRanges then narrows the month
 * and day wheels whenever the year or month wheel moves. show must be called to seed the wheels
 * from a date string before the dialog appears. answer reports at most once per instance, for
 * whichever of confirm or cancel comes first.
 */
package com.lorriria.nt.ability.plugin.datepickerview;

import android.app.Activity;
import android.app.Dialog;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lorriria.modolibrary.R;

import java.util.Calendar;

/**
 * Year/month/day wheel dialog limited to [minDate, maxDate]. Confirm answers 1 with the picked
 * day at 00:00 local time; cancel, Back or a touch outside answer 0 with 0.
 */
public class MoDatePickerView {
    private final Builder builder;
    private final Dialog dialog;
    private final NumberPicker npYear;
    private final NumberPicker npMonth;
    private final NumberPicker npDay;
    /**
     * min and max are Calendars in the default time zone. Their date fields drive the wheel
     * ranges, and their millis bound the start date in show.
     */
    private final Calendar min;
    private final Calendar max;
    /**
     * Set by the first answer and never reset, so an instance reports only once even if it is
     * shown again; build a new one for each request.
     */
    private boolean answered;

    private MoDatePickerView(Builder builder) {
        this.builder = builder;
        Activity activity = builder.activity;
        min = calendar(builder.minDate);
        max = calendar(builder.maxDate);
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(activity).inflate(R.layout.plugin_date_picker, null);
        // horizontalMargin is in dp. It is turned into pixels for the current screen density and
        // applied as left and right padding.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, builder.horizontalMargin,
                activity.getResources().getDisplayMetrics());
        view.setPadding(margin, view.getPaddingTop(), margin, view.getPaddingBottom());
        ((TextView) view.findViewById(R.id.tvDateTitle)).setText(text(builder.titleText, R.string.date_picker_title));
        // The year range is set once here because the limits never change; the month and day
        // ranges are filled later by updateRanges.
        npYear = wheel(view, R.id.npYear, builder.yearUnit);
        npMonth = wheel(view, R.id.npMonth, builder.monthUnit);
        npDay = wheel(view, R.id.npDay, builder.dayUnit);
        npYear.setMinValue(min.get(Calendar.YEAR));
        npYear.setMaxValue(max.get(Calendar.YEAR));
        npYear.setWrapSelectorWheel(builder.scrollLoop);
        // Only year and month changes can alter another wheel's range, so the day wheel needs no
        // listener.
        npYear.setOnValueChangedListener((picker, oldVal, newVal) -> updateRanges());
        npMonth.setOnValueChangedListener((picker, oldVal, newVal) -> updateRanges());

        Button cancel = view.findViewById(R.id.btnDateCancel);
        cancel.setText(text(builder.cancelText, R.string.date_picker_cancel));
        // cancel() rather than dismiss(), so the cancel listener below answers 0.
        cancel.setOnClickListener(v -> dialog.cancel());
        Button confirm = view.findViewById(R.id.btnDateConfirm);
        confirm.setText(text(builder.confirmText, R.string.date_picker_confirm));
        confirm.setOnClickListener(v -> {
            Calendar picked = Calendar.getInstance();
            // clear() zeroes hour, minute, second and millisecond, so the result is midnight local
            // time on the picked day. The month wheel is 1-based while Calendar months start at 0,
            // hence the minus one.
            picked.clear();
            picked.set(npYear.getValue(), npMonth.getValue() - 1, npDay.getValue());
            // Answers before dismissing. dismiss does not fire the cancel listener, so confirm
            // only ever yields the answer 1.
            answer(1, picked.getTimeInMillis());
            dialog.dismiss();
        });
        // Fires for the cancel button, and for Back or an outside touch only when cancelable was
        // set.
        dialog.setOnCancelListener(d -> answer(0, 0));
        dialog.setCancelable(builder.cancelable);
        dialog.setCanceledOnTouchOutside(builder.cancelable);
        dialog.setContentView(view);
        dialog.getWindow().setGravity(builder.gravity);
    }

    /**
     * selectedDate is yyyy-MM-dd; a date outside the limits starts at the nearest limit.
     */
    public void show(String selectedDate) {
        // A date that doesn't parse becomes 0 and is clamped like any other value, so it starts at
        // minDate whenever minDate lies after the epoch.
        long start = Math.min(Math.max(DateFormatUtils.str2Long(selectedDate, false), min.getTimeInMillis()),
                max.getTimeInMillis());
        Calendar c = calendar(start);
        // Order matters: setValue keeps the value inside the current bounds. The month range must
        // match the year before the month is set, and the day range must match the month before
        // the day is set.
        npYear.setValue(c.get(Calendar.YEAR));
        updateRanges();
        npMonth.setValue(c.get(Calendar.MONTH) + 1);
        updateRanges();
        npDay.setValue(c.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    private void answer(int resultCode, long timestamp) {
        // A null callback leaves the dialog silent, but it still closes.
        if (!answered && builder.callback != null) {
            answered = true;
            builder.callback.onResult(resultCode, timestamp);
        }
    }

    /**
     * Narrows the month wheel to the limits of the chosen year and the day wheel to the chosen
     * month; values outside the new range move to its nearest end.
     */
    private void updateRanges() {
        // Example: with min on day 15 of month 3 of its year, choosing that year gives months 3 to
        // 12. A shown month of 1 moves to 3, and days then run from 15 to the month's last day. A
        // year strictly between the limits gets months 1 to 12.
        int year = npYear.getValue();
        boolean minYear = year == min.get(Calendar.YEAR);
        boolean maxYear = year == max.get(Calendar.YEAR);
        setRange(npMonth, minYear ? min.get(Calendar.MONTH) + 1 : 1, maxYear ? max.get(Calendar.MONTH) + 1 : 12);
        int month = npMonth.getValue();
        // A cleared Calendar set to day 1 of the chosen month gives the month's real length
        // through getActualMaximum, for example 29 for month 2 of a leap year and 28 otherwise.
        Calendar first = Calendar.getInstance();
        first.clear();
        first.set(year, month - 1, 1);
        // A limit's day applies only when both its year and its month are shown, which is why
        // minMonth and maxMonth also test minYear and maxYear.
        boolean minMonth = minYear && month == min.get(Calendar.MONTH) + 1;
        boolean maxMonth = maxYear && month == max.get(Calendar.MONTH) + 1;
        setRange(npDay, minMonth ? min.get(Calendar.DAY_OF_MONTH) : 1,
                maxMonth ? max.get(Calendar.DAY_OF_MONTH) : first.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    private void setRange(NumberPicker picker, int from, int to) {
        // The clamped value is taken before the bounds change, so a value outside the new range
        // lands on the range's nearest end.
        int value = Math.min(Math.max(picker.getValue(), from), to);
        picker.setMinValue(from);
        picker.setMaxValue(to);
        picker.setValue(value);
        // Reapplied after every range change so the loop setting holds for the new bounds.
        picker.setWrapSelectorWheel(builder.scrollLoop);
    }

    private NumberPicker wheel(View view, int id, String unit) {
        NumberPicker picker = view.findViewById(id);
        // Blocks focus on the wheel's inner text field, so tapping a number does not open the
        // keyboard for typing.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // The unit is appended to each shown number, so 7 with unit "d" shows "7d"; a null unit
        // shows the bare number.
        picker.setFormatter(value -> unit == null ? String.valueOf(value) : value + unit);
        return picker;
    }

    private String text(String given, int defaultRes) {
        // A null text falls back to the library's string resource; any other value is shown as
        // given.
        return given != null ? given : builder.activity.getString(defaultRes);
    }

    private static Calendar calendar(long timestamp) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timestamp);
        return c;
    }

    /**
     * build() hands this Builder itself to the view, which keeps reading it. Setters called after
     * build() therefore still reach the values the view reads later, such as scrollLoop and
     * callback.
     */
    public static class Builder {
        private final Activity activity;
        private final long minDate;
        private final long maxDate;
        private final String yearUnit;
        private final String monthUnit;
        private final String dayUnit;
        private final String cancelText;
        private final String titleText;
        private final String confirmText;
        private boolean cancelable;
        private boolean scrollLoop;
        private int horizontalMargin;
        private int gravity;
        private Callback callback;

        /**
         * minDate and maxDate are unboxed into long fields, so neither may be null. Both are ms
         * timestamps, with minDate not after maxDate.
         */
        public Builder(Activity activity, Long minDate, Long maxDate, String yearUnit, String monthUnit, String dayUnit,
                       String cancelText, String titleText, String confirmText) {
            this.activity = activity;
            this.minDate = minDate;
            this.maxDate = maxDate;
            this.yearUnit = yearUnit;
            this.monthUnit = monthUnit;
            this.dayUnit = dayUnit;
            this.cancelText = cancelText;
            this.titleText = titleText;
            this.confirmText = confirmText;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setScrollLoop(boolean loop) {
            this.scrollLoop = loop;
            return this;
        }

        /**
         * In dp.
         */
        public Builder setHorizontalMargin(int margin) {
            this.horizontalMargin = margin;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setCallback(Callback callback) {
            this.callback = callback;
            return this;
        }

        public MoDatePickerView build() {
            return new MoDatePickerView(this);
        }
    }

    /**
     * resultCode is 1 with the picked day's timestamp, or 0 with 0, as sent by answer.
     */
    public interface Callback {
        void onResult(int resultCode, long timestamp);
    }
}
