/*
 * Loads the region list as a list of Chapter objects and reports it through a ResultCallback. The
 * entry point checks a cache file and picks one of two paths. An empty cache goes to a network
 * request. A non-empty cache goes to a local query request, which falls back to the network path
 * when it finds nothing. Both paths store a non-empty result in the shared static list before
 * calling onSuccess, and both call onStart before their request runs.
 */
package com.obdera.chinaacc.phone.app.util;

import android.content.Context;
import android.text.TextUtils;

import com.obdera.chinaacc.phone.app.model.Chapter;
import com.obdera.chinaacc.phone.app.parser.AreaInfoHandler;
import com.obdera.chinaacc.phone.app.request.ListRequest;
import com.obdera.chinaacc.phone.app.request.QueryType;
import com.obdera.chinaacc.phone.app.request.RequestType;
import com.obdera.chinaacc.phone.personal.profile2.FileCache;
import com.obdera.frame.callback.ResultCallback;
import com.obdera.frame.request.DataObserver;
import com.obdera.frame.request.RequestListenerAdapter;
import com.obdera.frame.util.NetworkUtil;

import java.util.List;

/**
 * 地区信息 工具类
 *
 */
public abstract class AreaInfoLoader {
    /**
     * Shared static holder of the most recent non-empty list from either the query or the network
     * path; it stays null until one of them succeeds.
     */
    public static List<Chapter> areaInfoList;

    /**
     * 加载地区数据列表
     * @param context
     * @param callback
     */
    public static void loadAreaInfo(final Context context, final ResultCallback<List<Chapter>> callback) {
        // Only whether the cache file's content is empty is used here; the content itself is not
        // parsed in this class.
        String cachedJson = FileCache.readFile(AreaInfoHandler.areaInfoCacheKey,
                FileCache.getFilesDirPath() + FileCache.getAppPath(AreaInfoHandler.areaInfoKey));
        if (TextUtils.isEmpty(cachedJson)) {// 本地没有缓存，则从网络获取
            fetchAreaInfoFromNetwork(context,callback);
        } else {
            queryAreaInfo(context,callback);
        }
    }


    /**
     * 从网络获取地区数据列表
     * @param callback
     */
    public static void fetchAreaInfoFromNetwork(final Context context, final ResultCallback<List<Chapter>> callback){
        try {
            String cachedJson = FileCache.readFile(AreaInfoHandler.areaInfoCacheKey,
                    FileCache.getFilesDirPath()
                            + FileCache.getAppPath(AreaInfoHandler.areaInfoKey));
            // When the cache file has content, this reports a failure to the callback and returns.
            if (!TextUtils.isEmpty(cachedJson)) {
                if (callback != null) {
                    callback.onFailure("获取数据失败");
                }
                return;
            }
            // With no connection, the network path reports a failure text instead of starting a
            // request.
            if (NetworkUtil.isConnected(context)) {
                if (callback != null) {
                    callback.onStart();
                }
                final ListRequest<Chapter> request = new ListRequest<Chapter>(RequestType.Get_AreaInfo);
                request.setListener(new DataObserver() {
                    @Override
                    public void onError(Throwable error) {
                        if (callback != null) {
                            callback.onFailure("服务器异常");
                        }

                    }

                    @Override
                    public void onSuccess() {
                        List<Chapter> result = request.getResult();
                        // A null or empty list from the server is treated as a failure, so callers
                        // never receive an empty list through onSuccess.
                        if (result != null && !result.isEmpty()) {
                            areaInfoList = result;
                            if (callback != null) {
                                callback.onSuccess(result);
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailure("获取数据失败");
                            }

                        }
                    }
                });
                request.execute();
            } else {
                callback.onFailure("请连接网络");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从数据库查询地区数据列表，如果没有查到，则访问服务器获取数据
     * @param context
     * @param callback
     */
    private static void queryAreaInfo(final Context context, final ResultCallback<List<Chapter>> callback) {
        try {
            if(callback != null){
                callback.onStart();
            }
            // The local query uses a QueryType rather than a RequestType, and its listener
            // overrides only onSuccess.
            final ListRequest<Chapter> request = new ListRequest<Chapter>(QueryType.Query_AreaInfo);
            request.setListener(new RequestListenerAdapter() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    List<Chapter> data = request.getResult();
                    if (data != null && !data.isEmpty()) {
                        areaInfoList = data;
                        if (callback != null) {
                            callback.onSuccess(data);
                        }
                    } else {
                        // An empty local result falls back to fetchAreaInfoFromNetwork, which
                        // re-reads the cache file before deciding whether to go to the network.
                        fetchAreaInfoFromNetwork(context,callback);
                    }
                }
            });
            request.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
