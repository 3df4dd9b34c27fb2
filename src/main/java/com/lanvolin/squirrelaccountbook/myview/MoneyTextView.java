/*
 * TextView that draws an amount with the integer part and the decimal part in separate sizes and
 * colors, using spans on a single text. The attribute constructors read sizes and colors from the
 * MoneyTextView attributes and then restyle the XML text once. setTextColor only stores the
 * colors, so they show on the next setTextMoney call or size change.
 */
package com.lanvolin.squirrelaccountbook.myview;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;

public class MoneyTextView extends TextView{

    /**
     * Sizes read from attributes are pixels and are applied as pixels, while values given to
     * setMainTextSize or setOtherTextSize are applied as dip.
     */
    private float mMainSize;
    private float mOtherSize;
    private int mMainColor;
    private int mOtherColor;
    /**
     * Without attributes, sizes and colors stay zero until the setters run, and the current text
     * is not restyled.
     */
    public MoneyTextView(Context context) {
        super(context);
    }
    public MoneyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context,attrs);
        setTextMoney(getText());
    }
    public MoneyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context,attrs);
        setTextMoney(getText());
    }

    private void initView(Context context,AttributeSet attrs) {
        //初始化自定义属性
        if(attrs!=null){
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                    R.styleable.MoneyTextView, 0, 0);
            int count=a.getIndexCount();
            for(int i=0;i<count;i++){
                int index=a.getIndex(i);
                // getIndex yields positions in the styleable: 0 and 1 are the two sizes, and 2 and
                // 3 are the two colors. Attributes left out of the XML keep their zero field
                // value.
                if(index==0){
                    mMainSize=a.getDimension(index,18);
                }else if(index==1){
                    mOtherSize=a.getDimension(index,16);
                }else if(index==2){
                    mMainColor=a.getColor(index,context.getResources().getColor(R.color.color_1));
                }else if(index==3){
                    mOtherColor=a.getColor(index,context.getResources().getColor(R.color.color_1));
                }
            }
        }
    }
    public void setTextColor(int mainColor, int otherColor) {
        mMainColor = mainColor;
        mOtherColor = otherColor;
    }
    public void setMainTextSize(float mainSize) {
        mMainSize = mainSize;
        setTextViewMoney(getText(),true);
    }
    public void setOtherTextSize(float otherSize){
        mOtherSize = otherSize;
        setTextViewMoney(getText(),true);
    }
    public void setTextMoney(CharSequence text) {
        setTextViewMoney(text,false);
    }
    //设置两种大小
    private void setTextViewMoney(CharSequence text,boolean isDipSize) {
        // Null or empty text leaves the view unchanged. The no-budget label takes the main size
        // and color over its whole length. Any other text gets .00 appended if it has no dot; the
        // part before the first dot then takes the main style, and the dot with the decimals takes
        // the other style. So "12.5" puts "12" in main and ".5" in other, and "30" becomes "30.00"
        // with "30" in main. isDipSize selects dip or pixel units for AbsoluteSizeSpan.
        if(text!=null&&!text.toString().equals("")){
            if(text.toString().equals("未设置预算")){
                SpannableString main=new SpannableString(text);
                main.setSpan(new AbsoluteSizeSpan((int)mMainSize,isDipSize),0,
                        text.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                main.setSpan(new ForegroundColorSpan(mMainColor),0,text
                        .length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                setText(main);
            }else {
                String momey =""+text;
                StringBuilder temp=new StringBuilder();
                if(!momey.contains(".")){
                    momey=momey+".00";
                }
                int index=momey.indexOf('.');
                if(index==-1){
                    return;
                }
                SpannableString main=new SpannableString(momey);
                main.setSpan(new AbsoluteSizeSpan((int)mMainSize,isDipSize),0,
                        index,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                main.setSpan(new ForegroundColorSpan(mMainColor),0,index
                        ,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                main.setSpan(new AbsoluteSizeSpan((int)mOtherSize,isDipSize),
                        index,momey.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                main.setSpan(new ForegroundColorSpan(mOtherColor),index,momey
                        .length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                setText(main);
            }
        }
    }
}
