/*
 * Drives an on-screen calculator keypad: key clicks edit an expression buffer, the display text
 * view mirrors it, and the OK key either evaluates the expression or, once a plain amount is
 * shown, checks it and passes it to the registered callback. Keys are looked up in the hosting
 * Activity, so init must run before any key press. Two flags carry state between keys: one marks
 * that the last OK produced a result, the other whether the current number may still take a
 * decimal point. The OK key's label, "=" or 确认, decides which branch it takes.
 */
package com.lanvolin.squirrelaccountbook.manager;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.OtherAccountInfo;
import com.lanvolin.squirrelaccountbook.utils.ReportUtil;
import com.lanvolin.squirrelaccountbook.utils.Utils;

/**
 * Registered as the click listener for every key and the long-click listener for the clear key, so
 * all input flows through onClick and onLongClick.
 */
public class CalculatorManager implements View.OnClickListener,
		View.OnLongClickListener {
	private TextView mTv_5;
	private TextView mTv_6;
	private TextView mTv_7;
	private TextView mTv_8;
	private TextView mTv_9;
	private TextView mTv_add;
	private TextView mTv_div;
	private TextView mTv_4;
	private TextView mTv_mul;
	private TextView mTv_1;
	private TextView mTv_2;
	private TextView mTv_3;
	private TextView mTv_sub;
	private TextView mTv_0;
	private RadioButton mBtn_in;
	private TextView mBtn_ok;
	private RadioButton mBtn_out;
	private TextView mTv_point;
	private FrameLayout mBtn_clear;

	private TextView mNumber;
	private TextView mMoney;

	private Context mContext;
	/**
	 * Expression as typed, using 'x' and '÷' for multiply and divide; null until init runs.
	 */
	private StringBuffer mEquation;
	private CalculatorCallBack mCallBack;
	/**
	 * Set after OK evaluates a formula; while set, a digit or point starts a new expression
	 * instead of extending the result, while an operator continues from it.
	 */
	private boolean yunsuanok = false;
	/**
	 * Whether the current number may take a point: cleared when a point is typed, restored by an
	 * operator, OK or full clear, and recomputed on backspace.
	 */
	private boolean pointok = true;

	/**
	 * The context must be the Activity holding the keypad layout, since initView casts it and
	 * finds every key there.
	 */
	public CalculatorManager(Context context) {
		this.mContext = context;
	}

	/**
	 * Binds the keys and creates the expression buffer; must run before any key is pressed.
	 */
	public void init(OtherAccountInfo otherAccount) {
		initView();
		initDate();

	}

	private void initView() {
		Activity ac = (Activity) mContext;
		mTv_0 = (TextView) ac.findViewById(R.id.num_tv_0);
		mTv_1 = (TextView) ac.findViewById(R.id.num_tv_1);
		mTv_2 = (TextView) ac.findViewById(R.id.num_tv_2);
		mTv_3 = (TextView) ac.findViewById(R.id.num_tv_3);
		mTv_4 = (TextView) ac.findViewById(R.id.num_tv_4);
		mTv_5 = (TextView) ac.findViewById(R.id.num_tv_5);
		mTv_6 = (TextView) ac.findViewById(R.id.num_tv_6);
		mTv_7 = (TextView) ac.findViewById(R.id.num_tv_7);
		mTv_8 = (TextView) ac.findViewById(R.id.num_tv_8);
		mTv_9 = (TextView) ac.findViewById(R.id.num_tv_9);
		mBtn_in = (RadioButton) ac.findViewById(R.id.num_tv_in);
		mBtn_ok = (TextView) ac.findViewById(R.id.num_tv_ok);

		mTv_add = (TextView) ac.findViewById(R.id.num_tv_add);
		mTv_sub = (TextView) ac.findViewById(R.id.num_tv_sub);
		mTv_mul = (TextView) ac.findViewById(R.id.num_tv_mul);
		mTv_div = (TextView) ac.findViewById(R.id.num_tv_div);

		mBtn_out = (RadioButton) ac.findViewById(R.id.num_tv_out);
		mTv_point = (TextView) ac.findViewById(R.id.num_tv_point);
		mBtn_clear = (FrameLayout) ac.findViewById(R.id.num_tv_clear);

		mNumber = (TextView) ac.findViewById(R.id.input_tv_number);
		mMoney = (TextView) ac.findViewById(R.id.input_tv_money);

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

		mBtn_in.setOnClickListener(this);
		mBtn_ok.setOnClickListener(this);
		mBtn_out.setOnClickListener(this);
		mTv_point.setOnClickListener(this);

		mBtn_clear.setOnClickListener(this);
		mBtn_clear.setOnLongClickListener(this);
	}

	private void initDate() {
		mEquation = new StringBuffer();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.num_tv_0:
			// After a finished calculation a digit replaces the result, e.g. result 18 then key 5
			// gives "5" rather than "185".
			if (isclear('0')) {
				mEquation.setLength(0);
				mEquation.append(0);
			} else
				mEquation.append(0);
			yunsuanok = false;
			setNum();
			break;
		case R.id.num_tv_1:
			if (isclear('1')) {
				mEquation.setLength(0);
				mEquation.append(1);
			} else
				mEquation.append(1);
			yunsuanok = false;
			setNum();
			break;
		case R.id.num_tv_2:
			if (isclear('2')) {
				mEquation.setLength(0);
				mEquation.append(2);
			} else
				mEquation.append(2);
			yunsuanok = false;
			setNum();
			break;
		case R.id.num_tv_3:
			if (isclear('3')) {
				mEquation.setLength(0);
				mEquation.append(3);
			} else
				mEquation.append(3);
			yunsuanok = false;
			setNum();
			break;
		case R.id.num_tv_4:
			if (isclear('4')) {
				mEquation.setLength(0);
				mEquation.append(4);
			} else
				mEquation.append(4);
			yunsuanok = false;
			setNum();
			break;
		case R.id.num_tv_5:
			if (isclear('5')) {
				mEquation.setLength(0);
				mEquation.append(5);
			} else
				mEquation.append(5);
			yunsuanok = false;
			setNum();
			break;
		case R.id.num_tv_6:
			if (isclear('6')) {
				mEquation.setLength(0);
				mEquation.append(6);
			} else
				mEquation.append(6);
			yunsuanok = false;
			setNum();
			break;
		case R.id.num_tv_7:
			if (isclear('7')) {
				mEquation.setLength(0);
				mEquation.append(7);
			} else
				mEquation.append(7);
			yunsuanok = false;
			setNum();
			break;
		case R.id.num_tv_8:
			if (isclear('8')) {
				mEquation.setLength(0);
				mEquation.append(8);
			} else
				mEquation.append(8);
			yunsuanok = false;
			setNum();
			break;
		case R.id.num_tv_9:
			if (isclear('9')) {
				mEquation.setLength(0);
				mEquation.append(9);
			} else
				mEquation.append(9);
			yunsuanok = false;
			setNum();
			break;
		case R.id.num_tv_add:
			// Refused when the expression already ends in an operator or point, so "3+" then x
			// stays "3+"; on an empty buffer canInputSign first copies the displayed number in, so
			// an operator continues from the last result.
			if (canInputSign()) {
				if (isclear('+')) {
					mEquation.setLength(0);
					mEquation.append("+");
				} else
					mEquation.append("+");
				yunsuanok = false;
				// An operator starts a new number, which may take its own point.
				pointok = true;
			}
			setNum();
			break;
		case R.id.num_tv_sub:
			if (canInputSign()) {
				if (isclear('-')) {
					mEquation.setLength(0);
					mEquation.append("-");
				} else
					mEquation.append("-");
				yunsuanok = false;
				pointok = true;
			}
			setNum();
			break;
		case R.id.num_tv_mul:
			if (canInputSign()) {
				if (isclear('x')) {
					mEquation.setLength(0);
					mEquation.append("x");
				} else
					mEquation.append("x");
				yunsuanok = false;
				pointok = true;
			}
			setNum();
			break;
		case R.id.num_tv_div:
			if (canInputSign()) {
				if (isclear('÷')) {
					mEquation.setLength(0);
					mEquation.append("÷");
				} else
					mEquation.append("÷");
				yunsuanok = false;
				pointok = true;
			}
			setNum();
			break;
		case R.id.num_tv_in:
			// Writes 1 for this key and 0 for the other into application-wide static state; the
			// expression is untouched.
			MeApplication.CURRECT_INPUT_TYPE = 1;
			break;
		case R.id.num_tv_out:
			MeApplication.CURRECT_INPUT_TYPE = 0;
			break;
		case R.id.num_tv_point:
			// One point per number; with an empty buffer and an empty display canInputSign
			// refuses, so the key does nothing.
			if (pointok && canInputSign()) {
				if (isclear('.')) {
					mEquation.setLength(0);
					// A point right after a result starts "0." so the text stays a valid number.
					mEquation.append("0.");
				} else
					mEquation.append(".");
				yunsuanok = false;
				pointok = false;
			}
			setNum();
			break;
		case R.id.num_tv_clear:
			// Backspace; with nothing left it only resets the OK label.
			if (mEquation.length() == 0) {
				mBtn_ok.setText("确认");
			} else {
				mEquation.deleteCharAt(mEquation.toString().length() - 1);
				// The regex matches when a point is followed only by digits up to the end, meaning
				// the last number already has a point: "1.5" gives false, "1.5+2" gives true.
				pointok = !mEquation.toString().matches(".*\\.[0-9]*");
				setNum();
				if (mEquation.length() == 0) {
					mBtn_ok.setText("确认");
				}
			}
			break;
		case R.id.num_tv_ok:
			// The label becomes "=" once an operator is typed, and returns to 确认 after evaluating
			// or emptying the expression.
			if (mBtn_ok.getText().toString().equals("=")) {
				// 如果是算式，先计算结果
				if (isYunsuan2()) {
					// changSign rewrites the buffer into '*' and '/' form before ReportUtil
					// evaluates it.
					String result = ReportUtil.computeString(changSign());
					pointok = true;
					// A result of "∞" or the empty string counts as an invalid formula; the buffer
					// and display are cleared, so the buffer copied from the display below is
					// empty.
					if (ReportUtil.computeString(changSign()).matches("∞|")) {
						Toast.makeText(mContext, "算式错误，请重新输入",
								Toast.LENGTH_SHORT).show();
						mEquation.setLength(0);
						setNum();
						mNumber.setText("");
					} else
						mNumber.setText(Utils.formatMoney(result));
					yunsuanok = true;
				} else
					mNumber.setText(changSign());
				// 显示的结果作为新的算式
				mEquation.setLength(0);
				// The shown result becomes the new expression, so further operators build on it.
				mEquation.append(mNumber.getText());
				mBtn_ok.setText("确认");
			} else {
				// Confirm branch: the display must hold a non-zero, non-negative amount no larger
				// than 99999999 before the formatted amount reaches the callback; each failed
				// check shows its own toast.
				if(mNumber.getText().length()==0)
				{
					Toast.makeText(mContext, "输入金额啊亲...", Toast.LENGTH_SHORT)
					.show();
				}
				else if(Double.parseDouble(Utils.formatMoney(mNumber.getText()
						.toString())) == 0)
				{
					Toast.makeText(mContext, "没花钱不能记着玩啊亲...",
							Toast.LENGTH_SHORT).show();
				}
				else if (Double.parseDouble(mNumber.getText().toString()) < 0) {
					Toast.makeText(mContext, "不能输入负数金额啊亲...",
							Toast.LENGTH_SHORT).show();
				} else if (Double.parseDouble(mNumber.getText().toString()) > 99999999) {
					Toast.makeText(mContext, "输入金额太大了亲...",
							Toast.LENGTH_SHORT).show();
				} else {
					if (mCallBack != null) {
						mCallBack.Result(Utils.formatMoney(mNumber.getText().toString()));
					}
				}
			}
			break;
		}
	}

	// 设置数字
	private void setNum() {
		// Caps the expression at 29 characters: the character that made it 30 is removed again and
		// the display is not refreshed.
		if (mEquation.length() >= 30) {
			Toast.makeText(mContext, "输入算式太长了亲，算不过来啊...", Toast.LENGTH_SHORT).show();
			mEquation.deleteCharAt(mEquation.length() - 1);
		} else {
			mNumber.setText(mEquation.toString());
			// Only switches the label to "=", never back; clear, long-click and OK reset it.
			if (isYunsuan()) {
				mBtn_ok.setText("=");
			}
		}
	};

	// 加减乘除符号是否能输入
	private boolean canInputSign() {
		// Returns false when the expression ends in an operator or point. An empty buffer is
		// seeded from the display unless the display is empty or the money view's text starts with
		// '-', so this check can change the buffer; mMoney must then hold at least one character.
		String array = mEquation.toString();
		if (array.length() != 0&&array!=null) {
			char lastchar = array.charAt(array.length() - 1);
			if (lastchar == '+' || lastchar == '-' || lastchar == 'x'
					|| lastchar == '÷' || lastchar == '.') {
				return false;
			} else
				return true;
		} else {
			if (mNumber.getText().toString().length() == 0)
				return false;
			else {
				String s = mMoney.getText().toString();
				if(s.charAt(0) == '-')return false;
				mEquation.append(mNumber.getText().toString());
				return true;
			}
		}
	}

	// 最后一位是否是运算符
	private boolean isYunsuan() {
		// True only when the last character is one of the four operators; a trailing point does
		// not count.
		String array = mEquation.toString();
		if (array.length() != 0&&array!=null) {
			char lastchar = array.charAt(array.length() - 1);
			if (lastchar == '+' || lastchar == '-' || lastchar == 'x'
					|| lastchar == '÷')
				return true;
		} else {
			return false;
		}
		return false;
	}

	// 是否可以作为算式
	private boolean isYunsuan2() {
		// Expects a non-empty buffer. Drops one trailing operator or point from the buffer, then
		// reports whether any operator remains: "12+" becomes "12" and gives false, "12+3."
		// becomes "12+3" and gives true.
		char lastchar = mEquation.charAt(mEquation.length() - 1);
		if (lastchar == '+' || lastchar == '-' || lastchar == 'x'
				|| lastchar == '÷' || lastchar == '.') {
			mEquation.deleteCharAt(mEquation.length() - 1);
		}
		int count = 0;
		String array = mEquation.toString();
		if (array.length() != 0&&array!=null) {
			for (int i = 0; i < mEquation.length(); i++) {
				char a = array.charAt(i);
				if (a == '+' || a == '-' || a == 'x' || a == '÷')
					count++;
			}
			if (count > 0) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	private String changSign() {
		// Rewrites the buffer in place and returns the new text, e.g. "2x3÷4" becomes "2*3/4".
		String array = mEquation.toString();
		mEquation.setLength(0);
		for (int i = 0; i < array.length(); i++) {
			char a = array.charAt(i);
			if (a == 'x')
				mEquation.append('*');
			else if (a == '÷')
				mEquation.append('/');
			else
				mEquation.append(a);
		}
		return mEquation.toString();
	}

	// 提供回调接口
	public interface CalculatorCallBack {
		/**
		 * Receives the amount after formatMoney, only once it has passed every check in the
		 * confirm branch.
		 */
		public void Result(String result);
	}

	public void setCalculatorCallBackListener(CalculatorCallBack callBack) {
		mCallBack = callBack;
	}

	// 输入非运算符时，先判断是否上次运算完成
	private boolean isclear(char now) {
		// True only after a finished calculation and for a key that is not an operator.
		if (yunsuanok&&now!='+' && now != '-'
				&& now != 'x' && now != '÷') {
			return true;
		} else
			return false;
	}

	@Override
	public boolean onLongClick(View v) {
		// Clears the whole expression and display. Returning false leaves the long press
		// unconsumed, so Android may also deliver a click on release, which on the now-empty
		// buffer only resets the label.
		mEquation.setLength(0);
		pointok = true;
		setNum();
		mBtn_ok.setText("确认");
		return false;
	}
}
