/*
 * Serializable bag of a user's profile fields, nearly all strings that start empty, plus a
 * completion percentage. Besides plain getters and setters, several extra setters write into
 * existing fields under other names. One field can therefore hold two kinds of value, and the
 * setter called last decides what its getter returns. toString renders a subset of the fields and
 * also logs it.
 */
package com.obdera.chinaacc.phone.personal.profile;

import android.util.Log;

import java.io.Serializable;

/**
 * 个人资料类
 * 
 * 
 */
public class UserProfile implements Serializable {
	/*
	 * *************************************************** 个人基本资料
	 ****************************************************/
	private String userId = "";

	private String nickName = "";

	private String sex = "";

	private String address = "";

	private String birthday = "";

	private String name = "";

	private String phone = "";

	private String email = "";

	private String sign = "";
	private String province = "";
	private String city = "";

	// 个人资料填写比例
	private int percent = 0;
	
	private String school = "";
	
	private String grade = "";
	
	/**
	 * Unlike the fields above, major and studentNo start null, so their getters return null until
	 * they are set.
	 */
	private String major,studentNo;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getPercent() {
		return percent;
	}

	public void setPercent(int percent) {
		this.percent = percent;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("[");
		builder.append("nickName=" + nickName);
		builder.append(",sex=" + sex);
		builder.append(",address=" + address);
		builder.append(",birthday=" + birthday);
		builder.append(",name=" + name);
		builder.append(",phone=" + phone);
		builder.append(",email=" + email);
		builder.append(",sign=" + sign);
		builder.append(",percent=" + percent);
		builder.append("]");

		String info = builder.toString();
		Log.d("test", "info=" + info);

		return info;
	}

	public void setProvince(String _province) {
		province = _province;
		
	}

	public void setCity(String _city) {
		city = _city;
		
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getMajor() {
		return major;
	}

	public void setMajor(String major) {
		this.major = major;
	}

	public String getStudentNo() {
		return studentNo;
	}

	public void setStudentNo(String studentNo) {
		this.studentNo = studentNo;
	}

	/** CourseApi sends the avatar URL from getUserId(). */
	public void setIconUrl(String iconUrl) {
		// Overwrites the same field as setUserId, so calling one after the other keeps only the
		// later value.
		this.userId = iconUrl;
	}

	public void setFullName(String fullName) {
		// Writes the same field as setName, so getName returns whichever of the two ran last.
		this.name = fullName;
	}

	public void setMobilePhone(String mobilePhone) {
		// Writes the same field as setPhone; getPhone reads this value back.
		this.phone = mobilePhone;
	}

	public void setFullC(int fullC) {
		// Writes the same field as setPercent, the profile fill ratio.
		this.percent = fullC;
	}

	/** CourseApi sends a password change from getSchool() (old) and getGrade() (new). */
	public void setOldPassword(String oldPassword) {
		// Shares the school field, so after this call getSchool returns the old password and any
		// school name is gone.
		this.school = oldPassword;
	}

	public void setNewPassword(String newPassword) {
		// Shares the grade field with setGrade; the new password replaces any stored grade.
		this.grade = newPassword;
	}

	/** CourseApi sends the province from getMajor(). */
	public void setRegion(String province) {
		// Overwrites major, so after this call getMajor returns the province instead.
		this.major = province;
	}
}
