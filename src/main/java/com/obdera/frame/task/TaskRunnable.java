/*
 * Runs the wrapped task on whatever thread runs this runnable.
 */
package com.obdera.frame.task;

/**
 * 在线程中执行一个任务（如数据库升级）
 */
public class TaskRunnable implements Runnable {

	private final Runnable task;

	public TaskRunnable(Runnable task) {
		this.task = task;
	}

	@Override
	public void run() {
		task.run();
	}
}
