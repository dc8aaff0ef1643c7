/*
 * One page of ScanCware results: the page index, a total count, a message and the items on this
 * page. The list is kept by reference as passed to setCwareList, and message can be set but has no
 * getter.
 */
package com.obdera.chinaacc.phone.scan.model;

import java.io.Serializable;
import java.util.List;

public class ScanCwareGroup implements Serializable {
	private int totalCount;
	private int pageIndex;
	private String message;
	private List<ScanCware> cwareList;

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public List<ScanCware> getCwareList() {
		return cwareList;
	}

	public void setCwareList(List<ScanCware> cwareList) {
		this.cwareList = cwareList;
	}

}
