/*
 * Maps a name to an upper-case index letter from its first character. ASCII letters are
 * upper-cased directly, and other characters are looked up in pinyin4j. Null, empty, unmapped or
 * failing input gives "#".
 */
package com.sydafen.app.widget.namelist.util;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

/**
 * 姓名的拼音首字母，如“李小明”为 L；不是汉字或字母时为 #
 */
public class PinyinHelper {

    public static String getInitial(String name) {
        if (name == null || name.isEmpty()) {
            return "#";
        }
        char first = name.charAt(0);
        // The < 128 check sends non-ASCII letters, including Chinese characters, which
        // Character.isLetter also accepts, to the pinyin lookup.
        if (Character.isLetter(first) && first < 128) {
            return String.valueOf(Character.toUpperCase(first));
        }
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        try {
            String[] pinyin = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(first, format);
            // A character with several readings returns several strings; only the first letter of
            // the first one is used.
            return pinyin == null || pinyin.length == 0 ? "#" : pinyin[0].substring(0, 1);
        } catch (Exception e) {
            return "#";
        }
    }
}
