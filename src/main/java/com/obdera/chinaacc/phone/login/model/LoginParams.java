package com.obdera.chinaacc.phone.login.model;

import java.io.Serializable;

public class LoginParams implements Serializable {

	public void setUid(String uid){
        this.uid = uid;
    }
    public void setMobilePhone(String mobilePhone){
        this.mobilePhone = mobilePhone;
    }
    public void setSchoolId(String schoolId){
        this.schoolId = schoolId;
    }
	private String uid;
	private String mobilePhone;
	private String schoolId;

}
