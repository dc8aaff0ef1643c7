package com.obdera.chinaacc.phone.personal.profile;

/**
 * An SMS verification code kept in the user_verfycode table: the phone number it was sent to, the
 * code (or its hash) and when it expires (ptime). Callers use two names for each field; both are
 * here.
 */
public class VerifyCode {
	private String phoneNumber;
	private String verifyCode;
	/**
	 * The expiry is kept as a String, and nothing here parses it.
	 */
	private String ptime;

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	/**
	 * setPhone, getCode/setCode and getExpireTime/setExpireTime are other names for the same three
	 * fields.
	 */
	public void setPhone(String phone) {
		setPhoneNumber(phone);
	}

	public String getVerifyCode() {
		return verifyCode;
	}

	public void setVerifyCode(String verifyCode) {
		this.verifyCode = verifyCode;
	}

	public String getCode() {
		return getVerifyCode();
	}

	public void setCode(String code) {
		setVerifyCode(code);
	}

	public String getPtime() {
		return ptime;
	}

	public void setPtime(String ptime) {
		this.ptime = ptime;
	}

	public String getExpireTime() {
		return getPtime();
	}

	public void setExpireTime(String expireTime) {
		setPtime(expireTime);
	}
}
