package com.veltavo.lol.doubi.module.data;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

/**
 * AsyncTask with the pool that image loads run on.
 */
public abstract class BackgroundTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
	public static final Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
}
