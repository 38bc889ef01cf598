package com.obrirex.bluetoseccontroller;

import android.os.AsyncTask;

public class Utils {

	/**
	 * Runs the task on the thread pool, so that it does not wait behind other tasks.
	 */
	@SafeVarargs
	public static <T> void executeAsyncTask(AsyncTask<T, ?, ?> task, T... params) {
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}
}
