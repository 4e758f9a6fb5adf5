// Stand-in for the androidplus library's PriorityAsyncTask: an AsyncTask whose onPreExecute
// receives the execute() params. onPreExecute and onPostExecute run on the calling (main) thread,
// doInBackground on AsyncTask's thread pool.
package com.androidplus.os;

import android.os.AsyncTask;

public abstract class PriorityAsyncTask<Params, Progress, Result> {

	private final AsyncTask<Params, Progress, Result> task = new AsyncTask<Params, Progress, Result>() {
		@Override
		protected Result doInBackground(Params... params) {
			return PriorityAsyncTask.this.doInBackground(params);
		}

		@Override
		protected void onPostExecute(Result result) {
			PriorityAsyncTask.this.onPostExecute(result);
		}
	};

	@SafeVarargs
	public final PriorityAsyncTask<Params, Progress, Result> execute(Params... params) {
		onPreExecute(params);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		return this;
	}

	protected void onPreExecute(Params... params) {
	}

	protected abstract Result doInBackground(Params... params);

	protected void onPostExecute(Result result) {
	}
}
