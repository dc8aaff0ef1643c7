package com.obdera.classroom.cwarepackage.config;

public class ImportItem {
	private String path;
	/**
	 * Defaults to 4 and has a setter. Nothing here keeps it at or below maxThreadCount.
	 */
	private int threadCount = 4;
	/**
	 * Fixed at 4, with no setter.
	 */
	private int maxThreadCount = 4;

	public void setPath(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	public void setThreadCount(int threadCount) {
		this.threadCount = threadCount;
	}

	public int getThreadCount() {
		return threadCount;
	}

	public int getMaxThreadCount() {
		return maxThreadCount;
	}

}
