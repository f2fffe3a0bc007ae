/*
 * Checks that records from another device are not trusted. The test writes an options record and a
 * phone-id record that do not match this phone, sets this phone's IMEI and starts the game. It
 * then expects a first run, options reset to defaults, and the stored id left as it was.
 */
package com.solsatra.android.GAND.GloftMOUN.S800x480;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.solsatra.android.wrapper.WrapperTestRunner;

import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(WrapperTestRunner.class)
public class DeviceCheckTest {

	@Test
	public void recordsOfAnotherDeviceLoseTheirOptions() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		PlaySession.reached(3); // music and sound effects on
		try (FileOutputStream out = app.openFileOutput("rms_Maint", 0)) {
			// These values differ from the defaults {100, 100, 0, 0} checked later, so a reset is
			// visible.
			out.write(new byte[] {40, 70, 1, 2}); // volumes 40 and 70, language 2
		}
		try (FileOutputStream out = app.openFileOutput("rms_PhoneIdDM", 0)) {
			out.write("another".getBytes("UTF-8"));
		}
		// this phone's IMEI, which GameActivity reads with the permission that the manifest asks for
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei("this");
		try {
			PlaySession s = new PlaySession();
			s.start();
			// Waits up to 30 seconds for screen 5, once the game has checked the records.
			assertTrue(s.runUntil(5, 30000));
			assertEquals("this", System.getProperty("IMEI"));
			assertTrue(GameScreen.firstRun);
			byte[] maint = new byte[4];
			try (FileInputStream in = app.openFileInput("rms_Maint")) {
				assertEquals(4, in.read(maint));
			}
			assertArrayEquals(new byte[] {100, 100, 0, 0}, maint); // the options as on a first run
			byte[] id = new byte[16];
			try (FileInputStream in = app.openFileInput("rms_PhoneIdDM")) {
				// The buffer holds 16 bytes, and the 7 bytes of "another" are read back whole.
				assertEquals("another", new String(id, 0, in.read(id), "UTF-8")); // not taken over
			}
			s.controller.pause().stop().destroy();
		} finally {
			// The IMEI is a JVM-wide system property, so it is cleared even on failure to keep it
			// out of later tests.
			System.clearProperty("IMEI");
		}
	}
}
