package com.alipay.sdk.app;

import android.app.Activity;

import com.alipay.sdk.util.H5PayResultModel;

/**
 * Stand-in for the Alipay SDK's PayTask (com.alipay.sdk). There is no Alipay here: every payment
 * answers cancelled (resultStatus 6001) in the SDK's "resultStatus={..};memo={..};result={..}"
 * form, and no web page is taken over as an Alipay page. Only a test's own call to
 * setResultStatus may set another answer (9000 is paid).
 */
public class PayTask {
    public static final String CANCELLED = "6001";

    private static volatile String resultStatus = CANCELLED;

    public PayTask(Activity activity) {
    }

    /** For tests only: the result status the next payments answer with. */
    public static void setResultStatus(String status) {
        resultStatus = status == null ? CANCELLED : status;
    }

    /**
     * Ignores both arguments; the SDK pays orderInfo and may show a loader.
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        String status = resultStatus;
        String memo = CANCELLED.equals(status) ? "user cancelled" : "";
        return "resultStatus={" + status + "};memo={" + memo + "};result={}";
    }

    /** An empty answer: the page is not an Alipay payment page and loads as it is. */
    public String fetchOrderInfoFromH5PayUrl(String url) {
        return "";
    }

    public H5PayResultModel h5Pay(String orderInfo, boolean isShowPayLoading) {
        return new H5PayResultModel(resultStatus, "");
    }
}
