/*
 * Single-value enum whose code is read from CurrentSiteCode.code on every call, never cached here.
 */
package com.obdera.play.model;

import com.obdera.frame.config.CurrentSiteCode;

/**
 * 站点类型，code 为网校站点代码
 */
public enum SiteType {
	/** 当前网校（代码取 CurrentSiteCode.code） */
	CURRENT;

	/**
	 * Returns whatever CurrentSiteCode.code holds at call time.
	 */
	public String getCode() {
		return CurrentSiteCode.code;
	}
}
