/*
 * Keeps courseware package values in app preferences through one eagerly created instance: saveKey
 * stores a value under the given name, and getImportPath reads the "importpath" entry with type as
 * second argument.
 */
package com.obdera.classroom.cwarepackage.config;

import com.obdera.frame.account.AppPreferences;

/**
 * 课件包导入路径的存储
 */
public class CwareStore extends AppPreferences {
    private static final CwareStore instance = new CwareStore();

    public static CwareStore getInstance() {
        return instance;
    }

    /**
     * 保存课件的播放key
     */
    public void saveKey(String name, String key) {
        getPreferences().setString(name, key);
    }

    /**
     * 获取课件包导入路径
     * @param type 课件包类型
     */
    public static String getImportPath(String type) {
        return getPreferences().getString("importpath", type);
    }
}
