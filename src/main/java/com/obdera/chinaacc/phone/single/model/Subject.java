package com.obdera.chinaacc.phone.single.model;

/**
 * A day of the practice calendar (CalendarRecordParser): name, url and code as holders.
 */
public class Subject {
	/**
	 * Plain holders with no parsing or checks here, so any field may be null.
	 */
	private String name;
	private String url;
	private String code;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
