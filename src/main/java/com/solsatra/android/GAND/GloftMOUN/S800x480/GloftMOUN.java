/*
 * MIDlet lifecycle entry holding one static GameScreen engine: the first startApp builds and
 * initialises it, each startApp then starts it, pauseApp stops it and so needs an earlier
 * startApp, and destroyApp requests exit.
 */
package com.solsatra.android.GAND.GloftMOUN.S800x480;

public class GloftMOUN extends javax.microedition.midlet.MIDlet {

    public static GloftMOUN instance;
    public static GameScreen engine;

    public GloftMOUN() {
        instance = this;
    }

    @Override
    public final void startApp()
    {
        if(engine == null)
        {
            engine = new GameScreen(this, javax.microedition.lcdui.Display.getDisplay(this));
            engine.init();
        }
        engine.start();
    }

    @Override
    public final void pauseApp()
    {
        engine.stop();
    }

    @Override
    public final void destroyApp()
    {
        if(engine != null)
        {
            // langCode is reset to 0 before saveMaintData runs, so that save sees 0 rather than 3.
            if(GameScreen.langCode == 3)
            {
                GameScreen.langCode = 0;
                GameScreen.saveMaintData();
            }
            if(!GameScreen.exitRequested)
            {
                GameScreen.exitRequested = true;
                GLLib.pendingState = -1;
            }
        }
    }
}
