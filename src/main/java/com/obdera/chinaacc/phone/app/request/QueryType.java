/*
 * Local-data request kinds, each with a display label. The factory sends every constant to a local
 * request and parses it with the module named after the constant.
 */
package com.obdera.chinaacc.phone.app.request;

import com.obdera.frame.api.ApiRequest;

/**
 * 功能:请求的类型
 */
public enum QueryType implements ApiRequest {

    Query_Major("查询免费"),

    Query_Exam("我的考试"),

    Query_Center("查询考试中心"),

    Query_Paper("查询试卷列表"),

    Query_UserData("用户资料信息"),
    Query_AreaInfo("地区信息"),

    Query_SubscribeInfo("获取首页科目下内容");

    public String label;

    QueryType(String label) {
        this.label = label;
    }
}
