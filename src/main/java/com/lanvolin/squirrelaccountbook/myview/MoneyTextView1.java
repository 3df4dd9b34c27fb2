/*
 * Row of two TextViews that shows an amount with the integer part and the decimals in separate
 * views, so each can have its own size and color. Every constructor inflates view_moneytext, reads
 * the MoneyTextView attributes over defaults of 18 and 16 pixels and color_1, and applies them
 * through initDate. setTextMoney splits the text across the two views and cuts long amounts.
 */
package com.lanvolin.squirrelaccountbook.myview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;

/**
 * 显示money的自定义容器,主要作用就是调整文本大小
 */

public class MoneyTextView1 extends LinearLayout{

    /**
     * Sizes in pixels and colors, read once at construction; the public setters change the views
     * directly and do not update these fields.
     */
    private float mMainSize;
    private float mOtherSize;
    private int mMainColor;
    private int mOtherColor;
    private TextView mTv_main;
    private TextView mTv_other;

    public MoneyTextView1(Context context) {
        super(context);
        initView(context,null);
        initDate();
    }

    public MoneyTextView1(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context,attrs);
        initDate();
    }

    public MoneyTextView1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context,attrs);
        initDate();
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_moneytext,this,true);
        mTv_main= findViewById(R.id.moneytext_tv_main);
        mTv_other= findViewById(R.id.moneytext_tv_other);

        // Defaults are set before the attributes are read, so a view created in code or without
        // XML attributes still gets 18 and 16 pixel text in color_1.
        mMainSize=18;
        mOtherSize=16;
        mMainColor=context.getResources().getColor(R.color.color_1);
        mOtherColor=mMainColor;
        if(attrs!=null){
            // Reads the MoneyTextView styleable too: indices 0 to 3 are main size, other size,
            // main color, other color, and absent attributes keep the defaults set above.
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MoneyTextView, 0, 0);
            int count=a.getIndexCount();
            for(int i=0;i<count;i++){
                int index=a.getIndex(i);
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
            a.recycle();
        }
    }

    private void initDate(){
        mTv_main.setTextColor(mMainColor);
        mTv_other.setTextColor(mOtherColor);
        // COMPLEX_UNIT_PX is used because getDimension already returned pixels, which plain
        // setTextSize would treat as sp.
        mTv_main.setTextSize(TypedValue.COMPLEX_UNIT_PX, mMainSize);
        mTv_other.setTextSize(TypedValue.COMPLEX_UNIT_PX, mOtherSize);
    }
    public void setTextMoney(CharSequence text) {
        setTextViewMoney(text);
    }
    /**
     * The decimal part takes mainColor when otherColor is 0, and otherColor otherwise.
     */
    public void setTextColor(int mainColor, int otherColor) {
        mTv_main.setTextColor(mainColor);
        if(otherColor==0){
            mTv_other.setTextColor(mainColor);
        }else {
            mTv_other.setTextColor(otherColor);
        }
    }
    /**
     * setTextSize(float) uses sp units, unlike the pixel sizes applied at construction.
     */
    public void setMainTextSize(float mainSize) {
        mTv_main.setTextSize(mainSize);
    }
    public void setOtherTextSize(float otherSize){
        mTv_other.setTextSize(otherSize);
    }
    //设置两种大小
    private void setTextViewMoney(CharSequence text) {
        // Null is ignored; the no-budget label sets the main part and empties the other part.
        if(text!=null){
            if(text.equals("未设置预算")){
                mTv_main.setText(text);
                mTv_other.setText("");
            }else {
                // Text without a dot gets .00 appended. Under 8 characters, the part up to and
                // including the dot goes to the main view and the rest goes to the other view, so
                // "30" becomes "30.00" and shows "30." and "00". From 8 characters on, the first 8
                // characters plus "..." go to the main view and the other view is emptied, so
                // "1234567.00" shows "1234567....".
                String momey =""+text;
                StringBuilder temp=new StringBuilder();
                if(!momey.contains(".")){
                    momey=momey+".00";
                }
                if(momey.length()<8){
                    // The first loop stops at the dot and leaves only the decimals in momey. temp
                    // is emptied so the second loop rebuilds just those decimals, writing the
                    // growing text at each step so that the last write holds the full decimal
                    // part.
                    for(int i=0;i<momey.length();i++){
                        char ch=momey.charAt(i);
                        temp.append(ch);
                        if(ch=='.'){
                            mTv_main.setText(temp.toString());
                            temp.delete(0, temp.length());
                            momey=momey.substring(i+1,momey.length());
                            mTv_other.setText("");
                            break;
                        }
                    }
                    for(int i=0;i<momey.length();i++){
                        char ch=momey.charAt(i);
                        temp.append(ch);
                        mTv_other.setText(temp.toString());
                    }
                }else {
                    mTv_main.setText(momey.substring(0,8)+"...");
                    mTv_other.setText("");
                }

            }
        }
    }

}
