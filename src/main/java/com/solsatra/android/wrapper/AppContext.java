package com.solsatra.android.wrapper;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The running activity and what the game asks of the device.
 */
public final class AppContext {

	private static Context context;
	public static String userAgent;

	/**
	 * Called by the activity in onCreate: it becomes the context, and the user agent is read
	 * later on the UI thread (UserAgentLoader builds a WebView).
	 */
	public static void init(Activity activity) {
		context = activity;
		new Handler(Looper.getMainLooper()).post(new UserAgentLoader());
	}

	public static Context getContext() {
		return context;
	}

	/**
	 * AES with the 16-character key; null when it fails, and the game then leaves the value out.
	 */
	public static byte[] encrypt(String plain, String key) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
			return cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
		} catch (GeneralSecurityException e) {
			return null;
		}
	}

	public static String getDeviceId() {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
