package com.obdera.frame.request;

import android.content.Context;

import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.obdera.R;

/**
 * Turns a request's error into a message for the user or the log.
 */
public class VolleyErrorHelper {

    /**
     * A message for the kind of error (timeout, no network, server error, unreadable reply), else
     * the error's own message, else an empty string.
     */
    public static String getMessage(Throwable error, Context context) {
        // Volley's NoConnectionError is a NetworkError, so it gets the network message too.
        if (error instanceof TimeoutError) {
            return context.getString(R.string.base_error_timeout);
        } else if (error instanceof NetworkError) {
            return context.getString(R.string.base_error_network);
        } else if (error instanceof ServerError) {
            return context.getString(R.string.base_error_server);
        } else if (error instanceof ParseError) {
            return context.getString(R.string.base_error_parse);
        }
        // A null error or message gives an empty string, never null.
        return error == null || error.getMessage() == null ? "" : error.getMessage();
    }
}
