/*
 * Converts a string to lowercase, toneless pinyin with pinyin4j, one character at a time, and
 * copies every other character unchanged.
 */
package com.obdera.chinaacc.phone.home.index;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 输出不带声调的拼音
 */
public class PinyinConverter {
    /**
     * Example: "中A1" becomes "zhongA1". A null argument throws at toCharArray.
     */
    public static String toPinyin(String chines){  
        String pinyinStr = "";  
        char[] newChar = chines.toCharArray();  
        
        @SuppressWarnings("unused")
        String[] py = new String[newChar.length];
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();  
        defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);//设置输出小写     
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);//设置输出不带声调的拼音格式     
        // With WITH_V, a syllable containing ü is written with v instead.
        defaultFormat.setVCharType(HanyuPinyinVCharType.WITH_V);//设置将拼音ü替换成v   
          
        try {  
            for (int i = 0; i < newChar.length; i++) {  
                // Only characters from U+4E00 to U+9FA5 are converted. For a character with
                // several readings, the first entry of pinyin4j's array is used.
                if (Character.toString(newChar[i]).matches("[\\u4E00-\\u9FA5]+")) {  
                    pinyinStr += PinyinHelper.toHanyuPinyinStringArray(newChar[i], defaultFormat)[0];  
                } else {  
                    pinyinStr += Character.toString(newChar[i]);     
                }  
            }  
        } catch (BadHanyuPinyinOutputFormatCombination e) {  
            // A format error stops the loop, and the pinyin built up to that point is returned.
            e.printStackTrace();  
        }  
          
        return pinyinStr;    
    }  
}
