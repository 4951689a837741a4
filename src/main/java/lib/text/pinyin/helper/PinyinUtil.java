package lib.text.pinyin.helper;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Chinese text to lower-case pinyin without tones (pinyin4j), for the index of the city and
 * country lists.
 */
public class PinyinUtil {

    /**
     * The pinyin of each Chinese character joined by separator; other characters are kept as they
     * are. A character with several readings takes the first one.
     */
    public static String getPinyin(String text, String separator) {
        if (text == null) {
            return "";
        }
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        StringBuilder sb = new StringBuilder();
        boolean lastWasPinyin = false;
        for (char c : text.toCharArray()) {
            String[] readings = null;
            try {
                readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination ignored) {
            }
            if (readings != null && readings.length > 0) {
                if (sb.length() > 0) {
                    sb.append(separator);
                }
                sb.append(readings[0]);
                lastWasPinyin = true;
            } else {
                if (lastWasPinyin) {
                    sb.append(separator);
                }
                sb.append(c);
                lastWasPinyin = false;
            }
        }
        return sb.toString();
    }
}
