package com.obdera.frame.module;

import android.content.Context;

import com.obdera.frame.data.RequestData;

/**
 * The frame's network module: the parser of replies that have no type of their own ("NO_TYPE",
 * as PhoneInfoUploader asks for); it gives the reply text as it came.
 */
public class NetworkModule implements Module {

    @Override
    public String getName() {
        // Replies asked for as "NO_TYPE" are parsed here, so another name leaves them without a
        // parser.
        return "NO_TYPE";
    }

    @Override
    public Object parse(Context context, RequestData request, String response) {
        // No parsing, so the result is always the reply's String.
        return response;
    }
}
