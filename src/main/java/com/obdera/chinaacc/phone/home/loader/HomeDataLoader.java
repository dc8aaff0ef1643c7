/*
 * Builds the home sections for the subscribe-info query, preferring data already stored locally.
 * loadHomeData first asks HomeDataStore for sections saved under the request key and the current
 * user's uid. Only when that yields null or an empty list does it read the raw JSON from FileCache
 * and reparse it through HomeDataParser's static method. parse simply delegates to loadHomeData,
 * ignoring the json it is handed.
 */
package com.obdera.chinaacc.phone.home.loader;

import android.content.Context;

import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.request.QueryType;
import com.obdera.chinaacc.phone.home.dao.HomeDataStore;
import com.obdera.chinaacc.phone.home.model.HomeSection;
import com.obdera.chinaacc.phone.personal.profile2.FileCache;
import com.obdera.frame.module.Module;
import com.obdera.frame.data.RequestData;

import java.util.List;

public class HomeDataLoader implements Module {

    @Override
    public Object parse(Context context, RequestData httpData, String json) {
        return loadHomeData(context, httpData, json);
    }

    @Override
    public String getName() {
        return QueryType.Query_SubscribeInfo.name();
    }

    public List<HomeSection> loadHomeData(Context context, RequestData httpData, String json) {
        // A null result and an empty list both fall through to the cache path below.
        List<HomeSection> sections = HomeDataStore.loadHomeCourses(httpData.getKey(), UserSession.getUid());
        // 本地没有数据时读取缓存重新解析
        if (sections == null || sections.isEmpty()) {
            // The cache is read under the request key, the one the parser saves it under.
            json = FileCache.readCache(httpData.getKey());
            // An empty cache gives the parser empty JSON, and it then returns an empty list. A
            // successful reparse also saves the JSON and every item to the stores again.
            sections = HomeDataParser.parseHomeDataWithSubscribe(context, httpData, json);
        }
        return sections;
    }
}
