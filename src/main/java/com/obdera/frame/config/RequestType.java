/*
 * Each constant names one of the frame's requests as an ApiRequest. Since an enum constant is a
 * single shared instance, its public requestData field is one mutable slot seen by every user of
 * that constant. A request therefore takes whatever parameters were stored last, so setting them
 * and running the request must not interleave with another caller of the same type.
 */
package com.obdera.frame.config;

import com.obdera.frame.api.ApiRequest;
import com.obdera.frame.data.RequestData;

/**
 * The frame's own requests to the analysis service; AnalysisRequestBuilder builds their urls.
 */
public enum RequestType implements ApiRequest {
    REQUEST_FEEDBACK,
    REQUEST_LOGIN,
    REQUEST_RESGITER,
    REQUEST_PHONE,
    REQUEST_CHECKSIGN,
    REQUEST_TOKEN,
    REQUEST_MEMBERLEVEL,
    REQUEST_USEITME,
    REQUEST_CHECKNAME,
    REQUEST_RECOMMEND;

    /**
     * The parameters of the next request of this type, set by the caller before it runs.
     */
    public RequestData requestData;
}
