/*
 * Whole-string regex checks: card numbers are 16 to 19 digits; phone numbers are an optional +
 * with digits, then 1, one of 34578, and nine digits.
 */
package com.garnofen.ecj.framework.toast;

import java.util.regex.Pattern;

public class Validator
{
    public static boolean isBankCard(String cardId){
       return Pattern.matches("^\\d{16,19}$", cardId);
    }
    
    public static boolean isPhoneNumber(String phoneNm)
    {
        return Pattern.matches("(\\+\\d+)?1[34578]\\d{9}$", phoneNm);
    }
}
