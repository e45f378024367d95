/*
 * Callback base for ZWAsyncTask; the task's constructor links itself in through setTask, so
 * subclasses can reach the task's context and state.
 */
package cn.quanelia.base.util.rest;

import cn.quanelia.base.util.ZWLogger;

/**
 * Callbacks of a ZWAsyncTask, all on the main thread: preDoing before the request,
 * afterTaskDoing after it (also when cancelled), then postResult or postError.
 */
public abstract class AsyncTaskHandler<T> {

	private ZWAsyncTask<T> task;

	public ZWAsyncTask<T> getTask() {
		return task;
	}

	public void setTask(ZWAsyncTask<T> task) {
		this.task = task;
	}

	public void preDoing() {
	}

	public void afterTaskDoing() {
	}

	public abstract void postResult(ZWResult<T> result);

	public void postError(ZWResult<T> result, Exception e) {
		// By default an error is only logged.
		ZWLogger.e(this, "请求失败:" + e);
	}
}
