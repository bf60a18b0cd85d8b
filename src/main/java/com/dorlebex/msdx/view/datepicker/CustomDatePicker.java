/*
 * Bottom dialog with five NumberPickers kept inside a begin–end range. mSelectedTime is the one
 * source of truth: show() parses a string into it, each picker change rebuilds it from the picker
 * values, and both paths then call clampSelected to pull it into range and updatePickers to narrow
 * each picker's bounds and value to match. Confirm reports mSelectedTime in milliseconds through
 * Callback; cancel just dismisses. The looping and animation setters take effect at the next
 * show() or picker change.
 */
package com.dorlebex.msdx.view.datepicker;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.NumberPicker;

import com.dorlebex.msdx.R;

import java.util.Calendar;

/**
 * 日期（可选时分）选择弹窗，可选范围为 [开始时间, 结束时间]
 */
public class CustomDatePicker {

    public interface Callback {
        void onTimeSelected(long timestamp);
    }

    private final Callback mCallback;
    private final Calendar mBeginTime = Calendar.getInstance();
    private final Calendar mEndTime = Calendar.getInstance();
    private final Calendar mSelectedTime = Calendar.getInstance();
    private final Dialog mDialog;
    private final NumberPicker mNpYear, mNpMonth, mNpDay, mNpHour, mNpMinute;
    private boolean mCanShowPreciseTime = true;
    private boolean mScrollLoop = true;
    private boolean mCanShowAnim = true;

    public CustomDatePicker(Context context, Callback callback, long beginTimestamp, long endTimestamp) {
        mCallback = callback;
        mBeginTime.setTimeInMillis(beginTimestamp);
        mEndTime.setTimeInMillis(endTimestamp);

        // The dialog and its pickers are built once here and reused by every show().
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_custom_date_picker);
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }

        mNpYear = mDialog.findViewById(R.id.np_year);
        mNpMonth = mDialog.findViewById(R.id.np_month);
        mNpDay = mDialog.findViewById(R.id.np_day);
        mNpHour = mDialog.findViewById(R.id.np_hour);
        mNpMinute = mDialog.findViewById(R.id.np_minute);
        // One listener for all pickers; NumberPicker fires it for user scrolling, not for the
        // setValue calls in setRange, so updatePickers does not recurse into it.
        NumberPicker.OnValueChangeListener listener = (picker, oldVal, newVal) -> onPickerChanged();
        mNpYear.setOnValueChangedListener(listener);
        mNpMonth.setOnValueChangedListener(listener);
        mNpDay.setOnValueChangedListener(listener);
        mNpHour.setOnValueChangedListener(listener);
        mNpMinute.setOnValueChangedListener(listener);

        mDialog.findViewById(R.id.tv_date_cancel).setOnClickListener(v -> mDialog.dismiss());
        mDialog.findViewById(R.id.tv_date_confirm).setOnClickListener(v -> {
            if (mCallback != null) {
                // Reports the clamped selection, with seconds and milliseconds already zeroed.
                mCallback.onTimeSelected(mSelectedTime.getTimeInMillis());
            }
            mDialog.dismiss();
        });
    }

    /**
     * 显示并定位到指定日期，格式 yyyy-MM-dd（显示时分时为 yyyy-MM-dd HH:mm）
     */
    public void show(String dateStr) {
        // The pattern follows mCanShowPreciseTime, so call setCanShowPreciseTime before show();
        // with it on, a plain yyyy-MM-dd string fails to parse, returns 0, and the picker opens at
        // the begin time.
        long time = DateFormatUtils.str2Long(dateStr, mCanShowPreciseTime);
        mSelectedTime.setTimeInMillis(time > 0 ? time : mBeginTime.getTimeInMillis());
        clampSelected();
        updatePickers();
        if (mDialog.getWindow() != null) {
            mDialog.getWindow().setWindowAnimations(mCanShowAnim ? android.R.style.Animation_Dialog : 0);
        }
        mDialog.show();
    }

    /**
     * 是否允许点击屏幕或物理返回键关闭
     */
    public void setCancelable(boolean cancelable) {
        mDialog.setCancelable(cancelable);
    }

    /**
     * 是否显示时和分
     */
    public void setCanShowPreciseTime(boolean canShowPreciseTime) {
        mCanShowPreciseTime = canShowPreciseTime;
        // Hides the pickers only; hour and minute are zeroed by clampSelected on the next show()
        // or change.
        mNpHour.setVisibility(canShowPreciseTime ? View.VISIBLE : View.GONE);
        mNpMinute.setVisibility(canShowPreciseTime ? View.VISIBLE : View.GONE);
    }

    /**
     * 是否允许循环滚动
     */
    public void setScrollLoop(boolean canLoop) {
        mScrollLoop = canLoop;
    }

    /**
     * 是否显示弹出动画
     */
    public void setCanShowAnim(boolean canShowAnim) {
        mCanShowAnim = canShowAnim;
    }

    private void onPickerChanged() {
        Calendar month = Calendar.getInstance();
        month.clear();
        // The day limit comes from a separate calendar set to day 1, because putting day 31 of
        // February straight into mSelectedTime would roll over into March.
        month.set(mNpYear.getValue(), mNpMonth.getValue() - 1, 1);
        // E.g. year 2023, month 2, day 31 gives a maximum of 28, so day becomes 28.
        int day = Math.min(mNpDay.getValue(), month.getActualMaximum(Calendar.DAY_OF_MONTH));
        int hour = mCanShowPreciseTime ? mNpHour.getValue() : 0;
        int minute = mCanShowPreciseTime ? mNpMinute.getValue() : 0;
        // clear() drops the old seconds, milliseconds and any stale fields before the new date is
        // set.
        mSelectedTime.clear();
        mSelectedTime.set(mNpYear.getValue(), mNpMonth.getValue() - 1, day, hour, minute);
        clampSelected();
        updatePickers();
    }

    private void clampSelected() {
        if (!mCanShowPreciseTime) {
            mSelectedTime.set(Calendar.HOUR_OF_DAY, 0);
            mSelectedTime.set(Calendar.MINUTE, 0);
        }
        mSelectedTime.set(Calendar.SECOND, 0);
        mSelectedTime.set(Calendar.MILLISECOND, 0);
        // Out-of-range selections snap to the nearest bound, including its hour and minute.
        if (mSelectedTime.before(mBeginTime)) {
            mSelectedTime.setTimeInMillis(mBeginTime.getTimeInMillis());
        } else if (mSelectedTime.after(mEndTime)) {
            mSelectedTime.setTimeInMillis(mEndTime.getTimeInMillis());
        }
    }

    private void updatePickers() {
        int year = mSelectedTime.get(Calendar.YEAR);
        int month = mSelectedTime.get(Calendar.MONTH) + 1;
        int day = mSelectedTime.get(Calendar.DAY_OF_MONTH);
        int hour = mSelectedTime.get(Calendar.HOUR_OF_DAY);
        int minute = mSelectedTime.get(Calendar.MINUTE);

        // A picker is narrowed only while every larger unit equals the bound's: with begin
        // 2020-03-15 10:20, selecting 2020-03 gives months 3–12 and days 15 to the end of March,
        // while selecting 2021 opens months 1–12.
        boolean beginYear = year == mBeginTime.get(Calendar.YEAR);
        boolean endYear = year == mEndTime.get(Calendar.YEAR);
        boolean beginMonth = beginYear && month == mBeginTime.get(Calendar.MONTH) + 1;
        boolean endMonth = endYear && month == mEndTime.get(Calendar.MONTH) + 1;
        boolean beginDay = beginMonth && day == mBeginTime.get(Calendar.DAY_OF_MONTH);
        boolean endDay = endMonth && day == mEndTime.get(Calendar.DAY_OF_MONTH);
        boolean beginHour = beginDay && hour == mBeginTime.get(Calendar.HOUR_OF_DAY);
        boolean endHour = endDay && hour == mEndTime.get(Calendar.HOUR_OF_DAY);

        setRange(mNpYear, mBeginTime.get(Calendar.YEAR), mEndTime.get(Calendar.YEAR), year);
        setRange(mNpMonth, beginYear ? mBeginTime.get(Calendar.MONTH) + 1 : 1,
                endYear ? mEndTime.get(Calendar.MONTH) + 1 : 12, month);
        // The day maximum comes from mSelectedTime's own month, so it follows the selected month's
        // length.
        setRange(mNpDay, beginMonth ? mBeginTime.get(Calendar.DAY_OF_MONTH) : 1,
                endMonth ? mEndTime.get(Calendar.DAY_OF_MONTH) : mSelectedTime.getActualMaximum(Calendar.DAY_OF_MONTH), day);
        setRange(mNpHour, beginDay ? mBeginTime.get(Calendar.HOUR_OF_DAY) : 0,
                endDay ? mEndTime.get(Calendar.HOUR_OF_DAY) : 23, hour);
        setRange(mNpMinute, beginHour ? mBeginTime.get(Calendar.MINUTE) : 0,
                endHour ? mEndTime.get(Calendar.MINUTE) : 59, minute);
    }

    private void setRange(NumberPicker picker, int min, int max, int value) {
        // 先放宽再收紧，保证设置过程中最小值不超过最大值
        if (min > picker.getMaxValue()) {
            picker.setMaxValue(max);
            picker.setMinValue(min);
        } else {
            picker.setMinValue(min);
            picker.setMaxValue(max);
        }
        picker.setValue(value);
        // mScrollLoop reaches the pickers only here, so setScrollLoop takes effect at the next
        // update.
        picker.setWrapSelectorWheel(mScrollLoop);
    }
}
