package com.solsatra.android.GAND.GloftMOUN.S800x480;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.solsatra.android.wrapper.WrapperTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.microedition.app.GameActivity;
import javax.microedition.media.AndroidPlayer;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

/**
 * The README's start command (run by name, not part of the test suite): starts GameActivity as
 * Android does and does the host's part only. The game's own loop runs in real time; the lines of the
 * file in -Dplay.script are played (wait MS, tap X Y, drag X1 Y1 X2 Y2, key NAME, back, hide, show, shot, locale
 * xx_YY, reached N and setting NAME VALUE before the start; coordinates in the game's 800x480 screen), each shot
 * is saved as a numbered PNG in -Dplay.out, and every change of GameScreen's state, of the music player's state
 * and every link the game opens are printed.
 */
@RunWith(WrapperTestRunner.class)
public class PlaySession {

	ActivityController<GameActivity> controller;
	private View view;
	private int state = -100, shots;
	private State music;

	@Test
	public void play() throws Exception {
		File out = new File(System.getProperty("play.out", "shots"));
		out.mkdirs();
		for (String line : Files.readAllLines(Paths.get(System.getProperty("play.script", "play.txt")))) {
			String[] w = line.trim().split("\\s+");
			if (view == null && !w[0].equals("locale") && !w[0].equals("reached") && !w[0].equals("setting"))
				start();
			switch (w[0]) {
			case "reached": reached(Integer.parseInt(w[1])); break;
			case "setting": MIDlet.attributes.setProperty(w[1], w[2]); break; // a line of the settings file (app.jad)
			case "locale": Locale.setDefault(new Locale(w[1].split("_")[0], w[1].split("_")[1])); break;
			case "wait": run(Integer.parseInt(w[1])); break;
			case "tap": tap(Integer.parseInt(w[1]), Integer.parseInt(w[2])); break;
			case "drag":
				touch(MotionEvent.ACTION_DOWN, Integer.parseInt(w[1]), Integer.parseInt(w[2]));
				touch(MotionEvent.ACTION_MOVE, Integer.parseInt(w[3]), Integer.parseInt(w[4]));
				run(100);
				touch(MotionEvent.ACTION_UP, Integer.parseInt(w[3]), Integer.parseInt(w[4]));
				break;
			case "touch":
				touch(MotionEvent.ACTION_DOWN, Integer.parseInt(w[1]), Integer.parseInt(w[2]));
				run(Integer.parseInt(w[3]));
				touch(MotionEvent.ACTION_UP, Integer.parseInt(w[1]), Integer.parseInt(w[2]));
				break;
			case "key": key(KeyEvent.keyCodeFromString("KEYCODE_" + w[1])); break;
			case "hold": hold(KeyEvent.keyCodeFromString("KEYCODE_" + w[1]), Integer.parseInt(w[2])); break;
			case "back": key(KeyEvent.KEYCODE_BACK); break;
			case "hide": controller.pause(); break; // the app leaves the screen (activity paused)
			case "show": controller.resume(); break;
			case "shot": shot(new File(out, String.format("%03d.png", ++shots))); break;
			default: break;
			}
			if (view == null)
				continue;
			run(50);
			Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (link != null)
				System.err.println("opened " + link.getAction() + " " + link.getDataString());
			State now = sound(0);
			if (now != music)
				System.err.println("music " + (music = now));
		}
		controller.pause().stop().destroy();
	}

	void start() {
		// The host's part: MediaPlayer's media info for every sound file, 1000 ms long. Robolectric restarts a
		// looping player from its end event and then schedules its next event a second time, so a looping
		// player's events would double every loop; here it goes back to its start 1 ms before its end, dropping
		// the event scheduled twice, as a real looping player plays on.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(1000, 0);
				info.scheduleEventAtOffset(999, new ShadowMediaPlayer.MediaEvent() {
					public void run(MediaPlayer player, ShadowMediaPlayer shadow) {
						if (player.isLooping()) {
							shadow.doStop();
							shadow.setCurrentPosition(0);
							shadow.doStart();
						}
					}
				});
				return info;
			}
		});
		// The window is shown before the resume that starts the game, so that its first frames show.
		controller = Robolectric.buildActivity(GameActivity.class).create().start().postCreate(null).visible();
		shadowOf(Looper.getMainLooper()).idle();
		controller.resume();
		shadowOf(Looper.getMainLooper()).idle();
		view = controller.get().findViewById(android.R.id.content);
	}

	// Lets the game thread run for ms of real time while the main looper serves the UI thread.
	void run(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		do {
			ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
			shadowOf(Looper.getMainLooper()).idle();
			if (GameScreen.currentScreen != state)
				System.err.println("state " + state + " -> " + (state = GameScreen.currentScreen));
			Thread.sleep(16);
		} while (System.currentTimeMillis() < end);
	}

	// The state of the Android player behind the game's player on that channel (0 music, 1-9 effects), or null.
	static State sound(int channel) throws Exception {
		Field players = SoundManager.class.getDeclaredField("players");
		players.setAccessible(true);
		AndroidPlayer player = (AndroidPlayer) ((Player[]) players.get(null))[channel];
		return player == null ? null : shadowOf(player.mediaPlayer).getState();
	}

	// Runs until GameScreen is in the given state, at most ms; true if it got there.
	boolean runUntil(int wanted, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (GameScreen.currentScreen != wanted && System.currentTimeMillis() < end)
			run(50);
		return GameScreen.currentScreen == wanted;
	}

	// From the start: the title, then a tap to the main menu.
	void menu() throws InterruptedException {
		assertTrue(runUntil(5, 30000));
		assertTrue(tapUntil(400, 240, 6));
	}

	// From the main menu, each step taps the row at y = step[0] and waits for state step[1].
	private void menu(int[]... steps) throws InterruptedException {
		for (int[] step : steps) {
			run(500);
			assertTrue(tapUntil(400, step[0], step[1]));
		}
	}

	// Play, New game, slot 1, until the first level is loading.
	void newGame() throws InterruptedException {
		menu();
		menu(new int[] {198, 23}, new int[] {208, 21}, new int[] {208, 4});
	}

	// A progress record in which slot 0 reached the given level, with no game in progress.
	static void reached(int level) throws java.io.IOException {
		byte[] progress = new byte[1653];
		progress[5] = (byte) level;
		progress[6] = progress[8] = progress[29] = -1;
		progress[1] = progress[2] = 1; // music and sound effects on
		save(progress);
	}

	static void save(byte[] progress) throws java.io.IOException {
		try (java.io.OutputStream out = org.robolectric.RuntimeEnvironment.getApplication().openFileOutput("rms_Robin", 0)) {
			out.write(progress);
		}
	}

	// A progress record in which the game stands at the given level (slot 0 reached the one before).
	static void inProgress(int level) throws java.io.IOException {
		byte[] progress = new byte[1653];
		progress[5] = (byte) (level - 1);
		progress[6] = progress[29] = -1;
		progress[8] = (byte) level;
		save(progress);
	}

	// inProgress, then from the start: Continue, until the level loads.
	void continueAt(int level) throws Exception {
		inProgress(level);
		start();
		menu();
		run(500);
		tap(400, 198); // Continue
		assertTrue(runUntil(4, 5000));
	}

	// From the start, with slot 1 at level 3: the main menu, then pickLevel.
	void playLevel(int y) throws Exception {
		reached(3);
		start();
		menu();
		pickLevel(y);
	}

	// From the main menu: Play, Levels, slot 1, the level in the row at y, Yes, until it plays.
	void pickLevel(int y) throws InterruptedException {
		menu(new int[] {198, 23}, new int[] {278, 21}, new int[] {208, 7});
		run(300);
		tap(400, y);
		run(500);
		tap(280, 318); // Yes
		assertTrue(runUntil(4, 5000));
		startLevel();
		run(500);
	}

	// Waits until the level has loaded, then taps to start it.
	void startLevel() throws InterruptedException {
		run(500); // state 4 clears cueReady on its first frame
		for (int i = 0; i < 150 && !GameScreen.cueReady; i++)
			run(100);
		assertTrue(tapUntil(400, 240, 14));
	}

	// A tap in a screen's first frames, while its touch layout is built, is lost on a slow machine: tap again.
	boolean tapUntil(int x, int y, int wanted) throws InterruptedException {
		for (int i = 0; i < 5; i++) {
			tap(x, y);
			if (runUntil(wanted, 2000))
				return true;
		}
		return false;
	}

	void tap(int x, int y) throws InterruptedException {
		touch(MotionEvent.ACTION_DOWN, x, y);
		run(100);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	void touch(int action, int x, int y) {
		// The game's screen is shown scaled to fit the view, centred.
		float scale = Math.min(view.getWidth() / 800f, view.getHeight() / 480f);
		float vx = (view.getWidth() - 800 * scale) / 2 + x * scale;
		float vy = (view.getHeight() - 480 * scale) / 2 + y * scale;
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, vx, vy, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	void key(int code) throws InterruptedException {
		controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		run(100);
		controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	// Holds a key down for ms, as a player keeps a direction pressed.
	void hold(int code, int ms) throws InterruptedException {
		controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		run(ms);
		controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	Bitmap screen() {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new android.graphics.Canvas(bitmap));
		return bitmap;
	}

	private void shot(File file) throws Exception {
		try (FileOutputStream stream = new FileOutputStream(file)) {
			screen().compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.err.println("shot " + file);
	}
}
