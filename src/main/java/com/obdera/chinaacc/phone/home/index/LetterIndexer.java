/*
 * Maps a name to an uppercase index letter from its first character, using pinyin for Chinese
 * characters, and gives that letter as the grouping key to a GroupedList.
 */
package com.obdera.chinaacc.phone.home.index;

import com.obdera.chinaacc.phone.home.grouping.GroupKeyExtractor;
import com.obdera.chinaacc.phone.home.grouping.GroupedList;

import net.sourceforge.pinyin4j.PinyinHelper;

public class LetterIndexer {
    private GroupedList<String, String> cache;

    public LetterIndexer() {
        // The extractor calls toIndexLetter for each item, so every cached name is keyed by its
        // index letter.
        this.cache = new GroupedList<String, String>(new GroupKeyExtractor<String, String>() {

            @Override
            public String extractKey(String item) {
                return toIndexLetter(item);
            }
        });
    }

    /**
     * An empty name throws at charAt(0). ASCII letters are uppercased, for example 'b' (98) minus
     * 32 gives 'B' (66). Other characters without pinyin give "#". A Chinese character uses its
     * first pinyin reading: a reading such as "zhong1" gives 'z' minus 32, which is 'Z'.
     */
    public String toIndexLetter(String name) {
        String letter = null;
        char c = name.charAt(0);
        String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c);
        if (pinyins == null) {
            if ((c >= 'a') && (c <= 'z')) {
                c += -32;
            }
            if ((c >= 'A') && (c <= 'Z')) {
                letter = String.valueOf(c);
            } else {
                letter = "#";
            }
        } else {
            letter = String.valueOf((char) (pinyins[0].charAt(0) - 32));
        }
        if (null == letter)
            letter = "?";
        return letter;
    }

    public GroupedList<String, String> getCache() {
        return cache;
    }
}
