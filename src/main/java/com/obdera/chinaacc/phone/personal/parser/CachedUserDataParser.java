/*
 * Serves the Query_UserData module name by loading the current user's profile from the local file
 * cache rather than from a response. It reads the text that UserDataParser saved under the uid
 * plus "user_data" and parses it with UserDataParser.parseUserData.
 */
package com.obdera.chinaacc.phone.personal.parser;

import android.content.Context;
import android.text.TextUtils;

import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.request.QueryType;
import com.obdera.chinaacc.phone.personal.profile.UserProfile;
import com.obdera.chinaacc.phone.personal.profile2.FileCache;
import com.obdera.frame.module.Module;
import com.obdera.frame.data.RequestData;

/**
 * 用户信息本地缓存数据的解析
 */
public class CachedUserDataParser  implements Module{

    @Override
    public Object parse(Context context, RequestData request, String content) {
        return loadCachedUserData(context, request, content);
    }

    @Override
    public String getName() {
        return QueryType.Query_UserData.name();
    }

    /**
     * 读取当前用户缓存的个人信息并解析
     */
    public UserProfile loadCachedUserData(Context context, RequestData request, String content) {
        UserProfile userProfileBean = null;
        String uid = UserSession.getUid();

        // Without a logged-in uid there is no cache key, so null is returned.
        if (!TextUtils.isEmpty(uid)) {
            String name = uid + "user_data";
            // The content passed in is discarded and replaced by the cached text; an empty or
            // missing cache gives a null profile.
            content = FileCache.readCache(name);
            if (!TextUtils.isEmpty(content)) {
                try {
                    userProfileBean = UserDataParser.parseUserData(content);
                } catch (Exception e) {
                    e.printStackTrace();
                    userProfileBean = null;
                }
            }
        }
        return userProfileBean;
    }
}
