/*
 * Picks a date on year, month and day wheels in a bottom sheet and returns the picked parts as an
 * int array, in one of three modes: year-month-day, month-day, or year-month. The mode is fixed
 * before initView runs, and initView hides the day wheel for year-month; the wheels are seeded
 * from the current date. A shared listener on the year and month wheels keeps the day wheel's
 * range equal to that month's length. getTime turns a returned array back into a timestamp through
 * Utils.
 */
package com.lanvolin.squirrelaccountbook.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.util.Calendar;

public class TimeSelectDialog extends BottomSheetDialog {
    private NumberPickerView mNp_year;
    private NumberPickerView mNp_month;
    private NumberPickerView mNp_day;
    private ImageButton mOkBtn;
    private ImageButton mClose;
    private OnTimeSelectListener onTimeSelectListener;
    private Calendar mCalender = Calendar.getInstance();

    /**
     * Defaults to Type_ymd; only the two-argument constructor changes it, and it must be set
     * before initView reads it.
     */
    private int mType = Type.Type_ymd;

    public static class Type {
        public static final int Type_ymd = 0;
        public static final int Type_md = 1;
        public static final int Type_ym = 2;
    }

    public TimeSelectDialog(@NonNull Context context) {
        super(context);
        setContentView(initView());
    }

    public TimeSelectDialog(@NonNull Context context, int type) {
        super(context);
        mType = type;
        setContentView(initView());
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.onTimeSelectListener = listener;
    }

    private View initView() {
        LinearLayout timeselLin = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.bottomsheet_timeselect, null);
        mNp_year = (NumberPickerView) timeselLin.findViewById(R.id.bs_timesel_np_year);
        mNp_month = (NumberPickerView) timeselLin.findViewById(R.id.bs_timesel_np_month);
        mNp_day = (NumberPickerView) timeselLin.findViewById(R.id.bs_timesel_np_day);
        if (mType == Type.Type_ym) {
            mNp_day.setVisibility(View.GONE);
            // With only two wheels left, 40dp of padding is added on each side.
            timeselLin.setPadding((int) getContext().getResources().getDimension(R.dimen.dimmen_40dp), 0,
                    (int) getContext().getResources().getDimension(R.dimen.dimmen_40dp), 0);
        }
        mOkBtn = (ImageButton) timeselLin.findViewById(R.id.bs_timesel_btn_ok);
        mClose = (ImageButton) timeselLin.findViewById(R.id.bs_timesel_btn_close);
        initPickerViewDate();
        initListener();
        return timeselLin;
    }

    private void initPickerViewDate() {
        int y, m, d;
        y = mCalender.get(Calendar.YEAR);
        // Calendar months are zero-based, so +1 maps them onto the wheel's 1..12.
        m = mCalender.get(Calendar.MONTH) + 1;
        d = mCalender.get(Calendar.DAY_OF_MONTH);
        // The last year follows the clock, so this year and the next ones can be picked after 2020.
        setPickerViewData(mNp_year, 1970, Math.max(2020, y + 4), y);
        setPickerViewData(mNp_month, 1, 12, m);
        // The day range starts at the real length of the current month, for example 30 in April or
        // 29 in a leap February.
        setPickerViewData(mNp_day, 1, mCalender.getActualMaximum(Calendar.DATE), d);
    }

    private void setPickerViewData(NumberPickerView picker, int minValue, int maxValue, int value) {
        picker.setMinValue(minValue);
        picker.setMaxValue(maxValue);
        picker.setValue(value);
    }

    private void smoothPickerViewData(NumberPickerView picker, int value) {
        picker.smoothScrollToValue(Integer.parseInt(picker.getContentByCurrValue()), value);
    }


    private void initListener() {
        NumberPickerView.OnValueChangeListenerRelativeToRaw dayRangeListener = new NumberPickerView.OnValueChangeListenerRelativeToRaw() {
            @Override
            public void onValueChangeRelativeToRaw(NumberPickerView picker, int oldPickedIndex, int newPickedIndex, String[] displayedValues) {
                // Wheel text is parsed as a number, so each wheel's content must be plain digits
                // or parseInt throws.
                int currday = Integer.parseInt(mNp_day.getContentByCurrValue());
                int oldmaxday = mNp_day.getMaxValue();
                int maxday = getMonthDay(mNp_year.getContentByCurrValue(), mNp_month.getContentByCurrValue());
                // Only a change in month length touches the day wheel. Example: with day 31 in
                // March, moving to April gives max 30, which differs, and 31 > 30, so the day
                // drops to 1; day 15 moving from January to February stays 15 with max 28 or 29.
                if (maxday != oldmaxday) {
                    if (currday <= maxday) {
                        setPickerViewData(mNp_day, 1, maxday, currday);
                    } else {
                        setPickerViewData(mNp_day, 1, maxday, 1);
                    }
                }
            }
        };
        mNp_month.setOnValueChangedListenerRelativeToRaw(dayRangeListener);
        // The year is listened to as well so February switches between 28 and 29 days; in Type_md
        // the year wheel stays visible and matters only for this.
        mNp_year.setOnValueChangedListenerRelativeToRaw(dayRangeListener);
        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onTimeSelectListener != null) {
                    // Each mode sends a three-element array with -1 for the part it doesn't pick;
                    // a type outside the three constants closes the sheet without a callback.
                    if (mType == Type.Type_ymd) {
                        int sy, sm, sd;
                        sy = Integer.parseInt(mNp_year.getContentByCurrValue());
                        sm = Integer.parseInt(mNp_month.getContentByCurrValue());
                        sd = Integer.parseInt(mNp_day.getContentByCurrValue());
                        onTimeSelectListener.onTimeSelect(new int[]{sy, sm, sd});
                    } else if (mType == Type.Type_ym) {
                        int sy, sm;
                        sy = Integer.parseInt(mNp_year.getContentByCurrValue());
                        sm = Integer.parseInt(mNp_month.getContentByCurrValue());
                        onTimeSelectListener.onTimeSelect(new int[]{sy, sm, -1});
                    } else if (mType == Type.Type_md) {
                        int sm, sd;
                        sm = Integer.parseInt(mNp_month.getContentByCurrValue());
                        sd = Integer.parseInt(mNp_day.getContentByCurrValue());
                        onTimeSelectListener.onTimeSelect(new int[]{-1, sm, sd});
                    }
                }
            }
        });
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private int getMonthDay(String year, String month) {
        int days = 0;
        switch (Integer.parseInt(month)) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                days = 31;
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                days = 30;
                break;
            case 2:
                int y = Integer.parseInt(year);
                // Gregorian leap rule: 2000 gives 29, 1900 gives 28, 2024 gives 29. A month
                // outside 1..12 falls through and returns 0.
                if ((y % 4 == 0 && y % 100 != 0) || (y % 400 == 0)) {
                    days = 29;
                } else {
                    days = 28;
                }
                break;
        }
        return days;
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(int[] values);
    }

    public static long getTime(int[] ymd) {
        // Any length other than three returns 0 instead of a time.
        if (ymd.length != 3) {
            return 0;
        } else {
            int y, m, d;
            y = ymd[0];
            m = ymd[1];
            d = ymd[2];
            // A missing year or day (-1, as sent by Type_md or Type_ym) is filled from the current
            // date via Utils.
            if (y == -1) {
                y = Utils.getCurYear();
            }
            if (d == -1) {
                d = Utils.getCurDay();
            }
            // Example: {-1, 2, 14} becomes the current year followed by "年2月14日", and the result
            // is whatever Utils.parseDate1 returns for that text.
            String time = y + "年" + m + "月" + d + "日";
            return Utils.parseDate1(time);
        }
    }
}
