package com.solsatra.android.wrapper;

import android.webkit.WebView;

/**
 * Runnable responsible for loading user agent using webview
 * 
 */
final class UserAgentLoader implements Runnable {

	/**
	 * Sets AppContext.userAgent; any exception while building the WebView falls back to the fixed
	 * string below.
	 */
	@Override
	public final void run() {
		try {
			AppContext.userAgent = (new WebView(AppContext.getContext())).getSettings().getUserAgentString();
		} catch (Exception e) {
			AppContext.userAgent = "GL_EMU_001"; //fallback user agent when the webview cannot be created
		}
	}

}
