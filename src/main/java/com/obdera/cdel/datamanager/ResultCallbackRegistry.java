/*
 * Keeps result callbacks apart from the progress ones, one per type string, in a map created on
 * first register behind a shared instance created on first use; a later register for the same type
 * replaces the earlier callback.
 */
package com.obdera.cdel.datamanager;

import java.util.HashMap;
import java.util.Map;

/**
 * 上传回调注册表
 *
 */
public class ResultCallbackRegistry {

    public static ResultCallbackRegistry instance;
    private Map<String,UploadCallback> callbacks;

    public static ResultCallbackRegistry getInstance() {
        if (instance == null) {
            instance = new ResultCallbackRegistry();
        }
        return instance;
    }

    public void register(String type, UploadCallback callback) {
        if (callbacks == null) {
            callbacks = new HashMap<String, UploadCallback>();
        }
        callbacks.put(type, callback);
    }

    public UploadCallback find(String type) {
        // The map is created lazily, so it may not exist if register was never called.
        if (callbacks == null) {
            return null;
        }
        // An unknown type also yields null, the same as an empty registry, so callers must treat
        // null as "no callback".
        return callbacks.get(type);
    }
}
