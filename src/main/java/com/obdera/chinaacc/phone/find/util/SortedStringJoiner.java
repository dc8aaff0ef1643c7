/*
 * Sorts the strings in natural String order and concatenates them with no separator; a null list
 * gives "".
 */
package com.obdera.chinaacc.phone.find.util;

import java.util.Arrays;
import java.util.List;

public class SortedStringJoiner {
    public static String join(List<String> numbers) {
        if (numbers == null) {
            return "";
        }
        String[] numberArray = new String[numbers.size()];
        numbers.toArray(numberArray);
        // Sorting is by character, not by number: "3", "12", "5" becomes "12", "3", "5", and the
        // result is "1235".
        Arrays.sort(numberArray);
        StringBuilder numbersBuilder = new StringBuilder();
        for (int i = 0; i < numberArray.length; i++) {
            numbersBuilder.append(numberArray[i]);
        }

        return numbersBuilder.toString();
    }
}
