/*
 * Validates typed whole numbers and trims their text. onTextChanged parses with Integer.valueOf
 * and reports exactly one InteractionListener outcome per call: waitInput, onLessThanRange,
 * onMoreThanRange, inputRight or onFormatError. afterTextChanged edits the Editable in place with
 * the same nine-character and two-decimal caps as MoneyInputCheck. A limit left null is not
 * checked.
 */
package com.ralneria.coolplay.utils;

import android.text.Editable;

/**
 * 数字输入
 */
public class NumberInputCheck {

    private Integer minLimit;
    private Integer maxLimit;
    private InteractionListener listener;

    public NumberInputCheck(InteractionListener listener) {
        this.listener = listener;
    }

    public NumberInputCheck(Integer minLimit, InteractionListener listener) {
        this.minLimit = minLimit;
        this.listener = listener;
    }

    public NumberInputCheck(Integer minLimit, Integer maxLimit, InteractionListener listener) {
        this.minLimit = minLimit;
        this.maxLimit = maxLimit;
        this.listener = listener;
    }

    public void onTextChanged(CharSequence s) {
        // Empty text and a lone "." both wait instead of reporting a format error.
        if (s.length() == 0) {
            listener.waitInput();
            return;
        }
        //第一个字符是小数点
        if (s.length() == 1) {
            if (s.toString().indexOf(".") == 0) {
                listener.waitInput();
                return;
            }
        }

        try {
            // Integer.valueOf throws NumberFormatException for a decimal point, letters, or a
            // value past 2147483647. Such text reports onFormatError.
            Integer number = Integer.valueOf(s.toString());
            int index = s.toString().indexOf(".");

            // Zero skips the range checks: with minLimit 1, the text "0" gives waitInput, while
            // nine or more characters such as "000000000" give onFormatError.
            if (Integer.valueOf(number) == 0) {
                if (index >= 0 && s.length() > 2) {
                    String str[] = s.toString().split("\\.");
                    if (str.length == 2 && str[1].equals("00")) {
                        //输错了
                        listener.onFormatError();
                        return;
                    }else {
                        listener.waitInput();
                        return;
                    }
                }
                if (s.length() >= 9) {
                    listener.onFormatError();
                }else {
                    listener.waitInput();
                }
                return;
            }

            // Both bounds are inclusive: with minLimit 1 and maxLimit 100, "100" is right, "150"
            // is more than range and "-5" is less than range.
            if (minLimit != null && number < minLimit) {
                //小于最小限制
                listener.onLessThanRange();
            } else if (maxLimit != null && number > maxLimit) {
                //大于最大限制
                listener.onMoreThanRange();
            } else {
                listener.inputRight();
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            listener.onFormatError();
        }
    }

    public void afterTextChanged(Editable s) {
        String editable = s.toString();
        int index = editable.indexOf(".");
        if (index < 0) {
            //未输入"."
            if (editable.length() - 1 > 8) {
                // "1234567890" loses its tenth character and becomes "123456789".
                s.delete(9, 10);
            }
            return;
        }

        if (editable.length() - index - 1 > 2) {
            s.delete(index + 1 + 2, index + 1 + 3);
        }
    }

    public interface InteractionListener {
        //小于最小值
        void onLessThanRange();
        //大于最大值
        void onMoreThanRange();
        //输入正确
        void inputRight();
        //等待输入
        void waitInput();
        //输入格式有误
        void onFormatError();

    }

}
