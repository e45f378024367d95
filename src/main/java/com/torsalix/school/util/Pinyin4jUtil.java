/*
 * readings builds every spelling of the text as a cross product over its characters. The two
 * public converters only join that list with commas, and convertSimilarPinYin works on such output
 * afterwards.
 */
package com.torsalix.school.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Pinyin of Chinese text (pinyin4j): lower case, no tones. A text with polyphonic characters gives every reading,
 * comma separated; other characters are kept as they are.
 */
public class Pinyin4jUtil {

    /** Easily confused sounds folded to one spelling (retroflex initials, l/n, back nasal finals). */
    private static final String[][] SIMILAR = {{"zh", "z"}, {"ch", "c"}, {"sh", "s"}, {"l", "n"},
            {"ing", "in"}, {"eng", "en"}, {"ang", "an"}};

    /** Full pinyin, e.g. "重庆" → "zhongqing,chongqing". */
    public static String converterToSpell(String chinese) {
        return join(readings(chinese, false));
    }

    /** Initials, e.g. "重庆" → "zq,cq". */
    public static String converterToFirstSpell(String chinese) {
        return join(readings(chinese, true));
    }

    /** The same text with easily confused sounds made equal, for matching recognised speech. */
    public static String convertSimilarPinYin(String pinyin) {
        // Order matters here: zh, ch and sh go before l and n, and the finals come after, so
        // "zhang" becomes "zang" then "zan", and "ling" becomes "ning" then "nin".
        for (String[] s : SIMILAR) {
            pinyin = pinyin.replace(s[0], s[1]);
        }
        return pinyin;
    }

    private static List<String> readings(String chinese, boolean initials) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        List<String> spells = new ArrayList<>();
        // A single empty seed makes the first character's readings the first list, and empty input
        // yields "" from join.
        spells.add("");
        for (char c : chinese.toCharArray()) {
            // A linked set drops readings that coincide once tones, or all but the first letter,
            // are removed, and it keeps pinyin4j's order.
            Set<String> own = new LinkedHashSet<>();
            try {
                String[] found = PinyinHelper.toHanyuPinyinStringArray(c, format);
                if (found != null) {
                    for (String s : found) {
                        own.add(initials ? s.substring(0, 1) : s);
                    }
                }
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                own.clear();
            }
            // Characters with no reading, such as Latin letters or digits, pass through unchanged.
            if (own.isEmpty()) {
                own.add(String.valueOf(c));
            }
            List<String> next = new ArrayList<>();
            // Each existing prefix is extended by each reading. Two readings for the first
            // character and one for the second give two strings, so the list grows as the product
            // of the counts.
            for (String head : spells) {
                for (String s : own) {
                    next.add(head + s);
                }
            }
            spells = next;
        }
        return spells;
    }

    private static String join(List<String> spells) {
        StringBuilder b = new StringBuilder();
        for (String s : spells) {
            if (b.length() > 0) {
                b.append(",");
            }
            b.append(s);
        }
        return b.toString();
    }
}
