/*
 * Provides a keypad that builds an arithmetic expression as text from digits, a decimal point and
 * the operator characters '+', '-', 'x' and '÷'. Child views are bound in onFinishInflate, so the
 * view must be inflated from XML, and every key routes through onClick. Each edit goes through
 * setNum, which caps the length, picks the '=' or confirm icon and reports the text through
 * onCalculatorClick. On OK, an expression is evaluated with ReportUtil.computeString and its
 * result shown with mYusuanType set to 1, while a plain number goes to calculatorResult. The
 * listener is called without a null check, so it must be set before keys are pressed.
 */
package com.lanvolin.squirrelaccountbook.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.utils.ReportUtil;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class CalculatorView extends LinearLayout implements View.OnClickListener {
    /**
     * Expression text built by the keys; '+', '-', 'x' and '÷' are the only operator characters,
     * and spliteEquation, isYunsuan2 and changSign all rely on that set.
     */
    private StringBuffer mEquation;
    private TextView mTv_0, mTv_1, mTv_2, mTv_3, mTv_4, mTv_5, mTv_6, mTv_7, mTv_8, mTv_9,
            mTv_add, mTv_sub, mTv_mul, mTv_div, mTv_point;
    private FrameLayout mFl_inorout, mFl_clear, mFl_back, mFl_ok;
    private ImageView mIv_inorout, mIv_ok;
    private Context mContext;
    //监听
    private OnCalculatorClickListener calculatorClickListener;
    //表示点击号时是重头再来还是在原有基础上追加 0表示在原基础追加 1表示重头来
    private int mYusuanType = 0;

    public void setOnCalculatorClickListener(OnCalculatorClickListener onCalculatorClickListener) {
        this.calculatorClickListener = onCalculatorClickListener;
    }

    public CalculatorView(Context context) {
        super(context);
        mContext = context;
        mEquation = new StringBuffer();
    }

    public CalculatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mEquation = new StringBuffer();

    }

    /**
     * Clears the text and refreshes the in/out icon. mYusuanType and the OK icon are left as they
     * are, and the listener is not notified.
     */
    public void init() {
        mEquation.setLength(0);
        setImage();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTv_0 = (TextView) findViewById(R.id.num_tv_0);
        mTv_1 = (TextView) findViewById(R.id.num_tv_1);
        mTv_2 = (TextView) findViewById(R.id.num_tv_2);
        mTv_3 = (TextView) findViewById(R.id.num_tv_3);
        mTv_4 = (TextView) findViewById(R.id.num_tv_4);
        mTv_5 = (TextView) findViewById(R.id.num_tv_5);
        mTv_6 = (TextView) findViewById(R.id.num_tv_6);
        mTv_7 = (TextView) findViewById(R.id.num_tv_7);
        mTv_8 = (TextView) findViewById(R.id.num_tv_8);
        mTv_9 = (TextView) findViewById(R.id.num_tv_9);
        mTv_add = (TextView) findViewById(R.id.num_tv_add);
        mTv_sub = (TextView) findViewById(R.id.num_tv_sub);
        mTv_mul = (TextView) findViewById(R.id.num_tv_mul);
        mTv_div = (TextView) findViewById(R.id.num_tv_div);
        mTv_point = (TextView) findViewById(R.id.num_tv_point);
        mFl_clear = (FrameLayout) findViewById(R.id.num_tv_clear);
        mFl_back = (FrameLayout) findViewById(R.id.num_tv_back);
        mFl_ok = (FrameLayout) findViewById(R.id.num_tv_ok);
        mFl_inorout = (FrameLayout) findViewById(R.id.num_fl_inorout);
        mIv_inorout = (ImageView) findViewById(R.id.num_iv_inorout);
        mIv_ok = (ImageView) findViewById(R.id.num_iv_ok);
        mTv_0.setOnClickListener(this);
        mTv_1.setOnClickListener(this);
        mTv_2.setOnClickListener(this);
        mTv_3.setOnClickListener(this);
        mTv_4.setOnClickListener(this);
        mTv_5.setOnClickListener(this);
        mTv_6.setOnClickListener(this);
        mTv_7.setOnClickListener(this);
        mTv_8.setOnClickListener(this);
        mTv_9.setOnClickListener(this);
        mTv_add.setOnClickListener(this);
        mTv_sub.setOnClickListener(this);
        mTv_mul.setOnClickListener(this);
        mTv_div.setOnClickListener(this);
        mFl_inorout.setOnClickListener(this);
        mFl_back.setOnClickListener(this);
        mFl_clear.setOnClickListener(this);
        mTv_point.setOnClickListener(this);
        mFl_ok.setOnClickListener(this);
    }

    /**
     * Replaces the text as given, skipping the key checks, without notifying the listener and
     * without changing the OK icon.
     */
    public void setEquation(String equation) {
        mEquation.setLength(0);
        mEquation.append(equation);
    }

    public void setYunsuanType(int yunsuanType) {
        this.mYusuanType = yunsuanType;
    }

    /**
     * Splits on the four operator characters and keeps empty pieces, so the last element is always
     * the operand being typed: "12+3." gives ["12", "3."], "12+" gives ["12", ""], and an empty
     * text gives [""]. The list is never empty, which makes get(size() - 1) safe.
     */
    private List<String> spliteEquation() {
        List<String> result = new ArrayList<String>();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < mEquation.length(); i++) {
            char mchar = mEquation.charAt(i);
            if (mchar == '+' || mchar == '-' || mchar == 'x' || mchar == '÷') {
                result.add(builder.toString());
                builder.setLength(0);
                continue;
            }
            builder.append(mchar);
        }
        result.add(builder.toString());
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.num_tv_0:

//                遍历切割字符串中是否有单独的0
                if (mYusuanType == 0) {
                    // In mode 0 the last operand is checked so that a lone zero cannot grow into
                    // "00": "5+0" stays as it is, while "10" still becomes "100".
                    List<String> numbers = spliteEquation();
                    String number = numbers.get(numbers.size() - 1);
                    if (number.length() == 1 && number.equals("0")) {
                        break;
                    }
                    mEquation.append(0);
                } else {
                    // Mode 1 means the text is a computed result, so a digit discards it and
                    // starts a new number.
                    mEquation.setLength(0);
                    mEquation.append(0);
                }
                setNum();
                break;
            case R.id.num_tv_1:
                // Digits 1 to 9 need no check and follow the same append-or-restart rule as zero.
                if (mYusuanType == 0) {
                    mEquation.append(1);
                } else {
                    mEquation.setLength(0);
                    mEquation.append(1);
                }
                setNum();
                break;
            case R.id.num_tv_2:
                if (mYusuanType == 0) {
                    mEquation.append(2);
                } else {
                    mEquation.setLength(0);
                    mEquation.append(2);
                }
                setNum();
                break;
            case R.id.num_tv_3:
                if (mYusuanType == 0) {
                    mEquation.append(3);
                } else {
                    mEquation.setLength(0);
                    mEquation.append(3);
                }
                setNum();
                break;
            case R.id.num_tv_4:
                if (mYusuanType == 0) {
                    mEquation.append(4);
                } else {
                    mEquation.setLength(0);
                    mEquation.append(4);
                }
                setNum();
                break;
            case R.id.num_tv_5:
                if (mYusuanType == 0) {
                    mEquation.append(5);
                } else {
                    mEquation.setLength(0);
                    mEquation.append(5);
                }
                setNum();
                break;
            case R.id.num_tv_6:
                if (mYusuanType == 0) {
                    mEquation.append(6);
                } else {
                    mEquation.setLength(0);
                    mEquation.append(6);
                }
                setNum();
                break;
            case R.id.num_tv_7:
                if (mYusuanType == 0) {
                    mEquation.append(7);
                } else {
                    mEquation.setLength(0);
                    mEquation.append(7);
                }
                setNum();
                break;
            case R.id.num_tv_8:
                if (mYusuanType == 0) {
                    mEquation.append(8);
                } else {
                    mEquation.setLength(0);
                    mEquation.append(8);
                }
                setNum();
                break;
            case R.id.num_tv_9:
                if (mYusuanType == 0) {
                    mEquation.append(9);
                } else {
                    mEquation.setLength(0);
                    mEquation.append(9);
                }
                setNum();
                break;
            case R.id.num_tv_add: //加法
                // In mode 0 an operator is refused on empty text or after another operator or a
                // point, so "5+" cannot become "5++" and "5." cannot become "5.+". In mode 1 it is
                // appended to the result to continue from it, e.g. a result "15" becomes "15+".
                if (mYusuanType == 0) {
                    if (mEquation.length() == 0) {
                        return;
                    }
                    char lastnum = mEquation.charAt(mEquation.length() - 1);
                    if (lastnum == '+' || lastnum == '-' || lastnum == 'x' || lastnum == '÷' || lastnum == '.') {
                        return;
                    }
                    mEquation.append('+');
                } else {
                    mEquation.append('+');
                }
                setNum();
                break;
            case R.id.num_tv_sub://减法
                if (mYusuanType == 0) {
                    if (mEquation.length() == 0) {
                        return;
                    }
                    char lastnum = mEquation.charAt(mEquation.length() - 1);
                    if (lastnum == '+' || lastnum == '-' || lastnum == 'x' || lastnum == '÷' || lastnum == '.') {
                        return;
                    }
                    mEquation.append('-');
                } else {
                    mEquation.append('-');
                }
                setNum();
                break;
            case R.id.num_tv_mul://乘法
                if (mYusuanType == 0) {
                    if (mEquation.length() == 0) {
                        return;
                    }
                    char lastnum = mEquation.charAt(mEquation.length() - 1);
                    if (lastnum == '+' || lastnum == '-' || lastnum == 'x' || lastnum == '÷' || lastnum == '.') {
                        return;
                    }
                    mEquation.append('x');
                } else {
                    mEquation.append('x');
                }
                setNum();
                break;
            case R.id.num_tv_div://除法
                if (mYusuanType == 0) {
                    if (mEquation.length() == 0) {
                        return;
                    }
                    // 判断字符串最后一位是否有运算符,有则不添加
                    char lastnum = mEquation.charAt(mEquation.length() - 1);
                    if (lastnum == '+' || lastnum == '-' || lastnum == 'x' || lastnum == '÷' || lastnum == '.') {
                        return;
                    }
                    mEquation.append('÷');
                } else {
                    mEquation.append('÷');
                }
                setNum();
                break;
            case R.id.num_tv_clear: //清层
                // setNum then also resets mode 1 to 0.
                mEquation.setLength(0);
                setNum();
                break;
            // When the character before the last is a point, both are removed so no dangling point
            // is left, e.g. "12.5" becomes "12". Otherwise one character is removed, and empty
            // text is left unchanged.
            case R.id.num_tv_back://回退
                // 判断是否删除小数点
                if (mEquation.toString().length() > 2 && mEquation.toString().charAt(mEquation.toString().length() - 2) == '.') {
                    mEquation.delete(mEquation.toString().length() - 2, mEquation.toString().length());
                } else
                if (mEquation.length() > 0) {
                    mEquation.deleteCharAt(mEquation.toString().length() - 1);
                }
                setNum();
                break;
            case R.id.num_tv_point: //点
                if (mEquation.length() == 0) {
                    break;
                }
                String number = spliteEquation().get(spliteEquation().size() - 1);
                // 拿到当前操作数存在小数点就不添加
                if (number.contains(".")) {
                    break;
                }
                //当前操作数为空时不添加小数点
                if (number.length() == 0) {
                    break;
                }
                mEquation.append('.');
                setNum();
                break;
            case R.id.num_tv_ok://确认
                // In mode 0, isYunsuan2 first trims one trailing operator or point, so "12." is
                // submitted as "12" and "5+" as "5"; only text that still contains an operator is
                // evaluated.
                if (mYusuanType == 0) {
                    if (!isYunsuan2()) {
                        setResult(mEquation.toString());
                    } else {
                        // changSign rewrites 'x' and '÷' to '*' and '/' before evaluation, e.g.
                        // "6x2÷3" becomes "6*2/3".
                        String result = ReportUtil.computeString(changSign());
                        result = Utils.formatMoney(result);
                        // A result of "∞" or an empty string counts as a failed evaluation: the
                        // text is cleared and the mode stays 0. Otherwise the result replaces the
                        // text, and mode 1 makes the next OK submit it and the next digit start
                        // over.
                        if (result.equals("∞") || result.equals("")) {
                            Toast.makeText(mContext, "算式错误，请重新输入", Toast.LENGTH_SHORT).show();
                            mEquation.setLength(0);
                            mYusuanType = 0;
                        } else {
                            mEquation.setLength(0);
                            mEquation.append(result);
                            mYusuanType = 1;
                        }
                        // Evaluation always restores the confirm icon and reports the new text,
                        // including the empty text after an error.
                        mIv_ok.setImageResource(R.drawable.jizhang_sure);
                        calculatorClickListener.onCalculatorClick(mEquation.toString());
                    }
                } else {
                    // In mode 1 the text is the last result, and it is submitted as is.
                    setResult(mEquation.toString());
                }
                break;
            case R.id.num_fl_inorout:
                // Only forwards the tap; this view does not change the in/out icon itself here.
                calculatorClickListener.onInOutImageClick();
                break;
        }
    }

    /** 设置输入的数字 **/
    private void setNum() {
        // The listener is not called in this branch, so the caller keeps the previous text.
        if (mEquation.length() >= 30) {
            Toast.makeText(mContext, "输入算式太长了亲，算不过来啊...", Toast.LENGTH_SHORT).show();
            //超过30个字符后。最后一个删掉,所以用户实际可输入的是29个字符
            mEquation.deleteCharAt(mEquation.length() - 1);
        } else {
            // Any edit after a result leaves mode 1, so the next OK evaluates or submits the
            // edited text.
            if (mYusuanType == 1) {
                mYusuanType = 0;
            }
            // 只有带运算的才需要显示=
            if (mYusuanType == 0 && mEquation.length() != 0 && spliteEquation().size() != 1) {
                // spliteEquation returns more than one piece whenever the text holds an operator,
                // e.g. "5+" gives two, so jizhang_dy shows; a plain number shows jizhang_sure.
                mIv_ok.setImageResource(R.drawable.jizhang_dy);
            } else {
                mIv_ok.setImageResource(R.drawable.jizhang_sure);
            }
            calculatorClickListener.onCalculatorClick(mEquation.toString());
        }

    }

    /** 完成按键，结果呈现。 **/
    private void setResult(String result) {
        calculatorClickListener.calculatorResult(result);
    }

    /** 如果用户输入完数字，按=号之前是含有运算符号的 **/
    private boolean isYunsuan2() {
        // Has a side effect: it removes at most one trailing operator or point from mEquation
        // before counting operators, and returns true when at least one remains, e.g. "5+3x"
        // becomes "5+3" and returns true.
        boolean result = false;// 是否含有符号
        if (mEquation == null) {
            return result;
        }
        if (mEquation.length() == 0) {
            return result;
        }
        // 删除末尾的运算符或小数点,再判断是否需要进行计算
        char lastnum = mEquation.charAt(mEquation.length() - 1);
        if (lastnum == '+' || lastnum == '-' || lastnum == 'x' || lastnum == '÷' || lastnum == '.') {
            mEquation.deleteCharAt(mEquation.length() - 1);
        }

        int signcount = 0;// 计算运算符号个数
        String mEquationstr = mEquation.toString();
        // 字符串为空不用判断
        if (mEquationstr.length() == 0 || mEquationstr == null) {
            return result;
        } else {
            for (int i = 0; i < mEquation.length(); i++) {
                char mchar = mEquationstr.charAt(i);
                if (mchar == '+' || mchar == '-' || mchar == 'x' || mchar == '÷') {
                    signcount++;
                }
            }
        }
        if (signcount > 0) {
            result = true;
        }

        return result;
    }

    /** 改变符号,提供给计算使用 **/
    private String changSign() {
        // Rewrites mEquation in place as well as returning it, so after this call the text holds
        // '*' and '/'; the OK branch then overwrites it with the result or clears it.
        String mEquationstr = mEquation.toString();
        mEquation.setLength(0);
        for (int i = 0; i < mEquationstr.length(); i++) {
            char mchar = mEquationstr.charAt(i);
            if (mchar == 'x') {
                mEquation.append('*');
            } else if (mchar == '÷') {
                mEquation.append('/');
            } else {
                mEquation.append(mchar);
            }
        }
        return mEquation.toString();
    }

    //显示是收入还是支出
    public void setImage() {
        // Reads the shared MeApplication.CURRECT_INPUT_TYPE: 0 shows jizhang_zhichu, and any other
        // value shows jizhang_shouru.
        if (MeApplication.CURRECT_INPUT_TYPE == 0) {
            mIv_inorout.setImageResource(R.drawable.jizhang_zhichu);
        } else {
            mIv_inorout.setImageResource(R.drawable.jizhang_shouru);
        }
    }

    /**
     * onInOutImageClick fires on the in/out key. onCalculatorClick fires after each accepted edit
     * and after each evaluation, with the current text. calculatorResult receives the final text
     * on OK when no evaluation runs.
     */
    public interface OnCalculatorClickListener {
        public void onInOutImageClick();

        public void onCalculatorClick(String equation);

        public void calculatorResult(String result);

    }
}
