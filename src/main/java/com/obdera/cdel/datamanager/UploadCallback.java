/*
 * Abstract callback that receives one string per call; uploadByType invokes it with an empty
 * string.
 */
package com.obdera.cdel.datamanager;

/**
 * 上传网络请求回调函数
 *
 */
public abstract class UploadCallback {

    public abstract void onResult(String params);
}
