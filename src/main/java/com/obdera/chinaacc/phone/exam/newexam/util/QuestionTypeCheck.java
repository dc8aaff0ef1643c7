/*
 * Predicates over an integer question-type code. Basic covers 0, 2, 3 and 4, and advanced covers 5
 * to 8, split into a first group (5, 6) and a second (7, 8). Code 0 is both zero and basic, while
 * 1 matches none.
 */
package com.obdera.chinaacc.phone.exam.newexam.util;

public class QuestionTypeCheck {

    public static boolean isZeroCode(int typeCode) {
        return typeCode == 0;
    }
    public static boolean isBasicCode(int typeCode) {
        return typeCode == 0 || typeCode == 2 || typeCode == 3 || typeCode == 4;
    }

    public static boolean isAdvancedCode(int typeCode) {
        return typeCode == 5 || typeCode == 6 || typeCode == 7 || typeCode == 8;
    }
    public static boolean isFirstGroupCode(int typeCode) {
        return typeCode == 5 || typeCode == 6;
    }
    public static boolean isSecondGroupCode(int typeCode) {
        return typeCode == 7 || typeCode == 8;
    }
}
