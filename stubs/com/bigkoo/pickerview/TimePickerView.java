package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.view.View;

import java.util.Calendar;
import java.util.Date;

/**
 * Stand-in for Android-PickerView's TimePickerView (com.contrarywind:Android-PickerView, not
 * served here) with its Builder: it hands on to Android's own DatePickerDialog, followed by a
 * TimePickerDialog for the types with hours and minutes, and reports the picked Date.
 */
public class TimePickerView {
    public enum Type {
        YEAR_MONTH_DAY, YEAR_MONTH_DAY_HOUR_MIN
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    private final Builder b;
    private final Calendar picked = Calendar.getInstance();

    TimePickerView(Builder b) {
        this.b = b;
    }

    /**
     * This opens Android's DatePickerDialog, and then a 24-hour TimePickerDialog, in place of
     * Android-PickerView's own wheel picker.
     */
    public void show() {
        DatePickerDialog d = new DatePickerDialog(b.context, (view, y, m, day) -> {
            picked.set(y, m, day, 0, 0, 0);
            picked.set(Calendar.MILLISECOND, 0);
            if (b.type == Type.YEAR_MONTH_DAY_HOUR_MIN) {
                Dialog t = new TimePickerDialog(b.context, (tv, h, min) -> {
                    picked.set(Calendar.HOUR_OF_DAY, h);
                    picked.set(Calendar.MINUTE, min);
                    b.listener.onTimeSelect(picked.getTime(), null);
                }, picked.get(Calendar.HOUR_OF_DAY), picked.get(Calendar.MINUTE), true);
                style(t);
            } else {
                b.listener.onTimeSelect(picked.getTime(), null);
            }
        }, picked.get(Calendar.YEAR), picked.get(Calendar.MONTH), picked.get(Calendar.DAY_OF_MONTH));
        style(d);
    }

    private void style(Dialog d) {
        d.show();
        if (d.getWindow() != null && b.gravity != 0) {
            d.getWindow().setGravity(b.gravity);
        }
        if (d instanceof AlertDialog) {
            AlertDialog a = (AlertDialog) d;
            if (b.submitColor != null && a.getButton(AlertDialog.BUTTON_POSITIVE) != null) {
                a.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(b.submitColor);
            }
            if (b.cancelColor != null && a.getButton(AlertDialog.BUTTON_NEGATIVE) != null) {
                a.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(b.cancelColor);
            }
        }
    }

    public static class Builder {
        final Context context;
        final OnTimeSelectListener listener;
        Type type = Type.YEAR_MONTH_DAY;
        Integer submitColor;
        Integer cancelColor;
        /**
         * This is stored but never read, so the dialogs keep their default title look, whereas
         * Android-PickerView paints its title bar with this color.
         */
        Integer titleBgColor;
        int gravity;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setType(Type type) {
            this.type = type;
            return this;
        }

        public Builder setSubmitColor(int color) {
            submitColor = color;
            return this;
        }

        public Builder setCancelColor(int color) {
            cancelColor = color;
            return this;
        }

        public Builder setTitleBgColor(int color) {
            titleBgColor = color;
            return this;
        }

        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
