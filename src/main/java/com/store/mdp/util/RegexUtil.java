package com.store.mdp.util;

/**
 * 格式校验
 */
public class RegexUtil {

    /**
     * A mainland mobile number: 11 digits starting 13..19.
     */
    public static boolean regexTelNum(String tel) {
        return tel != null && tel.matches("^1[3-9]\\d{9}$");
    }

    /**
     * A bank card number: digits only whose last digit is the Luhn check digit.
     */
    public static boolean checkBankCard(String cardNo) {
        if (cardNo == null || !cardNo.matches("^\\d{2,}$")) {
            return false;
        }
        int sum = 0;
        boolean twice = false;
        for (int i = cardNo.length() - 1; i >= 0; i--) {
            int d = cardNo.charAt(i) - '0';
            if (twice) {
                d *= 2;
                if (d > 9) {
                    d -= 9;
                }
            }
            sum += d;
            twice = !twice;
        }
        return sum % 10 == 0;
    }
}
