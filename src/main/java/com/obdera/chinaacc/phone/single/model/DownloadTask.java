package com.obdera.chinaacc.phone.single.model;

/**
 * The sign-in status reply as SignInParser fills it: msg, code, the signed flag and the gold.
 */
public class DownloadTask {
	/**
	 * A plain holder with public fields. Nothing here checks their values.
	 */
	public String path;
	public int id;
	public boolean done;
	public int progress;
}
