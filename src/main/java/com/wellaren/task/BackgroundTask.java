/*
 * Subclasses supply the steps. execute calls onPreExecute at once, hands doInBackground to a
 * shared single-thread executor, and posts the result back to the main looper for onPostExecute.
 */
package com.wellaren.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Work that runs off the main thread. Tasks run one after another on one background thread, in the
 * order they were started; onPreExecute runs on the caller's thread and onPostExecute on the main
 * thread, after which the status is FINISHED.
 */
public abstract class BackgroundTask {
	public enum Status {
		PENDING, RUNNING, FINISHED
	}

	/**
	 * A single daemon thread serves every task, so a slow task delays all later ones, and the
	 * thread does not keep the process alive.
	 */
	private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
		Thread thread = new Thread(runnable, "BackgroundTask");
		thread.setDaemon(true);
		return thread;
	});

	public volatile Status status = Status.PENDING;

	public final void execute(Void... params) {
		// The status is RUNNING before onPreExecute and becomes FINISHED only after onPostExecute
		// has run.
		this.status = Status.RUNNING;
		this.onPreExecute();
		Handler mainThread = new Handler(Looper.getMainLooper());
		EXECUTOR.execute(() -> {
			Object result = this.doInBackground();
			mainThread.post(() -> {
				this.onPostExecute(result);
				this.status = Status.FINISHED;
			});
		});
	}

	protected abstract void onPreExecute();

	protected abstract Object doInBackground();

	protected abstract void onPostExecute(Object result);

	protected abstract void onCancelled();
}
