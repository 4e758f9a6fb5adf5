// Stand-in for the androidplus library's ConcurrentIntentService: a Service that hands each
// started Intent to onHandleIntent on a worker thread. onPreHandleIntent runs first on the main
// thread and may skip the Intent; the service stops only when told to (stopSelf).
package com.androidplus.os;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public abstract class ConcurrentIntentService extends Service {
	private final boolean redelivery;
	private final ExecutorService executor;
	private final Set<Thread> running = new HashSet<Thread>();

	/** redelivery: restart with the last Intent if the process dies while handling it. */
	public ConcurrentIntentService(final String name, boolean redelivery) {
		this.redelivery = redelivery;
		this.executor = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				return new Thread(r, "ConcurrentIntentService[" + name + "]");
			}
		});
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		if (intent != null && onPreHandleIntent(intent) && !executor.isShutdown()) {
			executor.execute(new Runnable() {
				@Override
				public void run() {
					Thread worker = Thread.currentThread();
					synchronized (running) {
						running.add(worker);
					}
					try {
						onHandleIntent(intent);
					} finally {
						synchronized (running) {
							running.remove(worker);
						}
					}
				}
			});
		}
		return redelivery ? START_REDELIVER_INTENT : START_NOT_STICKY;
	}

	/** Returning false skips the Intent. Called on the main thread. */
	protected boolean onPreHandleIntent(Intent intent) {
		return true;
	}

	protected abstract void onHandleIntent(Intent intent);

	/** Interrupts the Intents being handled now. */
	public void cancel() {
		synchronized (running) {
			for (Thread worker : running) {
				worker.interrupt();
			}
		}
	}

	@Override
	public void onDestroy() {
		cancel();
		executor.shutdown();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
