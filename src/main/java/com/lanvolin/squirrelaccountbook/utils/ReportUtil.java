package com.lanvolin.squirrelaccountbook.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class ReportUtil {

    /**
     * Works out a calculator sum such as "12.5+3x2" or "-5.00÷4": numbers joined by + - and
     * * x × / ÷, with * and / first; only the first number may carry a minus sign. Returns the
     * value as plain text, "∞" for a division by zero and "" for a malformed sum (the calculator
     * views treat both as an error).
     */
    public static String computeString(String expression) {
        try {
            BigDecimal sum = BigDecimal.ZERO;
            BigDecimal term = null;
            char addOp = '+';
            char mulOp = 0;
            int i = 0;
            int n = expression.length();
            while (true) {
                int start = i;
                if (i == 0 && i < n && expression.charAt(i) == '-') {
                    i++;
                }
                while (i < n && (Character.isDigit(expression.charAt(i)) || expression.charAt(i) == '.')) {
                    i++;
                }
                BigDecimal number = new BigDecimal(expression.substring(start, i));
                if (mulOp == 0) {
                    term = number;
                } else if (mulOp == '*') {
                    term = term.multiply(number);
                } else {
                    if (number.signum() == 0) {
                        return "∞";
                    }
                    term = term.divide(number, 10, RoundingMode.HALF_UP);
                }
                if (i == n) {
                    break;
                }
                char c = expression.charAt(i++);
                if (c == '+' || c == '-') {
                    sum = addOp == '+' ? sum.add(term) : sum.subtract(term);
                    addOp = c;
                    mulOp = 0;
                } else if (c == '*' || c == 'x' || c == '×') {
                    mulOp = '*';
                } else if (c == '/' || c == '÷') {
                    mulOp = '/';
                } else {
                    return "";
                }
            }
            sum = addOp == '+' ? sum.add(term) : sum.subtract(term);
            return sum.toPlainString();
        } catch (NumberFormatException e) {
            return "";
        }
    }
}
