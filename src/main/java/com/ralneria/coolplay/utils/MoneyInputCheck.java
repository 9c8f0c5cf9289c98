/*
 * Validates a typed money amount and trims its text. onTextChanged parses the text as a Double and
 * reports the result to the InteractionListener through waitInput, showErrorMessage or inputRight.
 * afterTextChanged edits the Editable in place, capping the integer part at nine characters and
 * the fraction at two digits. A limit left null is not checked, and the Context is used only to
 * load error strings.
 */
package com.ralneria.coolplay.utils;

import android.content.Context;
import android.text.Editable;

import com.ralneria.coolplay.R;

/**
 * 金额输入
 */
public class MoneyInputCheck {
    private Context context;
    /**
     * Inclusive lower bound: an amount equal to minLimit passes this check.
     */
    private Double minLimit;
    /**
     * Exclusive lower bound: an amount equal to moreThan is rejected.
     */
    private Double moreThan;
    private Double maxLimit;
    private InteractionListener listener;

    public MoneyInputCheck(Context context, InteractionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public MoneyInputCheck(Context context, Double minLimit, InteractionListener listener) {
        this.context = context;
        this.minLimit = minLimit;
        this.listener = listener;
    }

    public MoneyInputCheck(Context context, Double minLimit, Double maxLimit, InteractionListener listener) {
        this.context = context;
        this.minLimit = minLimit;
        this.maxLimit = maxLimit;
        this.listener = listener;
    }

    public void setMoreThan(Double moreThan) {
        this.moreThan = moreThan;
    }

    public void setMinLimit(Double minLimit) {
        this.minLimit = minLimit;
    }

    public void setMaxLimit(Double maxLimit) {
        this.maxLimit = maxLimit;
    }

    public void onTextChanged(CharSequence s) {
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
            Double money = Double.valueOf(s.toString());
            int index = s.toString().indexOf(".");

            // Zero never reaches the limit checks below, so with minLimit 10 the text "0" gives
            // waitInput, not the minimum message. "0.00" splits into "0" and "00" and is an error,
            // "0.0" waits, and nine or more characters such as "000000000" is an error.
            if (money == 0) {
                if (index >= 0 && s.length() > 2) {
                    String str[] = s.toString().split("\\.");
                    if (str.length == 2 && str[1].equals("00")) {
                        //输错了
                        listener.showErrorMessage(context.getString(R.string.input_money_error));
                        return;
                    }else {
                        listener.waitInput();
                        return;
                    }
                }
                if (s.length() >= 9) {
                    listener.showErrorMessage(context.getString(R.string.input_money_error));
                }else {
                    listener.waitInput();
                }
                return;
            }

            // The checks run in this order and only the first failing one is reported: with
            // minLimit 10 and moreThan 20, an amount of 5 gets the minimum message.
            if (minLimit != null && money < minLimit) {
                //提示必须超过X元
                listener.showErrorMessage(String.format(context.getString(R.string.input_transfer_money_limited_minimum),
                        String.valueOf(minLimit)));
                return;
            } else if (moreThan != null && money <= moreThan) {
                //提示大于多少元
                listener.showErrorMessage(String.format("金额必须大于%1$s元", String.valueOf(moreThan)));
                return;
            } else if (maxLimit != null && money > maxLimit) {
                //提示不能超过X元
                listener.showErrorMessage(String.format(context.getString(R.string.input_transfer_money_limited_max),
                        String.valueOf(maxLimit)));
            } else {
                listener.inputRight();
            }
        } catch (NumberFormatException e) {
            // Text that Double.valueOf rejects, such as "1.2.3", only prints the stack trace, and
            // no listener method is called.
            e.printStackTrace();
        }

    }

    public void afterTextChanged(Editable s) {
        String editable = s.toString();
        int index = editable.indexOf(".");
        if (index < 0) {
            //未输入"."
            if (editable.length() - 1 > 8) {
                // With no dot, a tenth character is removed: "1234567890" becomes "123456789".
                s.delete(9, 10);
            }
            return;
        }

        // Example: in "1.234" the dot is at index 1 and three fraction digits follow, so the
        // character at index 4 is deleted, leaving "1.23". Each call removes at most one
        // character.
        if (editable.length() - index - 1 > 2) {
            s.delete(index + 1 + 2, index + 1 + 3);
        }
    }

    public void setListener(InteractionListener listener) {
        this.listener = listener;
    }

    public interface InteractionListener {
        //显示报错信息
        void showErrorMessage(String message);
        //输入正确金额
        void inputRight();
        //等待输入
        void waitInput();
    }

}
