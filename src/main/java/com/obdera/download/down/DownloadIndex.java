/*
 * Value key that identifies a download. It is compared with equals across the controller, manager
 * and service lists, and carried in broadcasts as a Serializable extra.
 */
package com.obdera.download.down;

import java.io.Serializable;

/**
 * 类的主要功能说明<br/>
 * <p>
 * 文件下载Index, 服务于文件下载
 */
@SuppressWarnings("serial")
public class DownloadIndex implements Serializable {
	private String firstKey = "";
	private String secondKey = "";
	/**
	 * No constructor or setter assigns thirdKey, so every instance keeps its initial value and
	 * equality turns on the first two keys.
	 */
	private String thirdKey = "";

	public DownloadIndex(String firstKey, String secondKey) {
		super();
		this.firstKey = firstKey;
		this.secondKey = secondKey;
	}

	public String getFirstKey() {
		return this.firstKey;
	}

	public String getSecondKey() {
		return this.secondKey;
	}

	public String getThirdKey() {
		return this.thirdKey;
	}

	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (o != null && o instanceof DownloadIndex) {
			DownloadIndex index = (DownloadIndex) o;
			if (this.firstKey.equals(index.getFirstKey())
					&& this.secondKey.equals(index.getSecondKey())
					&& this.thirdKey.equals(index.getThirdKey())) {
				result = true;
			}
		}
		return result;
	}
}
