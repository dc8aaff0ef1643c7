/*
 * Adds a write-only mobile phone number to the inherited LoginResult fields, serialized with them.
 */
package com.obdera.chinaacc.phone.login.model;

import java.io.Serializable;

public class LoginParams extends LoginResult implements Serializable {

    public void setMobilePhone(String mobilePhone){
        this.mobilePhone = mobilePhone;
    }
	private String mobilePhone;

}
