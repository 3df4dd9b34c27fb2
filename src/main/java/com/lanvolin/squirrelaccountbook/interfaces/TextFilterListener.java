/*
 * Keeps an EditText's text to printable ASCII without spaces: after each change, any other
 * characters are removed by rewriting the text.
 */
package com.lanvolin.squirrelaccountbook.interfaces;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 密码输入过滤：只保留可见的英文字符（字母、数字和符号），去掉汉字、空格等
 */
public class TextFilterListener implements TextWatcher {

    private EditText mEditText;

    public TextFilterListener(EditText editText) {
        this.mEditText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        // Anything outside 0x21..0x7E is dropped, so "a b中1" becomes "ab1".
        String filtered = text.replaceAll("[^\\x21-\\x7E]", "");
        if (!filtered.equals(text)) {
            // 重新设置文本会再次回调，此时已无可过滤字符
            mEditText.setText(filtered);
            // Puts the cursor after the last kept character, where typing continues.
            mEditText.setSelection(filtered.length());
        }
    }
}
