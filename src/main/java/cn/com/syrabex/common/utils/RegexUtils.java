package cn.com.syrabex.common.utils;

public class RegexUtils {
    /** A mainland mobile number: eleven digits, 1 then 3 to 9. */
    public static boolean checkMobile(String mobile) {
        return mobile != null && mobile.matches("1[3-9]\\d{9}");
    }
}
