/*
 * Thin wrapper that hands the context and callback to QbSdk.initX5Environment to prepare the X5
 * kernel.
 */
package com.obdera.web;

import android.content.Context;

import com.tencent.smtt.sdk.QbSdk;

public class X5Initializer {

    public static void init(Context context, QbSdk.PreInitCallback preInitCallback){
        QbSdk.initX5Environment(context,preInitCallback);
    }
}
