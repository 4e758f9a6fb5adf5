// Stand-in for the androidplus library's ResultClient: a Parcelable result receiver for a
// service in the same process. send() from any thread delivers onReceiveResult on the Handler
// given to the constructor. A parcelled copy (e.g. an Intent extra) reads back as the same live
// client. Every code is delivered, also those left out of resultCodes (e.g. UpgradeManager's
// progress code 4).
// Not built on android.os.ResultReceiver: Robolectric's shadow of it delivers on the sending
// thread and does not link parcelled copies.
package com.androidplus.os;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class ResultClient implements Parcelable {
	private static final Map<Integer, WeakReference<ResultClient>> live =
			new HashMap<Integer, WeakReference<ResultClient>>();
	private static int nextId = 1;

	private final Handler handler;
	private int id;

	public ResultClient(Handler handler, int[] resultCodes) {
		this.handler = handler;
	}

	/** Delivered on the Handler, or on the calling thread when there is none. */
	public void send(final int resultCode, final Bundle resultData) {
		if (handler == null) {
			onReceiveResult(resultCode, resultData);
		} else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					onReceiveResult(resultCode, resultData);
				}
			});
		}
	}

	protected void onReceiveResult(int resultCode, Bundle resultData) {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		synchronized (live) {
			if (id == 0) {
				id = nextId++;
				live.put(id, new WeakReference<ResultClient>(this));
			}
		}
		out.writeInt(id);
	}

	public static final Parcelable.Creator<ResultClient> CREATOR = new Parcelable.Creator<ResultClient>() {
		@Override
		public ResultClient createFromParcel(Parcel in) {
			int id = in.readInt();
			synchronized (live) {
				WeakReference<ResultClient> ref = live.get(id);
				ResultClient client = ref != null ? ref.get() : null;
				if (client == null) {
					// The client is gone: results sent to this copy are dropped.
					live.remove(id);
					client = new ResultClient(null, new int[0]);
				}
				return client;
			}
		}

		@Override
		public ResultClient[] newArray(int size) {
			return new ResultClient[size];
		}
	};
}
