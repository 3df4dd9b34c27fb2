/*
 * Keypad view for entering an amount or an arithmetic expression: each key click edits the text
 * buffer mEquation, and setNum reports the new text through onCalculatorClick and swaps the ok
 * icon depending on whether an operator is present. The ok key works in two steps driven by
 * mYusuanType. With an operator present, ok rewrites x and ÷ to * and /, evaluates with
 * ReportUtil.computeString, formats with Utils.formatMoney and puts the result back in the buffer
 * with mode 1. A plain number, or that result on the next press, is range-checked and passed to
 * calculatorResult. Child views are looked up in onFinishInflate, and a listener must be set
 * before any key is pressed because both callbacks are invoked without a null check.
 */
package com.lanvolin.squirrelaccountbook.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.utils.ReportUtil;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 该计算器用于输入算式，调用计算器算法获取算式结果
 */
public class CalculatorViewPuls extends LinearLayout implements View.OnClickListener {

    private ImageView mIv_ok;
    private Context mContext;
    /**
     * Expression text as shown to the user; operators are stored as '+', '-', 'x' and '÷', and
     * every key edits this one buffer.
     */
    private StringBuffer mEquation;
    // 0：输入算式中；1：刚得出运算结果
    private int mYusuanType = 0;

    private TextView mTv_0, mTv_1, mTv_2, mTv_3, mTv_4, mTv_5, mTv_6, mTv_7, mTv_8, mTv_9, mTv_add, mTv_sub, mTv_mul, mTv_div, mTv_point;
    private FrameLayout mFl_clear, mFl_back, mFl_ok;
    /**
     * Container that setIWantLayout fills with a caller-supplied view; it gets no click listener
     * here.
     */
    private FrameLayout mFl_iwant;

    /**
     * Receives every change of the expression text and, after a confirmed ok press, the final
     * amount string.
     */
    public interface OnCalculatorClickListener {
        void onCalculatorClick(String equation);//算式变化时回调当前算式

        void calculatorResult(String result);//按完确认键用运算式回调结果
    }

    private OnCalculatorClickListener calculatorClickListener;

    /**
     * Both constructors only create the buffer; the child view fields stay null until
     * onFinishInflate runs.
     */
    public CalculatorViewPuls(Context context) {
        super(context);
        mContext = context;
        mEquation = new StringBuffer();
    }

    public CalculatorViewPuls(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mEquation = new StringBuffer();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Views are bound here rather than in the constructors because the children exist only
        // once inflation has finished; an id missing from the layout leaves a null that fails at
        // the setOnClickListener calls below.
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
        mFl_iwant = (FrameLayout) findViewById(R.id.num_fl_iwantfl);
        mIv_ok = (ImageView) findViewById(R.id.num_iv_ok);

        // Every key shares this view's onClick, which dispatches on the view id; mFl_iwant and
        // mIv_ok get no listener.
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
        mFl_back.setOnClickListener(this);
        mFl_clear.setOnClickListener(this);
        mTv_point.setOnClickListener(this);
        mFl_ok.setOnClickListener(this);
    }


    /**
     * 设置计算器返回点击事件监听
     *
     * @param onCalculatorClickListener
     */
    public void setOnCalculatorClickListener(OnCalculatorClickListener onCalculatorClickListener) {
        this.calculatorClickListener = onCalculatorClickListener;
    }

    /**
     * 初始化LayoutParams的宽度和高度
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // The caller's params object is overwritten in place: full width, and a height of 36% of
        // Utils.getScannerHeight truncated to int, so 1920 gives 691.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = (int) (Utils.getScannerHeight(mContext) * 0.36);
        super.setLayoutParams(params);
    }

    /**
     * 初始化时清空原有公式
     */
    public void init() {
        // Only the text is cleared; mYusuanType and the ok icon keep their state and no callback
        // fires.
        mEquation.setLength(0);
    }

    /**
     * 设置原有公式字符串
     */
    public void setEquation(String string) {
        // mYusuanType is not reset here and no callback fires, so the listener is not told about
        // the loaded text.
        mEquation.setLength(0);//清空原有公式
        mEquation.append(string);//重新装载原有公式
    }

    /**
     * 设置我想要Fragmnet的FrameLayout
     *
     * @param view
     */
    public void setIWantLayout(View view) {
        // mFl_iwant is bound in onFinishInflate, so this must be called after inflation; each call
        // adds another child rather than replacing the existing one.
        mFl_iwant.addView(view);
    }

    /**
     * 按运算符分割公式
     *
     * @return
     */
    private List<String> spliteEquation() {
        // Splits on the four operator characters and keeps empty pieces: "12+3.5x" gives ["12",
        // "3.5", ""], and an empty buffer gives [""]. The list therefore always has at least one
        // element, its size is the operator count plus one, and its last element is the operand
        // being typed.
        List<String> list = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mEquation.length(); i++) {
            char c = mEquation.charAt(i);
            if (c == '+' || c == '-' || c == 'x' || c == '÷') {
                list.add(sb.toString());
                sb.setLength(0);
                continue;
            }
            sb.append(c);
        }
        list.add(sb.toString());
        return list;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.num_tv_add://加号
                // While typing, an operator is refused on an empty buffer or right after another
                // operator or a point, so "5+" cannot become "5++" and "5." cannot become "5.+".
                // Right after a result, the operator is appended to that result so the calculation
                // continues from it; the other three operator keys follow the same rule.
                if (mYusuanType == 0) {
                    if (mEquation.length() == 0) {
                        return;
                    }
                    char lastAdd = mEquation.charAt(mEquation.length() - 1);
                    if (lastAdd == '+' || lastAdd == '-' || lastAdd == 'x' || lastAdd == '÷' || lastAdd == '.') {
                        return;
                    }
                    mEquation.append('+');
                } else {
                    mEquation.append('+');
                }
                setNum();
                break;
            case R.id.num_tv_sub://减号
                if (mYusuanType == 0) {
                    if (mEquation.length() == 0) {
                        return;
                    }
                    char lastSub = mEquation.charAt(mEquation.length() - 1);
                    if (lastSub == '+' || lastSub == '-' || lastSub == 'x' || lastSub == '÷' || lastSub == '.') {
                        return;
                    }
                    mEquation.append('-');
                } else {
                    mEquation.append('-');
                }
                setNum();
                break;
            case R.id.num_tv_mul://乘号
                if (mYusuanType == 0) {
                    if (mEquation.length() == 0) {
                        return;
                    }
                    char lastMul = mEquation.charAt(mEquation.length() - 1);
                    if (lastMul == '+' || lastMul == '-' || lastMul == 'x' || lastMul == '÷' || lastMul == '.') {
                        return;
                    }
                    mEquation.append('x');
                } else {
                    mEquation.append('x');
                }
                setNum();
                break;
            case R.id.num_tv_div://除号
                if (mYusuanType == 0) {
                    if (mEquation.length() == 0) {
                        return;
                    }
                    char lastDiv = mEquation.charAt(mEquation.length() - 1);
                    if (lastDiv == '+' || lastDiv == '-' || lastDiv == 'x' || lastDiv == '÷' || lastDiv == '.') {
                        return;
                    }
                    mEquation.append('÷');
                } else {
                    mEquation.append('÷');
                }
                setNum();
                break;
            case R.id.num_tv_7://数字7
                if (mYusuanType == 0) {
                    // append(int) adds the digit as text. After a result (mode 1), a digit starts
                    // a new expression instead of extending the result.
                    mEquation.append(7);
                } else {
                    mEquation.setLength(0);
                    mEquation.append(7);
                }
                setNum();
                break;
            case R.id.num_tv_8://数字8
                if (mYusuanType == 0) {
                    mEquation.append(8);
                } else {
                    mEquation.setLength(0);
                    mEquation.append(8);
                }
                setNum();
                break;
            case R.id.num_tv_9://数字9
                if (mYusuanType == 0) {
                    mEquation.append(9);
                } else {
                    mEquation.setLength(0);
                    mEquation.append(9);
                }
                setNum();
                break;
            case R.id.num_tv_4://数字4
                if (mYusuanType == 0) {
                    mEquation.append(4);
                } else {
                    mEquation.setLength(0);
                    mEquation.append(4);
                }
                setNum();
                break;
            case R.id.num_tv_5://数字5
                if (mYusuanType == 0) {
                    mEquation.append(5);
                } else {
                    mEquation.setLength(0);
                    mEquation.append(5);
                }
                setNum();
                break;
            case R.id.num_tv_6://数字6
                if (mYusuanType == 0) {
                    mEquation.append(6);
                } else {
                    mEquation.setLength(0);
                    mEquation.append(6);
                }
                setNum();
                break;
            case R.id.num_tv_1://数字1
                if (mYusuanType == 0) {
                    mEquation.append(1);
                } else {
                    mEquation.setLength(0);
                    mEquation.append(1);
                }
                setNum();
                break;
            case R.id.num_tv_2://数字2
                if (mYusuanType == 0) {
                    mEquation.append(2);
                } else {
                    mEquation.setLength(0);
                    mEquation.append(2);
                }
                setNum();
                break;
            case R.id.num_tv_3://数字3
                if (mYusuanType == 0) {
                    mEquation.append(3);
                } else {
                    mEquation.setLength(0);
                    mEquation.append(3);
                }
                setNum();
                break;
            case R.id.num_tv_0://数字0
                if (mYusuanType == 0) {
                    // Blocks a second leading zero in the current operand: with "5+0" the last
                    // piece is "0" and the key is ignored, while "5+10" or "5+" accept it. The
                    // loop visits only the last list element.
                    List<String> ds = spliteEquation();
                    for (String d : ds.subList(ds.size() - 1, ds.size())) {
                        if (d.length() == 1 && d.equals("0")) {
                            return;
                        }
                    }
                    mEquation.append(0);
                } else {
                    // After a result, 0 starts a new expression without the leading-zero check.
                    mEquation.setLength(0);
                    mEquation.append(0);
                }
                setNum();
                break;
            case R.id.num_tv_point://小数点
                // The point is refused on an empty buffer, when the current operand already has
                // one ("1.5" stays as it is), or when the buffer ends in an operator ("3+" gives
                // an empty last piece). It does not look at mYusuanType, so right after a result
                // it is appended to that result.
                if (mEquation.length() == 0) {
                    return;
                }
                List<String> ls = spliteEquation();
                String s = ls.get(ls.size() - 1);
                if (s.contains(".") || s.length() == 0) {
                    return;
                }
                mEquation.append('.');
                setNum();
                break;
            case R.id.num_tv_clear://清空
                // Clearing still goes through setNum, so the listener receives the empty text and
                // the icon resets.
                mEquation.setLength(0);
                setNum();
                break;
            case R.id.num_tv_back://回退
                // When the second-to-last character is a point, the point and the digit after it
                // are removed together, so "12.5" becomes "12" rather than "12.". Otherwise one
                // character is removed, and an empty buffer is left alone.
                if (mEquation.toString().length() > 2 && mEquation.toString().charAt(mEquation.toString().length() - 2) == '.') {
                    mEquation.delete(mEquation.toString().length() - 2, mEquation.toString().length());
                } else if (mEquation.length() > 0) {
                    mEquation.deleteCharAt(mEquation.toString().length() - 1);
                }
                setNum();
                break;
            case R.id.num_tv_ok://确认

                // In mode 0, text with an operator is computed and shown, and a second ok press is
                // needed to confirm it. isYunsuan2 also removes one trailing operator or point
                // from mEquation before counting.
                if (mYusuanType == 0 && isYunsuan2()) {
                    //如果判定为true则进行运算
                    // 为算式修改符号
                    String fm = changSign();
                    // A result of "∞" or an empty string is treated as an invalid expression: the
                    // buffer is cleared and typing restarts in mode 0. Otherwise the formatted
                    // result replaces the expression and waits for a second ok press.
                    String result = ReportUtil.computeString(fm);
                    result = Utils.formatMoney(result);
                    if (result.equals("∞") || result.equals("")) {
                        Toast.makeText(mContext, "算式错误，请重新输入", Toast.LENGTH_SHORT).show();
                        mEquation.setLength(0);
                        mYusuanType = 0;
                    } else {
                        mEquation.setLength(0);
                        mEquation.append(result);
                        // 标记为已得出运算结果
                        mYusuanType = 1;
                    }
                    // In both outcomes the icon returns to the confirm image and the listener
                    // receives the new text, which is empty after an error.
                    mIv_ok.setImageResource(R.drawable.jizhang_sure);
                    calculatorClickListener.onCalculatorClick(mEquation.toString());
                } else {
                    // A plain number, or a result on the second press, is accepted only from 0 to
                    // 99999999. Anything else shows a toast and keeps the value.
                    if (mEquation.length() == 0) {
                        Toast.makeText(mContext, "输入金额啊亲...", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (Double.parseDouble(mEquation.toString()) < 0) {
                        Toast.makeText(mContext, "不能输入负数金额啊亲...", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (Double.parseDouble(mEquation.toString()) > 99999999) {
                        Toast.makeText(mContext, "输入金额太大了亲...", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        // Only this path reports through calculatorResult; mYusuanType is left as
                        // it was.
                        setResult(mEquation.toString());
                    }
                }
                break;
        }
    }

    /**
     * 刷新确认按钮图标并回调当前算式
     */
    private void setNum() {
        // Caps the expression at 29 characters: the key that made it 30 is undone, with no
        // callback and no mode change. Any accepted edit sets the mode back to 0, so a result
        // stays in mode 1 only until the next key.
        if (mEquation.length() >= 30) {
            Toast.makeText(mContext, "输入算式太长了亲，算不过来啊...", Toast.LENGTH_SHORT).show();
            mEquation.deleteCharAt(mEquation.length() - 1);
        } else {
            if (mYusuanType == 1) {
                mYusuanType = 0;
            }
            // More than one split piece means an operator is present, so the next ok press will
            // compute rather than confirm, and the icon shows that.
            if (mYusuanType == 0 && mEquation.length() != 0 && spliteEquation().size() != 1) {
                mIv_ok.setImageResource(R.drawable.jizhang_dy);
            } else {
                mIv_ok.setImageResource(R.drawable.jizhang_sure);
            }
            calculatorClickListener.onCalculatorClick(mEquation.toString());
        }
    }

    /**
     * 回调算式结果
     *
     * @param result
     */
    private void setResult(String result) {
        // Called only from the ok branch, after the empty, negative and upper-limit checks have
        // passed.
        calculatorClickListener.calculatorResult(result);
    }


    /**
     * 判定算式里有没有运算符号
     *
     * @return
     */
    private boolean isYunsuan2() {
        boolean isYunsuan = false;
        int count = 0;
        // 如果算式表达式最后面是个运算符号或点，则直接去掉
        if (mEquation == null || mEquation.length() == 0) {
            return false;
        }
        // Side effect: one trailing operator or point is removed from mEquation before counting,
        // even when the method then returns false. "12+3-" becomes "12+3" (true) and "12." becomes
        // "12" (false); only one character is ever trimmed.
        char c = mEquation.charAt(mEquation.length() - 1);
        if (c == '+' || c == '-' || c == 'x' || c == '÷' || c == '.') {
            mEquation.deleteCharAt(mEquation.length() - 1);
        }

        String biaodashi = mEquation.toString();

        if (biaodashi.length() == 0 || biaodashi == null) {
            return false;
        }

        // An operator anywhere counts, including a leading minus from a negative result, so "-5"
        // is sent to the evaluator rather than confirmed directly.
        for (int i = 0; i < mEquation.length(); i++) {
            char ch = biaodashi.charAt(i);
            if (ch == '+' || ch == '-' || ch == 'x' || ch == '÷') {
                count += 1;
            }
        }

        if (count > 0) {
            isYunsuan = true;
        } else if (count == 0) {
            isYunsuan = false;
        }

        return isYunsuan;
    }


    private String changSign() {
        // Rewrites the buffer in place with * and / for the evaluator, so "6x2÷3" becomes "6*2/3",
        // and returns that text; the ok branch replaces the buffer right afterwards.
        String t = mEquation.toString();
        mEquation.setLength(0);
        for (int i = 0; i < t.length(); i++) {
            char c = t.charAt(i);
            if (c == 'x') {
                mEquation.append('*');
                continue;
            }
            if (c == '÷') {
                mEquation.append('/');
                continue;
            }
            mEquation.append(c);
        }
        return mEquation.toString();
    }
}
