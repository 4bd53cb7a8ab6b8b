package cn.obvifen.sdk.common.utils;

import android.app.Activity;

/**
 * execute runs doInBackground on a new thread, then onPostExecute with its result on the owner
 * activity's UI thread; if the owner is finishing by then, onCancelled runs instead.
 */
public abstract class SdkAsyncTask<T> {

	protected abstract T doInBackground();

	protected abstract void onPostExecute(T result);

	public abstract Activity getOwnerActivity();

	protected void onCancelled() {
	}

	public void execute() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final T result = doInBackground();
				final Activity owner = getOwnerActivity();
				owner.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (owner.isFinishing()) {
							onCancelled();
						} else {
							onPostExecute(result);
						}
					}
				});
			}
		}).start();
	}
}
