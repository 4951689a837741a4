package app.frame.core.util;

import java.util.regex.Pattern;

/** Rules for what users type: mainland mobile numbers, passwords, ID card numbers. */
public class InputValidator {
    /** 11 digits starting with 1. */
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    /** 6 to 16 letters or digits. */
    private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,16}$");
    /** 15 digits, or 17 digits and a digit or X. */
    private static final Pattern ID_CARD = Pattern.compile("^(\\d{15}|\\d{17}[\\dXx])$");
    private static final Pattern CHINESE = Pattern.compile("[\\u4e00-\\u9fa5]");

    /** True when any of the texts is null, empty or only spaces. */
    public static boolean isEmpty(CharSequence... texts) {
        if (texts == null) return true;
        for (CharSequence t : texts) {
            if (t == null || t.toString().trim().isEmpty()) return true;
        }
        return false;
    }

    public static boolean isPhone(String text) { return text != null && PHONE.matcher(text.trim()).matches(); }

    public static boolean isValidPhone(String text) { return isPhone(text); }

    public static boolean isPhoneNumber(String text) { return isPhone(text); }

    public static boolean isPassword(String text) { return text != null && PASSWORD.matcher(text).matches(); }

    public static boolean isValidPassword(String text) { return isPassword(text); }

    public static boolean isValidIdCard(String text) { return text != null && ID_CARD.matcher(text.trim()).matches(); }

    public static boolean containsChinese(String text) { return text != null && CHINESE.matcher(text).find(); }
}
