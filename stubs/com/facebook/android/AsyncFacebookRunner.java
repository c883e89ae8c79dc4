// Stand-in for the old Facebook Android SDK's AsyncFacebookRunner (com.facebook.android): runs a
// Facebook request on a new thread and hands the reply to a RequestListener.
package com.facebook.android;

import java.io.IOException;

public class AsyncFacebookRunner {

	private final Facebook facebook;

	public AsyncFacebookRunner(Facebook facebook) {
		this.facebook = facebook;
	}

	/**
	 * Returns at once; the listener is called on the request's own thread.
	 */
	public void request(final String graphPath, final RequestListener listener) {
		new Thread() {
			public void run() {
				String response;
				try {
					response = facebook.request(graphPath);
				} catch (IOException e) {
					listener.onIOException(e, null);
					return;
				}
				listener.onComplete(response, null);
			}
		}.start();
	}

	public static interface RequestListener {

		/** response is the JSON reply as text; state is always null here. */
		public void onComplete(String response, Object state);

		public void onIOException(IOException e, Object state);
	}
}
