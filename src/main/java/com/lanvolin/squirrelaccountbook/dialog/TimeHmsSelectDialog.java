/*
 * Lets the user pick a 12-hour clock time on three wheels (AM/PM, hour, minute) in a bottom sheet
 * and returns the wheels' text on confirm. The constructor seeds a Calendar from the given millis.
 * initView then fills the wheels from it and wires the two buttons. The result is the display text
 * of each wheel, not a Calendar or millis.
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

import java.util.Calendar;

public class TimeHmsSelectDialog extends BottomSheetDialog {
    private NumberPickerView mNp_sw;
    private NumberPickerView mNp_h;
    private NumberPickerView mNp_m;
    private ImageButton mOkBtn;
    private ImageButton mClose;
    private OnTimeSelectListener onTimeSelectListener;
    private Calendar mCalender = Calendar.getInstance();

    public TimeHmsSelectDialog(@NonNull Context context, long time) {
        super(context);
        // -1 keeps the current moment; any other value, 0 included, is taken as epoch millis.
        if (time != -1) {
            mCalender.setTimeInMillis(time);
        }
        setContentView(initView());
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.onTimeSelectListener = listener;
    }

    private View initView() {
        LinearLayout timeselLin = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.bottomsheet_timehmsselect, null);
        mNp_sw = (NumberPickerView) timeselLin.findViewById(R.id.bs_timesel_np_shangwu);
        mNp_h = (NumberPickerView) timeselLin.findViewById(R.id.bs_timesel_np_hour);
        mNp_m = (NumberPickerView) timeselLin.findViewById(R.id.bs_timesel_np_minute);
        mOkBtn = (ImageButton) timeselLin.findViewById(R.id.bs_timesel_btn_ok);
        mClose = (ImageButton) timeselLin.findViewById(R.id.bs_timesel_btn_close);
        initPickerViewDate();
        initListener();
        return timeselLin;
    }

    private void initPickerViewDate() {
        int sw, h, m;
        // AM_PM yields 0 for AM and 1 for PM, matching the first wheel's 0..1 range; for example,
        // 12:30 PM gives sw 1, h 12 after the zero check below, and m 30.
        sw = mCalender.get(Calendar.AM_PM);
        h = mCalender.get(Calendar.HOUR);
        // Calendar.HOUR reports twelve o'clock as 0, the picker runs 1..12
        if (h == 0) {
            h = 12;
        }
        m = mCalender.get(Calendar.MINUTE);
        // Min and max are set before the value so the value lands inside the new range.
        setPickerViewData(mNp_sw, 0, 1, sw);
        setPickerViewData(mNp_h, 1, 12, h);
        setPickerViewData(mNp_m, 0, 59, m);
    }

    private void setPickerViewData(NumberPickerView picker, int minValue, int maxValue, int value) {
        picker.setMinValue(minValue);
        picker.setMaxValue(maxValue);
        picker.setValue(value);
    }

    private void smoothPickerViewData(NumberPickerView picker, int value) {
        picker.smoothScrollToValue(picker.getValue(), value);
    }

    private void initListener() {
        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wheels are read after dismiss; their values remain available.
                dismiss();
                String sw, h, m;
                sw = mNp_sw.getContentByCurrValue();
                h = mNp_h.getContentByCurrValue();
                m = mNp_m.getContentByCurrValue();

                if (onTimeSelectListener != null) {
                    // The order is AM/PM, hour, minute, each as the wheel's display text; the
                    // listener has to interpret the strings itself.
                    onTimeSelectListener.onTimeSelect(new String[]{sw, h, m});
                }
            }
        });
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing sends no callback.
                dismiss();
            }
        });
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(String[] values);
    }
}
