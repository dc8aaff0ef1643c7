/*
 * Copy of a major-area item plus a sort letter for alphabetic grouping: the first pinyin letter of
 * its name, or "#" otherwise.
 */
package com.obdera.chinaacc.phone.shopping.model;

import com.obdera.acc.classroom.sdk.gson.GsonMajorAreaItem;
import com.obdera.chinaacc.phone.home.index.PinyinConverter;

public class IndexedMajorItem extends GsonMajorAreaItem {

    public String sortLetter;

    public IndexedMajorItem(GsonMajorAreaItem major) {

        this.courseEduID = major.courseEduID;
        this.courseEduName = major.courseEduName;
        this.majorSeqence = major.majorSeqence;

        // 获取排序首字母
        String letter = pinyinInitial(this.courseEduName);

        // pinyinInitial already upper-cases its result, so anything outside A to Z, such as a
        // digit, maps to "#".
        if (letter.matches("[A-Z]")) {// 全部转换成大写，非字母按“#”处理
            this.sortLetter = letter.toUpperCase();
        } else {
            this.sortLetter = "#";
        }
    }

    /**
     * 获取汉字拼音首字母
     */
    private static String pinyinInitial(String chinese) {

        // A name starting with 重 is forced to "chong", so it files under C. The name must be
        // non-null with non-empty pinyin, or substring throws.
        if (chinese.startsWith("重"))// 重排除
        {
            chinese = "chong";
        } else {
            chinese = PinyinConverter.toPinyin(chinese);
        }

        return chinese.substring(0, 1).toUpperCase();
    }
}
