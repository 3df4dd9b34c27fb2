/*
 * Picks the home screen's budget balance text, face icon and ring value for the current book held
 * in MeApplication.CURRECT_BOOK. The constructor fills four icon lists, one per budget state, then
 * calls initLinText at once, so the current book must be set before construction. initLinText
 * reads the book's budget and budget period and takes the sum AccountDbManger returns for that
 * period relative to the stored Calendar. It then pushes the results into the given MoneyTextView,
 * ImageView and CircleRingView, and it can be called again to refresh them.
 */
package com.lanvolin.squirrelaccountbook.manager;

import android.content.Context;
import android.widget.ImageView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.db.AccountDbManger;
import com.lanvolin.squirrelaccountbook.myview.CircleRingView;
import com.lanvolin.squirrelaccountbook.myview.MoneyTextView;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;

public class HomeTextManager {
    private Context mContext;
    private ImageView mIcon;
    private CircleRingView mCircleRingView;
    private MoneyTextView mMoney;
    private Calendar mCalendar;

    /**
     * Each of the four lists holds ten drawable ids indexed by the book's model type, 0 to 9, and
     * index 0 and index 9 hold the same drawable; a model type outside 0..9 makes get throw
     * IndexOutOfBoundsException.
     */
    private ArrayList<Integer> chongzuList=new ArrayList<Integer>();
    private ArrayList<Integer> chaochuList=new ArrayList<Integer>();
    private ArrayList<Integer> yibanList=new ArrayList<Integer>();
    private ArrayList<Integer> shezhiList=new ArrayList<Integer>();

    private OnTextClick onTextClick;


    public HomeTextManager(Context context, ImageView mIcon, MoneyTextView mMoney, CircleRingView mCircleRingView, Calendar mCalendar) {
        mContext = context;
        this.mIcon = mIcon;
        this.mMoney = mMoney;
        this.mCalendar = mCalendar;
        this.mCircleRingView = mCircleRingView;
        chongzuList.add(0,R.drawable.songshu_chongzu);
        chongzuList.add(1,R.drawable.xueyuan_chongzu);
        chongzuList.add(2,R.drawable.chuchai_chongzu);
        chongzuList.add(3,R.drawable.zhuangxiu_chongzu);
        chongzuList.add(4,R.drawable.haizi_chongzu);
        chongzuList.add(5,R.drawable.lvxing_chongzu);
        chongzuList.add(6,R.drawable.jiaotong_chongzu);
        chongzuList.add(7,R.drawable.licai_chongzu);
        chongzuList.add(8,R.drawable.yiliao_chongzu);
        chongzuList.add(9,R.drawable.songshu_chongzu);

        chaochuList.add(0,R.drawable.songshu_chaochu);
        chaochuList.add(1,R.drawable.xueyuan_chaochu);
        chaochuList.add(2,R.drawable.chuchai_chaochu);
        chaochuList.add(3,R.drawable.zhuangxiu_chaochu);
        chaochuList.add(4,R.drawable.haizi_chaochu);
        chaochuList.add(5,R.drawable.lvxing_chaochu);
        chaochuList.add(6,R.drawable.jiaotong_chaochu);
        chaochuList.add(7,R.drawable.licai_chaochu);
        chaochuList.add(8,R.drawable.yiliao_chaochu);
        chaochuList.add(9,R.drawable.songshu_chaochu);

        yibanList.add(0,R.drawable.songshu_yiban);
        yibanList.add(1,R.drawable.xueyuan_yiban);
        yibanList.add(2,R.drawable.chuchai_yiban);
        yibanList.add(3,R.drawable.zhuangxiu_yiban);
        yibanList.add(4,R.drawable.haizi_yiban);
        yibanList.add(5,R.drawable.lvxing_yiban);
        yibanList.add(6,R.drawable.jiaotong_yiban);
        yibanList.add(7,R.drawable.licai_yiban);
        yibanList.add(8,R.drawable.yiliao_yiban);
        yibanList.add(9,R.drawable.songshu_yiban);

        shezhiList.add(0,R.drawable.songshu_shezhi);
        shezhiList.add(1,R.drawable.xueyuan_shezhi);
        shezhiList.add(2,R.drawable.chuchai_shezhi);
        shezhiList.add(3,R.drawable.zhuangxiu_shezhi);
        shezhiList.add(4,R.drawable.haizi_shezhi);
        shezhiList.add(5,R.drawable.lvxing_shezhi);
        shezhiList.add(6,R.drawable.jiaotong_shezhi);
        shezhiList.add(7,R.drawable.licai_shezhi);
        shezhiList.add(8,R.drawable.yiliao_shezhi);
        shezhiList.add(9,R.drawable.songshu_shezhi);
        initLinText();
    }

    public void setOnTextClickListener(OnTextClick click){
        this.onTextClick=click;
    }

    public void initLinText(){
        int budgettype= MeApplication.CURRECT_BOOK.getBugsetType();
        final double budget=MeApplication.CURRECT_BOOK.getBugset();
        double cast=0;
        // Budget type 0 uses the calendar's month, 1 its quarter, 2 its year and 3 the all-time
        // total; any other value falls back to the month.
        switch (budgettype){
            case 0:
                cast= AccountDbManger.getInstence().getMonthCastSum(mCalendar);
                break;
            case 1:
                cast= AccountDbManger.getInstence().getQuaterCost(mCalendar);
                break;
            case 2:
                cast= AccountDbManger.getInstence().getYearCost(mCalendar);
                break;
            case 3:
                cast= AccountDbManger.getInstence().getTotalCast();
                break;
            default:
                cast= AccountDbManger.getInstence().getMonthCastSum(mCalendar);
                break;
        }
        // A zero budget skips the ratio, which would divide by zero, and shows the fixed not-set
        // text, the shezhi icon and ring value 1, the same value a budget with nothing spent would
        // produce.
        if(budget==0){
            mMoney.setTextMoney("未设置预算");
            mIcon.setImageResource(shezhiList.get(MeApplication.CURRECT_BOOK.getModelType()));
            mCircleRingView.SetInfo(1);
            return;
        }else{
            mMoney.setTextMoney(Utils.formatMoney((budget - cast)+""));//结余额
            // Example: a budget of 1000 with spending 300 gives a balance of 700 and a ratio of
            // 0.7; spending 800 gives 0.2, and spending 1200 gives -0.2.
            double price_ratio=(budget-cast)/budget;//结余额在预算总额中所占比例

        /*头像根据预算总额和结余额所占的比例匹配相应的表情，共分三级*/
            if(price_ratio>=0&&price_ratio<=0.5){
                // A ratio of 0.2 from the example lands here, while 0.7 takes the chongzu branch
                // below.
                mIcon.setImageResource(yibanList.get(MeApplication.CURRECT_BOOK.getModelType()));
            }else if(price_ratio>0.5&&price_ratio<=1){
                mIcon.setImageResource(chongzuList.get(MeApplication.CURRECT_BOOK.getModelType()));
            }else{
                // Reached for a negative ratio, meaning spending above the budget, and also for a
                // ratio above 1 when the period sum is negative.
                mIcon.setImageResource(chaochuList.get(MeApplication.CURRECT_BOOK.getModelType()));
            }
            // The ring gets the raw ratio, so it can be negative when spending exceeds the budget.
            mCircleRingView.SetInfo(price_ratio);


        }

    }

    public interface OnTextClick{
        void onInputClick();
        void onOutputClick();
        void onBudgetClick();
    }
}
