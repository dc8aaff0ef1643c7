/*
 * Turns an open-platform login response into LoginParams: when ret is "0" it copies openid,
 * access_token and pfkey into the uid, school id and mobile phone fields; any other or missing ret
 * gives an empty LoginParams.
 */
package com.obdera.chinaacc.phone.login.parser;

import org.json.JSONObject;

import com.obdera.chinaacc.phone.login.model.LoginParams;

public class OpenLoginParser {

    /**
     * 解析开放平台返回解析
     * 
     */
    public static LoginParams parse(JSONObject response) {
        String ret = response.optString("ret");
        LoginParams params = new LoginParams();
        if (ret.equals("0")) {
            // 登录成功
            params.setUid(response.optString("openid"));
            params.setSchoolId(response.optString("access_token"));
            params.setMobilePhone(response.optString("pfkey"));
        }
        return params;
    }
}
