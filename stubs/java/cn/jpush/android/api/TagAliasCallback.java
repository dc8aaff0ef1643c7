package cn.jpush.android.api;

import java.util.Set;

/**
 * Stand-in for JPush's TagAliasCallback (cn.jpush.android.api): the answer to setting an alias
 * and tags (code 0 is success).
 */
public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
