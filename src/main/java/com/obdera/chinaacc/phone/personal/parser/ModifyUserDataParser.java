/*
 * Registered under the Modify_UserData name, it turns the profile-update response into a map with
 * a "code" and a "msg" entry that callers can show to the user.
 */
package com.obdera.chinaacc.phone.personal.parser;

import android.content.Context;
import android.text.TextUtils;

import com.obdera.chinaacc.phone.app.request.RequestType;
import com.obdera.frame.module.Module;
import com.obdera.frame.data.RequestData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 修改用户信息的 接口数据解析
 */
public class ModifyUserDataParser implements Module {

    @Override
    public Object parse(Context context, RequestData request, String content) {
        return parseModifyResult(context, request, content);
    }

    @Override
    public String getName() {
        return RequestType.Modify_UserData.name();
    }

    /**
     * The map always holds both keys. Empty content gives code "" and msg "修改失败". Content that is
     * not JSON fails in the constructor before either value changes, so it gives the same pair.
     */
    public Map<String, String> parseModifyResult(Context context, RequestData request, String content) {
        Map<String, String> map = new HashMap<String, String>();

        String code = "";
        String msg = "修改失败";
        if (!TextUtils.isEmpty(content)) {
            JSONObject object = null;
            try {
                object = new JSONObject(content);
                code = object.optString("code");
                msg = object.optString("msg");
                // 失败且没有提示信息时使用默认提示
                if (!"1".equals(code) && (TextUtils.isEmpty(msg) || "null".equals(msg))) {
                    msg = "修改失败";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        map.put("code", code);
        map.put("msg", msg);
        return map;
    }
}
