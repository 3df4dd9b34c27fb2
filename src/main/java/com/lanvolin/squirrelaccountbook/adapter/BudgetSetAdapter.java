/*
 * Builds the budget-settings list by hand: getView inflates one row per book straight into a given
 * LinearLayout instead of serving a list widget. Each row shows the book name stacked vertically
 * by setBookName, a cycling background image, a budget amount capped by a TextWatcher, and a
 * period label that opens a four-option popup from showPopupWindow. The popup only changes the
 * label's text; nothing in this class writes back to the book list.
 */
package com.lanvolin.squirrelaccountbook.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.bean.AccountBookInfo;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.util.List;

public class BudgetSetAdapter {

    private List<AccountBookInfo> mList;
    private Context mContext;
    private int[] images = {R.drawable.zhangben_z1_select, R.drawable.zhangben_z2_select, R.drawable.zhangben_z3_select, R.drawable.zhangben1, R.drawable.zhangben2};

    public BudgetSetAdapter(Context context, List<AccountBookInfo> list) {
        this.mContext = context;
        this.mList = list;
    }

    /**
     * Rows are only appended and views already in lin stay, so each call adds a full new set; a
     * null or empty list adds nothing.
     */
    public void getView(LinearLayout lin) {
        if (mList != null && mList.size() != 0) {
            for (int i = 0; i < mList.size(); i++) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.item_lv_setbudget, null);
                ImageView bg = (ImageView) view.findViewById(R.id.setbudget_iv_bookbg);
                TextView name = (TextView) view.findViewById(R.id.setbudget_tv_bookname);
                EditText num = (EditText) view.findViewById(R.id.setbudget_et_yusuan);
                TextView time = (TextView) view.findViewById(R.id.setbudget_tv_zhouqi);
                ImageView down = (ImageView) view.findViewById(R.id.setbudget_iv_down);
                View line = view.findViewById(R.id.view_line);
                setBookName(mList.get(i).getName(), name);
                // Backgrounds repeat every five books, e.g. the seventh book (i = 6) gets
                // images[1].
                bg.setImageResource(images[i % 5]);
                num.setText(Utils.formatMoney("" + mList.get(i).getBugset()));
                String[] string = {"月", "季度", "年度","无"};
                // getBugsetType indexes the four period labels, so it must be 0 to 3 or this line
                // throws.
                time.setText(string[mList.get(i).getBugsetType()]);
                // The arrow icon is kept in the label's tag so the click handler can pass it on to
                // the popup.
                time.setTag(down);
                time.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPopupWindow((TextView) v, (ImageView) v.getTag());
                    }
                });
                //限制输入的预算不超过99999999
                num.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Only non-empty text that Utils.isNumber accepts is checked. Over the
                        // limit the last character is removed, e.g. typing 123456789 leaves
                        // 12345678; that delete fires this watcher again, which stops once the
                        // value is within the limit.
                        if (s.length() != 0 && Utils.isNumber(s.toString())) {
                            try {
                                if (Double.parseDouble(s.toString()) > 99999999) {
                                    Toast.makeText(mContext, "只能设置千万以下的预算", Toast.LENGTH_SHORT).show();
                                    s.delete(s.length() - 1, s.length());
                                }
                            } catch (NumberFormatException e) {
                                // If parsing still fails, the field is cleared.
                                s.clear();
                            }
                        }
                    }
                });
                // The last row hides its divider.
                if(i==mList.size()-1){
                    line.setVisibility(View.GONE);
                }
                lin.addView(view);
            }
        }
    }

    class ViewHolder {
        ImageView bg;
        TextView name;
        EditText num;
        TextView time;
        ImageView down;
    }

    /**
     * Stacks the name one character per line, e.g. ABC becomes A, B and C on three lines; names
     * containing emoji are set as they are. Shorter names get more room: 5dp line spacing and top
     * padding for two characters, 2dp for three, none for four or more. Returns the built text,
     * which is empty for emoji names.
     */
    private String setBookName(String BookName, TextView tv) {
        StringBuffer sb = new StringBuffer();
        if (Utils.isHaveEmoji(BookName)) {
            tv.setText(BookName);
        } else {
            if (BookName.length() == 2) {
                sb.append(BookName.charAt(0));
                sb.append("\n");
                sb.append(BookName.charAt(1));
                tv.setLineSpacing(Utils.dp2px(5), 1);
                tv.setPadding(0, Utils.dp2px(5), 0, 0);
                tv.setText(sb.toString());
            } else if (BookName.length() == 3) {
                sb.append(BookName.charAt(0));
                sb.append("\n");
                sb.append(BookName.charAt(1));
                sb.append("\n");
                sb.append(BookName.charAt(2));
                tv.setLineSpacing(Utils.dp2px(2), 1);
                tv.setPadding(0, Utils.dp2px(2), 0, 0);
                tv.setText(sb.toString());
            } else if (BookName.length() == 4) {
                sb.append(BookName.charAt(0));
                sb.append("\n");
                sb.append(BookName.charAt(1));
                sb.append("\n");
                sb.append(BookName.charAt(2));
                sb.append("\n");
                sb.append(BookName.charAt(3));
                tv.setLineSpacing(Utils.dp2px(0), 1);
                tv.setPadding(0, Utils.dp2px(0), 0, 0);
                tv.setText(sb.toString());
            } else if (BookName.length() == 1) {
                sb.append(BookName.charAt(0));
                tv.setText(sb.toString());
            } else {
                // Five or more characters use the same stacking with a newline after every
                // character but the last; an empty name ends up as empty text.
                for (int i = 0; i < BookName.length(); i++) {
                    char c = BookName.charAt(i);
                    sb.append(c);
                    if (i != BookName.length() - 1) {
                        sb.append("\n");
                    }
                }
                tv.setLineSpacing(Utils.dp2px(0), 1);
                tv.setPadding(0, Utils.dp2px(0), 0, 0);
                tv.setText(sb.toString());
            }
        }
        return sb.toString();
    }

    /**
     * Shows the four period choices below or above the label tv and returns the open window; iv
     * shows the up arrow while it is open and the down arrow after it is dismissed.
     */
    public PopupWindow showPopupWindow(final TextView tv, final ImageView iv) {
        int[] location = new int[2];
        tv.getLocationOnScreen(location);
        int y = location[1];
        LinearLayout contentView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.pop_budgetset, null);
        // The options are children 0, 2, 4 and 6 of the popup layout; the odd children are
        // skipped.
        final TextView tv1 = (TextView) contentView.getChildAt(0);
        final TextView tv2 = (TextView) contentView.getChildAt(2);
        final TextView tv3 = (TextView) contentView.getChildAt(4);
        final TextView tv4 = (TextView) contentView.getChildAt(6);
        // Width matches the label; the window is focusable and closes on outside touches, which
        // also relies on the background set below.
        final PopupWindow popupWindow = new PopupWindow(contentView, tv.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.write));
        iv.setImageResource(R.drawable.zhanghu_yusuan_up);
        popupWindow.update();

        // If four label heights below the label would pass the screen height, the popup opens
        // above instead, e.g. y = 1700, height 100, screen 1920: 2100 > 1920, so it is placed at y
        // = 1300.
        if (y + tv.getHeight() * 4 > Utils.getScannerHeight(mContext)) {
            popupWindow.showAtLocation(tv, Gravity.NO_GRAVITY, location[0], location[1] - tv.getHeight() * 4);
        } else {
            popupWindow.showAsDropDown(tv);
        }

        // Each option copies its text into the label and closes the window; the dismiss listener
        // then resets the arrow.
        tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv.setText(tv1.getText().toString());
                popupWindow.dismiss();
            }
        });
        tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv.setText(tv2.getText().toString());
                popupWindow.dismiss();
            }
        });
        tv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv.setText(tv3.getText().toString());
                popupWindow.dismiss();
            }
        });
        tv4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv.setText(tv4.getText().toString());
                popupWindow.dismiss();
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                iv.setImageResource(R.drawable.zhanghu_yusuan_down);
            }
        });
        return popupWindow;
    }
}
