/*
 * Gives Facebook request listeners shared handling for the four error callbacks: each logs the
 * exception message under the "Facebook" tag and prints its stack trace, ignoring the request's
 * state object. Subclasses only need to supply the success callback, onComplete.
 */
package com.samsung.tectiles2;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Skeleton base class for RequestListeners, providing default error 
 * handling. Applications should handle these error conditions.
 * 
 */
public abstract class BaseRequestListener implements AsyncFacebookRunner.RequestListener {
	@Override
	public void onFacebookError(FacebookError e, final Object state) {
		TectileUtil.showLog("Facebook", e.getMessage());
		e.printStackTrace();
	}

	@Override
	public void onFileNotFoundException(FileNotFoundException e,
			final Object state) {
		TectileUtil.showLog("Facebook", e.getMessage());
		e.printStackTrace();
	}

	@Override
	public void onIOException(IOException e, final Object state) {
		TectileUtil.showLog("Facebook", e.getMessage());
		e.printStackTrace();
	}

	@Override
	public void onMalformedURLException(MalformedURLException e,
			final Object state) {
		TectileUtil.showLog("Facebook", e.getMessage());
		e.printStackTrace();
	}
}
