/*
 * Runs GLLib against a Robolectric activity. It covers reading pack entries and text strings,
 * saving records across an activity restart, key and pointer edge state from frame to frame, and a
 * main loop that stops on request. A stub MIDlet turns quitApp into a latch countdown, so the loop
 * test can wait for the program to end.
 */
package com.solsatra.android.GAND.GloftMOUN.S800x480;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.solsatra.android.wrapper.AppContext;
import com.solsatra.android.wrapper.WrapperTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

@RunWith(WrapperTestRunner.class)
public class GLLibTest {

    private ActivityController<Activity> activity;
    /**
     * Counted down by the stub's quitApp, which the loop reaches once pendingState is -1.
     */
    private final CountDownLatch quit = new CountDownLatch(1);
    private final MIDlet app = new MIDlet() {
        public void startApp() {
        }

        public void pauseApp() {
        }

        public void destroyApp() {
        }

        @Override
        public void quitApp() {
            quit.countDown();
        }
    };

    // Ends the program in its third frame.
    private final class Screen extends GLLib {
        int frames;

        Screen() {
            super(app, Display.getDisplay(app));
        }

        @Override
        void update() {
            // Frames are counted only after graphics is set. The third such frame sets
            // pendingState to -1, which asks the loop to end.
            if (graphics != null && ++frames == 3) {
                pendingState = -1;
            }
        }
    }

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(Activity.class).setup();
        // Registers the new activity as the context that the wrapper's getContext calls return.
        AppContext.init(activity.get());
    }

    @Test
    public void packEntriesReadBack() {
        GLLib.openPack("/gllibtest");
        assertArrayEquals(new int[] {7, -2}, (int[]) GLLib.getPackData(0));
        GLLib.loadTextPack("/gllibtest", 1);
        // A string id combines the pack number, shifted up by Fixed.shift, with the index inside
        // the pack; here that is string 1 of text pack 1.
        assertEquals("Ok", GLLib.getString(1 << Fixed.shift | 1));
        // Index 2 has no entry in this pack, so the lookup gives null.
        assertNull(GLLib.getString(1 << Fixed.shift | 2));
    }

    @Test
    public void recordSurvivesRestart() {
        GLLib.saveRecord("Maint", new byte[] {1, 2, 3, 4});
        activity.pause().stop().destroy();
        // Builds a new activity, so the record can only come back from storage. A record name
        // never saved, like "Robin", gives null.
        launch();
        assertArrayEquals(new byte[] {1, 2, 3, 4}, GLLib.loadRecord("Maint"));
        assertNull(GLLib.loadRecord("Robin"));
    }

    @Test
    public void keysAndPointersAcrossPressAndRelease() {
        Screen s = new Screen();
        GLLib.resetKeys();
        // Key code -5 maps to game key 5, as the assertions that follow show.
        s.keyPressed(-5);
        GLLib.updateFrame();
        assertTrue(GLLib.wasKeyPressed(5) && GLLib.isKeyDown(5));
        assertEquals(5, GLLib.getPressedKey());
        GLLib.updateFrame();
        assertFalse(GLLib.wasKeyPressed(5));
        assertTrue(GLLib.isKeyDown(5));
        s.keyReleased(-5);
        // a tap between two frames still shows as pressed
        s.keyPressed('2');
        s.keyReleased('2');
        GLLib.updateFrame();
        assertTrue(GLLib.wasKeyReleased(5) && !GLLib.isKeyDown(5));
        assertTrue(GLLib.wasKeyPressed(8));
        GLLib.updateFrame();
        assertFalse(GLLib.isKeyDown(8));

        s.pointerPressed(100, 50);
        assertEquals(100, GLLib.pointersX[0]);
        GLLib.updateFrame();
        // Pointer 0 at (100, 50) lies inside the 20-by-20 box at (90, 40), but not inside the box
        // at (0, 0).
        assertTrue(GLLib.isPointerIn(0, 1, 90, 40, 20, 20));
        GLLib.updateFrame();
        assertTrue(GLLib.isPointerIn(0, 4, 90, 40, 20, 20));
        assertFalse(GLLib.isPointerIn(0, 4, 0, 0, 20, 20));
        s.pointerDragged(100, 50); // the lift (Canvas.onTouchEvent)
        GLLib.updateFrame();
        assertTrue(GLLib.wasPointerReleased(0));
        GLLib.updateFrame();
        assertFalse(GLLib.wasPointerReleased(0));
    }

    @Test
    public void loopUpdatesUntilExitRequested() throws InterruptedException {
        // Clears any state left from other tests, so the loop starts running rather than exiting
        // at once.
        GLLib.pendingState = GLLib.requestedState = 0;
        Screen s = new Screen();
        s.start();
        assertTrue(quit.await(5, TimeUnit.SECONDS));
        // The loop stops right after the update that asked to exit, so exactly three frames ran.
        assertEquals(3, s.frames);
        assertTrue(GLLib.exiting);
    }
}
