// Stand-in for the old Facebook Android SDK's DialogError (com.facebook.android), named by the
// game's DialogListener callbacks; the stand-in SDK never raises it.
package com.facebook.android;

public class DialogError extends Exception {

	private static final long serialVersionUID = 1L;
}
