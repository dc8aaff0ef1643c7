/*
 * Links a DataSource to a ResultCallback: fetch passes the callback stored by setCallback to
 * source.load, which decides when to report. Call setCallback before fetch, or load receives null.
 */
package com.obdera.chinaacc.phone.shopping.task;

public class Fetcher {
	
	private DataSource source;
	private ResultCallback callback;

	public Fetcher(DataSource source) {
		super();
		this.source = source;
	}

	public void fetch() {
		if (source != null) {
			source.load(callback);
		}
	}

	public void setCallback(ResultCallback callback) {
		this.callback = callback;
	}

	public static interface ResultCallback {
		public void onSuccess(Object arg);

		public void onFailure(Object arg);
	}

	public static interface DataSource {
		public void load(ResultCallback callback);
	}

}
