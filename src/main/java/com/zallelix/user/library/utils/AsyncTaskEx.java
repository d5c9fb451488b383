/*
 * Runs a task in three steps: onPreExecute synchronously inside execute, doInBackground on a
 * shared pool, and onPostExecute posted back to the main looper. It also broadcasts the loading
 * state that BaseFragmentActivity turns into its dialog.
 */
package com.zallelix.user.library.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zallelix.user.common.BroadCommon;
import com.zallelix.user.library.constants.BaseConstants;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Background task: onPreExecute and onPostExecute run on the calling (main) thread,
 * doInBackground on a pool thread.
 */
public abstract class AsyncTaskEx<Params, Progress, Result> {

	/**
	 * One cached pool serves all tasks: idle threads are reused and new ones are made when all are
	 * busy, so tasks run in parallel.
	 */
	private static final Executor EXECUTOR = Executors.newCachedThreadPool();

	protected void onPreExecute() {
	}

	protected abstract Result doInBackground(Params... params);

	protected void onPostExecute(Result result) {
	}

	@SafeVarargs
	public final AsyncTaskEx<Params, Progress, Result> execute(final Params... params) {
		final Handler handler = new Handler(Looper.getMainLooper());
		onPreExecute();
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				// An exception thrown here ends the pool thread's run, and onPostExecute is then
				// never called.
				final Result result = doInBackground(params);
				handler.post(new Runnable() {
					@Override
					public void run() {
						onPostExecute(result);
					}
				});
			}
		});
		return this;
	}

	/** Asks the screens to show their loading dialog. */
	public void showLoadingProgressDialog(Context context) {
		sendLoading(context, true);
	}

	public void dismissProgressDialog(Context context) {
		sendLoading(context, false);
	}

	private void sendLoading(Context context, boolean state) {
		context.sendBroadcast(BroadCommon.newIntent(context, BaseConstants.BROADCASE_INTENT_HTTP)
				.putExtra(BaseConstants.BROADCASE_TYPE_STATE, state));
	}
}
