/*
 * Orders strings character by character. Chinese characters are compared by pinyin through
 * pinyin4j and other characters by code value, and strings that tie over their shared length are
 * ordered by length.
 */
package com.obdera.chinaacc.phone.home.pinyin;

import java.util.Comparator;

import net.sourceforge.pinyin4j.PinyinHelper;

public class PinyinComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        String s1 = (String) o1;
        String s2 = (String) o2;
        return comparePinyin(s1, s2);
    }

    public int comparePinyin(String a, String b) {
        for (int count = 0; count < a.length() && count < b.length(); count++) {
            char r1 = a.charAt(count);
            char r2 = b.charAt(count);
            if (Character.isSupplementaryCodePoint(r1) || Character.isSupplementaryCodePoint(r2)) {
                count++;
            }
            if (r1 != r2) {
                if (Character.isSupplementaryCodePoint(r1) || Character.isSupplementaryCodePoint(r2)) {
                    return r1 - r2;// 不做处理
                }
                String r1pinyin = toPinyin(r1);
                String r2pinyin = toPinyin(r2);
                if (r1pinyin == null || r2pinyin == null) {
                    // A character with no pinyin reading is compared by code value, so "a" against
                    // "b" gives 'a' - 'b' = -1.
                    return r1 - r2; //不做处理
                } else {
                    if (!r1pinyin.equals(r2pinyin)) {// 拼音不同
                        return r1pinyin.compareTo(r2pinyin);
                    }
                }
            }
        }
        // Equal characters, and different characters with the same pinyin, fall through to here,
        // so "ab" against "a" gives 2 - 1 = 1.
        return a.length() - b.length();
    }

    private String toPinyin(char hanzi) {
        String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(hanzi);
        if (pinyins == null) {
            return null;// 如果返回空的话，说明这个字符不是汉字
        } else {
            // Only the first reading is used, so a character with several readings always sorts by
            // that one.
            return pinyins[0];
        }
    }
}
