package com.obdera.frame.module;

import android.content.Context;

import com.obdera.frame.data.RequestData;
import com.obdera.frame.model.ResponseInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The parser of the recommended apps list (REQUEST_RECOMMEND, the settings screen's apps): each
 * app of the reply's appList as a ResponseInfo of its name and icon url.
 */
public class RecommendModule implements Module {

    @Override
    public String getName() {
        return "REQUEST_RECOMMEND";
    }

    @Override
    public Object parse(Context context, RequestData request, String response) {
        List<ResponseInfo> apps = new ArrayList<ResponseInfo>();
        try {
            // A reply that is not a JSON object, or has no appList array, throws JSONException and
            // ends as IllegalStateException.
            JSONArray list = new JSONObject(response).getJSONArray("appList");
            for (int i = 0; i < list.length(); i++) {
                JSONObject app = list.getJSONObject(i);
                // optString gives an empty string for a missing name or url, so one incomplete app
                // does not fail the list.
                apps.add(new ResponseInfo(app.optString("appName"), app.optString("iconUrl")));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // An empty appList gives an empty list, never null.
        return apps;
    }
}
