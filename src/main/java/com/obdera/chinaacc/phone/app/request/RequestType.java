/*
 * Lists the kinds of API request the phone app can issue, each with a descriptive label. Because
 * enum constants are singletons, the mutable params and dataSource fields are shared by every
 * caller using the same constant.
 */
package com.obdera.chinaacc.phone.app.request;

import com.obdera.frame.api.ApiRequest;
import com.obdera.frame.data.RequestData;

import java.util.Map;

public enum RequestType implements ApiRequest {
	User_Load("上传头像"),
	Major("辅导"), 
	Subject("我的课程"), 
	Banner("广告位"), 
	NO_TYPE("NO_TYPE"), 
	My_Exam("我的考试"), 
	User_Study_State("用户听课时长"), 
	PrgrsAndSimulationTest("获取阶段测试和模拟试卷"), 
	User_Account("用户账户"), 
	Center("考试中心"), 
	PaperSubmitCnt("获取用户做题提交次数"),
	UserData("获取用户资料信息"),
	Modify_UserData("修改用户信息"),
	Get_AreaInfo("获取地区信息"),
	Get_CwareProgress("获取课件的听课进度"),
	REQUEST_KEY("获取秘钥"),
	USER_LOGIN_TIMES("提交学员登录次数"),
	GET_USER_LOGIN_TIMES("获取学员登录次数"),
	GET_USER_STUDY_INFO("获取学员学习信息"),
	USER_OUT_LOGIN("退出登录"),
	GET_NET_PRO("获取运营商"),
	UPLOAD_NET_STATE("提交测速"),
	SubscribeInfo("获取首页科目下内容");

	RequestType(String label) {
		this.label = label;
	}

	public String label;
	/**
	 * Not set by the constructor, so it stays null until some caller assigns it.
	 */
	public Map<String, String> params;
	public RequestData dataSource;
}
