/*
 * Runs the per-frame loop of a touch-screen game canvas. update() advances frame timers, replays
 * or delays sounds, watches a key sequence that switches toggles, applies pending screen changes
 * and draws debug overlays. The pointer callbacks store up to two touch positions in shared static
 * flags, and update() replays them as releases while screen 14 is showing. parseScript builds
 * per-chunk tables from a packed byte block, and redrawMap draws tile layers clipped to the active
 * door's bounds. All state is static and shared: a screen change takes effect inside update, after
 * handleEvent(3) has run for the old screen.
 */
package com.solsatra.android.GAND.GloftMOUN.S800x480;
import java.io.UnsupportedEncodingException;

public final class GameScreen extends GLLib implements ScreenLayout
{
	private static byte[][][] mapTiles;
	private static short[] cellFlags;
	public static short[] chunkIndexes;
	private static short[] chunkMaxes;
	public static byte[] cellBits;
	static byte[] saveData;
	public static int currentLevel;
	public static int currentScreen;
	public static int nextState;
	private static boolean stateChangePending;
	private static boolean inMenu;
	public static int selectedItem;
	private static int elapsedTime;
	private static int timeAccB;
	private static int lastKey;
	public static int coinCount;
	private static int lifeCount;
	private static SoundManager[] buttons;
	private static int[][] buttonRects;
	private static int cheatIndex;
	public static boolean cheatEnabled;
	private static String cheatMessage;
	private static int messageTimer;
	private static int fontSize;
	private static int pointerDownX;
	private static int pointerDownY;
	public static int ammo;
	public static int gameMode2;
	public static boolean messagesEnabled;
	private static long lastPointerTime;
	private static int frameCounter3;
	private static int fps;
	private static long lastFrameTime;
	public static int frameTicks;
	private static int animTick;
	private static int cursorOffset;
	private static int cursorX2;
	private static int cursorY2;
	private static int cursorType;
	public static Sprite[] sprites;
	public static boolean isFirstRun;
	private static int lastActionId = -1;
	private static boolean initialized = false;
	public static boolean musicOn = true;
	public static boolean musicOn2 = true;
	private static int bitMask = -1;
	private static int pendingSound = 0;
	private static int lastSelection = -1;
	public static int musicVolume = 100;
	public static int sfxVolume = 100;
	private static boolean menuChanged = false;
	private static int[][] buttonRows;
	private static int[] cheatCode;
	private static int[] cheatMasks;
	private static String[] cheatNames;
	public static byte collapseSteps;
	private static byte defaultLives;
	public static TouchController currentScreen2;
	private static int mouseDownX;
	private static int lastTab;
	private static int focusIndex;
	private static int hoverIndex;
	private static boolean mouseDown;
	private static boolean helpOpen2;
	private static boolean mouseUpPending;
	private static boolean scoresOpen;
	private static boolean creditsOpen;
	private static boolean pauseMenuOpen;
	private static boolean exitPrompt;
	static Actor activeBoard;
	public static int currentLevel2;
	public static int maxStateP0;
	public static int maxStateP1;
	private static long flagsMask;
	private static boolean cheatsEnabled;
	private static boolean blockSoftKeys;
	private static int cursorActive;
	private static boolean rollActive;

	@Override
	final void update() throws javax.microedition.a.a
	{
		// While pointer 0 is held on screen 14, each frame sends a release at the stored position.
		// exitPrompt tells pointerReleased not to clear the hold state, so the release repeats
		// every frame until a real release or a drag ends it.
		if(GameScreen.mouseDown && GameScreen.currentScreen == 14)
		{
			exitPrompt = true;
			GLLib.pointerIndex = 0;
			pointerReleased(mouseDownX, lastTab);
			exitPrompt = false;
		}
		
		// Does the same for pointer 1, using the position pointerPressed stored in focusIndex and
		// hoverIndex.
		if(helpOpen2 && GameScreen.currentScreen == 14)
		{
			exitPrompt = true;
			GLLib.pointerIndex = 1;
			pointerReleased(focusIndex, hoverIndex);
			exitPrompt = false;
		}
		
		// Scales the frame interval by Fixed.shift and then divides it by 1000. For example, an
		// interval of 50 with a shift of 8 gives 12800 / 1000 = 12.
		frameTicks = (ScreenLayout.frameInterval << Fixed.shift) / 1000;        
		GLLib.updateFrame();
        // hideNotify sets lastKey to 10, and it counts down here once per frame. It equals 1 on
        // the ninth frame, so the remembered sound replays about nine frames after the canvas
        // returns.
        if(lastKey > 0)
            lastKey--;
        if(lastKey == 1)
            if(lastActionId != -1)
            {
                // currentLevel holds the previous screen (see the state switch below). The replay
                // is skipped on screens 99, 4, 11 and 22, and on screen 20 when it was reached
                // from 22.
                if(currentScreen != 99 && currentScreen != 4 && currentScreen != 11 && currentScreen != 22 && (currentScreen != 20 || currentLevel != 22))
                    playSound(lastActionId, true);
                lastActionId = -1;
            }
        // inMenu is set on the frame a screen changes. On the next frame the new screen starts
        // with selectedItem and elapsedTime at zero before handleEvent(0) runs for it.
        if(inMenu)
        {
            inMenu = false;
            selectedItem = 0;
            elapsedTime = 0;
            handleEvent(0);
        }
		
        if(currentScreen2 != null)
        {
            currentScreen2.update();
        }
		
        int key = GLLib.getPressedKey();
        
		// Matches the key sequence one key per press. A wrong key resets progress to 0 even if it
		// would start the sequence, while -1 (no key) keeps progress. With a three-key code, the
		// third match wraps the index to 0.
		if(key == cheatCode[cheatIndex])
        {
            cheatIndex++;
            if(cheatIndex == cheatCode.length)
            {
                cheatIndex = 0;
                // The toggle only flips on screens 6 and 11, but messageTimer is reset after every
                // full sequence.
                if(GameScreen.currentScreen == 6 || GameScreen.currentScreen == 11)
                {
                    if (!cheatEnabled)
                    {
                        cheatEnabled = true;
                        cheatMessage = "CHEAT ENABLE";
                    }
                    else
                    {
                        cheatEnabled = false;
                        cheatMessage = "CHEAT DISABLE";
                    }
                }
                messageTimer = Clock.messageTicks;
            }
        }
        else if(key != -1)
            cheatIndex = 0;
		
        // Key 16 flips toggle 0. Key 17 flips every other toggle whose mask has the bit fontSize
        // selects. For example, with fontSize 3 a mask of 0x0C contains bit 8 and is flipped,
        // while index 0 is always skipped.
        if(GLLib.wasKeyPressed(16) && GameScreen.cheatEnabled)
        {
            flipToggle(0);
        }
        else
        {
            if(GLLib.wasKeyPressed(17) && GameScreen.cheatEnabled && fontSize != -1)
            {
                for(int i = 0; i < cheatMasks.length; i++)
                {
					if(i != 0 && (cheatMasks[i] & (1 << fontSize)) != 0)
                    {
                        flipToggle(i);
                    }
                }

            }
        }
		
        // While cheats are on, any key from 0 to 15 picks which mask bit key 17 tests.
        if(GameScreen.cheatEnabled && key >= 0 && key < 16)
            fontSize = key;
        handleEvent(1);
        handleEvent(2);
		TouchController.paint();
		
        // handleEvent(3) runs while currentScreen is still the old screen. Then the old screen is
        // kept in currentLevel and nextState is cleared to -1.
        if(stateChangePending)
        {
            handleEvent(3);
            stateChangePending = false;
            inMenu = true;
            currentLevel = currentScreen;
            currentScreen = nextState;
            nextState = -1;
        }
        selectedItem++;
        elapsedTime += GLLib.frameTime;
        timeAccB += GLLib.frameTime;
        // While bitMask is at least 0, sound 0 is stopped every frame. It counts down to 0 and
        // stays there, so the stopping continues.
        if(bitMask >= 0)
            stopSoundById(0);
        if(bitMask > 0)
            bitMask--;
        if(pendingSound != -1)
        {
			
            // The check comes before the decrement, so a lastSelection of 2 plays pendingSound on
            // the third frame.
            if(lastSelection == 0)
            {
                playSound(pendingSound, false);
                pendingSound = -1;
            }
            if(lastSelection > 0)
                lastSelection--;
        }
		
        if(!GLLib.soundPaused)
        {
            SoundManager.update();
        }
		
        // Toggle 5 shows an FPS readout taken from the wall-clock gap between frames. A 40 ms gap
        // gives 1000 / 40 = 25. The inequality test avoids dividing by zero when two frames share
        // a millisecond.
        if(isToggleOn(5))
        {
            frameCounter3++;
            long delta = System.currentTimeMillis();
            if(delta != lastFrameTime)
                fps = (int)(1000L / (delta - lastFrameTime));
            lastFrameTime = delta;
			
            if(sprites[69] != null && sprites[69].charMap != null)
            {
                int cw = GLLib.screen.getWidth();
                int ch = GLLib.screen.getHeight();
                GLLib.setClip(GLLib.graphics, 0, 0, cw, ch, true);
                GLLib.graphics.setColor(0xff000000);
                GLLib.fillRect(GLLib.graphics, 0, 0, GLLib.screen.getWidth() / 3, 20, true);
                sprites[69].setPalette(1);
                sprites[69].drawText(GLLib.graphics, (new StringBuffer("FPS = ")).append(fps).toString(), 1, 5, 20);
            }
        }
		
        if(cheatMessage != null)
            if(messageTimer <= 0)
                cheatMessage = null;
            else
            {
                // The strings are compared by reference. The message that is cheatNames[0] never
                // counts down, so it stays until cheatMessage is replaced, and it also prints the
                // player's position.
                if(cheatMessage != cheatNames[0])
                    messageTimer--;

                int cw = GLLib.screen.getWidth();
                int ch = GLLib.screen.getHeight();
                GLLib.setClip(GLLib.graphics, 0, 0, cw, ch, true);
                GLLib.graphics.setColor(0xff000000);
                GLLib.fillRect(GLLib.graphics, 0, 0, GLLib.screen.getWidth(), 20, true);
                sprites[69].setPalette(1);

                // Nothing in this method clears rollActive, so once set, the green banner below is
                // drawn every frame.
                if(cheatMessage == cheatNames[0] || cheatMessage == cheatNames[4])
                    rollActive = true;
                if(cheatMessage == cheatNames[0])
                    sprites[69].drawText(GLLib.graphics, (new StringBuffer(cheatMessage)).append(": ").append(Actor.player.posX2).append(",").append(Actor.player.posY2).toString(), 0, 0, 20);
                else
                    sprites[69].drawText(GLLib.graphics, cheatMessage, 0, 0, 20);
            }
		
        if(rollActive)
        {
            int cw = GLLib.screen.getWidth();
            int ch = GLLib.screen.getHeight();
            GLLib.setClip(GLLib.graphics, 0, 0, cw, ch, true);
            GLLib.graphics.setColor(0xff000000);
            GLLib.graphics.setColor(0, 255, 0);
            GLLib.graphics.drawString("LETS ROLL!!!", GLLib.screen.getWidth() - 100, 50, 0);
        }
    }

	/**
	 * The layout is as follows. Byte 0 gives the chunk count. Each chunk holds a flags short, an
	 * entry-count byte and two skipped bytes. Each entry holds a type byte and a skipped byte,
	 * then a short more for type 2 (skipped) or type 3 (merged into flagsMask), then a record
	 * count. Each record holds an offset short and a command count, and each command is an opcode
	 * plus its fixed-size arguments. Every chunkIndexes slot starts at -1, and cellBits is only
	 * allocated here.
	 */
	private final static void parseScript(byte[] data)
	{
		int n = 1;
		short count = (short)data[0];
		GameScreen.mapTiles = new byte[count][][];
		GameScreen.cellFlags = new short[count];
		GameScreen.chunkMaxes = new short[count];
		GameScreen.chunkIndexes = new short[count];
		GameScreen.cellBits = new byte[count];
		for(int n2 = 0, n3 = GameScreen.chunkIndexes.length; n2 < n3; n2++)
		{
			GameScreen.chunkIndexes[n2] = -1;
		}
		
		for(int chunk = 0; chunk < count; ++chunk)
		{
			GameScreen.cellFlags[chunk] = GLLib.readShort(data, n);
			n += 2;
			GameScreen.mapTiles[chunk] = new byte[data[n++]][];
			int idx = 0;
			int idx3 = 0;
			n += 2;
			int lxf = 0;
			while(idx < GameScreen.mapTiles[chunk].length)
			{
				// each entry is copied from its first byte to the end of its commands
				idx3 = n;
				int n4 = data[n++];
				n++;
				
				switch(n4)
				{
					case 2:
					{
						n += 2;
						break;
					}
					case 3: 
					{
						flagsMask |= tileFlagMask(GLLib.readShort(data, n));
						n += 2;
						break;
					}
					default:
						break;

				}
				int len = GLLib.readShort(data, n);
				n += 2;
				
				for(int lx = 0; lx < len; ++lx)
				{
					int offset = GLLib.readShort(data, n);
					n += 2;
					// An offset below the previous one is raised to it, so chunkMaxes ends up
					// holding the largest offset. For example, offsets 5, 3, 8 give running values
					// 5, 5, 8, and the chunk's max is 8.
					if(offset <= lxf)
					{
						offset = lxf;
					}
					int y = data[n++];
					
					for(int y2 = 0; y2 < y; y2++)
					{
						// skip the arguments of each command by its size
						switch(data[n++] & 0xFF)
						{
							case 11:
							case 12:
							case 13:
							case 21:
							case 22:
							case 23:
							case 24:
							case 31:
							case 38:
							case 41:
							case 43:
							case 44:
							case 104:
							case 121:
							case 124:
							{
								n += 4;
								break;
							}
							case 32:
							case 37:
							case 42:
							case 101:
							case 125:
							{
								n += 2;
								break;
							}
							case 39:
							case 103:
							{
								n += 6;
								break;
							}
							case 111:
							{
								n += 8;
								break;
							}
							default:
								break;
						}
					}
					
					lxf = offset;
				}
				
				int ls = n - idx3;
				// The copy is two bytes longer than the entry, and those trailing bytes stay zero.
				GameScreen.mapTiles[chunk][idx] = new byte[ls + 2];
				System.arraycopy(data, idx3, GameScreen.mapTiles[chunk][idx], 0, ls);
				idx++;
			}
			GameScreen.chunkMaxes[chunk] = (short)lxf;
		}
		
	}

	/**
	 * Returns an empty string when UTF-8 is unsupported, so callers never get null.
	 */
	private final static String decodeUtf8(byte[] s)
    {
        String tmp = "";
        try
        {

            tmp = new String(s, "UTF-8");
        }
        catch(UnsupportedEncodingException unsupportedencodingexception) { }
        return tmp;
    }
	
	/**
	 * A negative x is kept as an absolute screen X, and Y is then centred vertically. Otherwise
	 * both are made camera-relative. vx and vy are added afterwards as a fixed nudge, and the
	 * cursor animation restarts from tick 0.
	 */
	private final static void setCursor(int x, int y, int offset, int vx, int vy)
	{
		if(x < 0)
		{
			cursorX2 = x;
		}
		else
		{
			cursorX2 = x - Actor.cameraX;
		}
		
		if(x < 0)
		{
			cursorY2 = ScreenLayout.screenHeight / 2;
		}
		else
		{
			cursorY2 = y - Actor.cameraY;
		}
		
		cursorY2 += vy;
		cursorX2 += vx;
		cursorActive = 1;
		cursorType = offset;
		animTick = (cursorOffset = 0);
		if(!initialized)
		{
			playSound(50, false);
		}
		
	}
	
	final static void checkButtons(int x, int y, int width, int height)
	{
		if(GameScreen.isSpecialLevel(gameMode2))
		{
			// Scrolls the background across its extra width in step with the camera, treating ammo
			// minus screenWidth as the camera's range. For example, frame 1200, screen 800, ammo
			// 2400 and cameraX 800 give -(400*800/1600) = -200.
			sprites[62].drawRepeat(GLLib.graphics, 0, -((sprites[62].frameWidth(0) - ScreenLayout.screenWidth) * Actor.cameraX / (GameScreen.ammo - ScreenLayout.screenWidth)), 0, 0, 0, 0);
			
			if(isSpecialMode())
			{
				for(int i = 0; i < buttons.length; i++)
				{
					if(Actor.overlaps(buttonRects[i], x, y, width, height))
					{
						buttons[i].render();
					}
				}
			}
			else
			{
				// This loop counts by buttonRows but indexes buttons and buttonRects, so
				// buttonRows must be no longer than either array.
				for(int i3 = 0; i3 < buttonRows.length; i3++)
				{
					if(Actor.overlaps(buttonRects[i3], x, y, width, height))
					{
						buttons[i3].render();
					}
				}
			}
		}
	}
	
	private final static void writeRecord(byte[] data)
	{
		try
		{
			// Any failure to save is swallowed, so the caller cannot tell whether the record was
			// written.
			GLLib.saveRecord("PhoneIdDM", data);
		}
		catch(Exception localException) { }
	}
	
	public final static void playSound(int index, boolean loop)
	{
		// Medium indexes depend on musicOn2 and small ones on musicOn, and medium sounds never
		// loop.
		if((isMediumIndex(index) && musicOn2) || (musicOn && isSmallIndex(index)))
		{
			try
			{
				if(isMediumIndex(index))
				{
					loop = false;
				}
				
				// When any unlocked channel from 1 to 9 is playing sound 46, every new sound is
				// refused.
				for(int i = 1; i < 10; i++)
				{
					if(!(isUnlocked(i)))
					{
						continue;
					}
					
					if(SoundManager.getCurrentSound(i) == 46)
					{
						return;
					}
				}
				
				if(blockSoftKeys && (index == 48 || index == 49))
				{
					return;
				}
				
				int slot = 0;
				slot = chooseSlot(index);
				// chooseSlot returns -1 when no slot fits, and then nothing plays. Slot 0 takes
				// sfxVolume and the other slots take musicVolume. The call passes 0 when looping
				// and 1 otherwise.
				if(slot != -1)
				{
					SoundManager.play(slot, index, (loop ? 0 : 1), (slot != 0) ? musicVolume : sfxVolume, lookupCode(index));
				}
				
			}
			catch(Exception exception) { }
		}
	}
	
	final static void redrawMap(boolean setPaletteFirst)
	{
		int width = ScreenLayout.screenWidth;
		int height = ScreenLayout.screenHeight;
		GLLib.setClip(GLLib.graphics, 0, 0, width, height, true);
		
		if(setPaletteFirst)
			sprites[66].setPalette(1);
		else
		{
			sprites[64].setPalette(1);
			sprites[65].setPalette(1);
		}
		
		width = ScreenLayout.screenWidth;
		height = ScreenLayout.screenHeight;
		GLLib.setClip(GLLib.graphics, 0, 0, width, height, true);
		// Clips the door's bounds to the camera, then divides by 40 to get tile indexes. A clip X
		// running from 130 to 390 covers columns 3 to 9 inclusive.
		int leftOffset = Actor.activeDoor.bounds[0];
		int topOffset = Actor.activeDoor.bounds[1];
		int rightOffset = Actor.activeDoor.bounds[2];
		int bottomOffset = Actor.activeDoor.bounds[3];
		Actor.clipRect[0] = leftOffset;
		Actor.clipRect[1] = topOffset;
		Actor.clipRect[2] = rightOffset;
		Actor.clipRect[3] = bottomOffset;
		
		if(Actor.rectsIntersect(Actor.clipRect, Actor.cameraRect))
		{
			Actor.clipRectTo(Actor.clipRect, Actor.cameraRect);
			Actor.toScreenX(Actor.clipRect[0], false);
			Actor.toScreenY(Actor.clipRect[1], false);
			Actor.toScreenX(Actor.clipRect[2], false);
			Actor.toScreenY(Actor.clipRect[3], false);
			int leftOffset2 = Math.max(0, Actor.clipRect[0] / 40);
			int topOffset2 = Math.max(0, Actor.clipRect[1] / 40);
			int rightOffset2 = Actor.clipRect[2] / 40;
			int bottomOffset2 = Actor.clipRect[3] / 40;
			int x2;
			int y2;
			int h1 = 0;
			
			if(setPaletteFirst)
			{
				h1 = 3;
			}
			else
			{
				h1 = 1;
			}
			
			if(setPaletteFirst)
			{
				int r2 = topOffset2;
				while(r2 <= bottomOffset2)
				{
					int c3 = leftOffset2;
					
					while(c3 <= rightOffset2)
					{
						x2 = Actor.toScreenX(c3 * 40, false);
						y2 = Actor.toScreenY(r2 * 40, false);
						SoundManager.drawFrame(GLLib.graphics, h1, c3, r2, x2, y2);
						c3++;
					}
					r2++;
				}
				
				// When the camera reaches past the door's right edge, layer 3 is drawn again with
				// palette 0 across the leftover strip, starting one column past the door's last
				// column.
				if (Actor.cameraRect[2] > Actor.clipRect[2])
				{
					Actor.clipRect[0] = Actor.clipRect[2];
					Actor.clipRect[2] = Actor.cameraRect[2];
					
					leftOffset2 = Math.max(0, Actor.clipRect[0] / 40);
					rightOffset2 = Actor.clipRect[2] / 40;
					
					leftOffset2 = leftOffset2 + 1;
					
					sprites[66].setPalette(0);
					for(int r = topOffset2; r <= bottomOffset2; ++r)
					{
						
						for(int c2 = leftOffset2; c2 <= rightOffset2; ++c2)
						{
							x2 = Actor.toScreenX(c2 * 40, false);
							y2 = Actor.toScreenY(r * 40, false);
							SoundManager.drawFrame(GLLib.graphics, h1, c2, r, x2, y2);
						}
					}
				}
			}
			else
			{
				// Draws layer 1 over the whole range before layer 2, so layer 2 lands on top.
				for(int r = topOffset2; r <= bottomOffset2; ++r)
				{
					for(int c = leftOffset2; c <= rightOffset2; ++c)
					{
						x2 = Actor.toScreenX(c * 40, false);
						y2 = Actor.toScreenY(r * 40, false);
						SoundManager.drawFrame(GLLib.graphics, 1, c, r, x2, y2);
					}
				}
				
				for(int r = topOffset2; r <= bottomOffset2; ++r)
				{
					for(int c = leftOffset2; c <= rightOffset2; ++c)
					{
						x2 = Actor.toScreenX(c * 40, false);
						y2 = Actor.toScreenY(r * 40, false);
						SoundManager.drawFrame(GLLib.graphics, 2, c, r, x2, y2);
					}
				}
			}
		}
		
		// Restores palette 0 and a full-screen clip so that later drawing is not affected by this
		// pass.
		if(setPaletteFirst)
			sprites[66].setPalette(0);
		else
		{
			sprites[64].setPalette(0);
			sprites[65].setPalette(0);
		}
		
		width = ScreenLayout.screenWidth;
		height = ScreenLayout.screenHeight;
		GLLib.setClip(GLLib.graphics, 0, 0, width, height, true);
	}
	
	public final static void updateLevelLabel(boolean set)
	{
		// Nothing is drawn while a popup or dialog is open.
		if(UiWidget.popupActive || isDialogActive())
			return;
		
		int x, y;
		if (!set)
		{
			x = UiWidget.getDrawX(4, 13);
			y = UiWidget.getDrawY(4, 13);
			int s = 0;
			if (currentScreen2.isPressed(4))
				s = 0;
			else
				s = GLLib.frameCounter % sprites[8].getTileValue(19);
			sprites[8].drawFrame(GLLib.graphics, 19, s, x, y, 0, 0, 0);
		}
		else
		{
			x = UiWidget.getDrawX(4, 14);
			y = UiWidget.getDrawY(4, 14);
			int s = 0;
			if (currentScreen2.isPressed(6))
				s = 0;
			else
				s = GLLib.frameCounter % sprites[8].getTileValue(19);
			sprites[8].drawFrame(GLLib.graphics, 20, s, x, y, 0, 0, 0);
		}
		// Shows the two values as "steps/total", for example "3/5".
		UiWidget.screenWidgets[4][15].label = new StringBuffer().append(collapseSteps).append("/").append(defaultLives).toString();
	}
	
	private final static void setPaused(boolean b)
	{
		menuChanged = b;
	}
	
	private final static void changeLevel(boolean startup)
	{
		cheatsEnabled = false;
		
		// Without startup it resets resources with 2 coins and 6 lives and goes to state 4.
		if(!startup)
		{
			coinCount = 2;
			lifeCount = 6;
			resetResources();
			setPendingState(4);
		}
		else
		{
			Actor.sendCommand(Actor.kills);
			
			// Mode 5 clears the game, reallocates every sound slot, unloads screens 62 to 66,
			// moves on to mode 10, saves and goes to state 4. Any other mode records the best mode
			// reached for the current player, turns messages on only in mode 9, and goes to state
			// 19.
			if(gameMode2 == 5)
			{
				clearGameState();
				for (int i = 0; i < Fixed.slotCount; i++)
					SoundManager.allocateSlot(i);
				for (int i = 62; i <= 66; i++)
					unloadScreen(i);
				gameMode2 = 10;
				lifeCount = 14;
				coinCount = 1;
				saveGameData();
				setPendingState(4);
			}
			else
			{
				if(gameMode2 == 10)
					gameMode2 = 5;
				
				if (currentLevel2 == 0 && maxStateP0 < gameMode2)
					maxStateP0 = gameMode2;
				if (currentLevel2 == 1 && maxStateP1 < gameMode2)
					maxStateP1 = gameMode2;
				
				if(gameMode2 == 9)
					messagesEnabled = true;
				else
					messagesEnabled = false;
				
				setPendingState(19);
				GLLib.setByte(saveData, 29, (byte)-1);
			}
		}
	}
	
	/**
	 * index is ignored. These three helpers always write to widget group 4.
	 */
	private final static void setTextAt(int index, int off, int text)
	{
		UiWidget.screenWidgets[4][off].setText(text);
	}
	
	public final static void setListener(Actor o)
	{
		if(activeBoard != o)
			activeBoard = o;
	}
	
	private final static void setButtonLabel(int index, int off, int text)
	{
		UiWidget.screenWidgets[4][off].setActionId(text);
	}
	
	/**
	 * The listener is cleared only when it is the given object, so removing an old board does not
	 * drop a newer one.
	 */
	public final static void clearListener(Actor o)
	{
		if(activeBoard == o)
			activeBoard = null;
	}
	
	private final static void setButtonAlign(int index, int off, int value)
	{
		UiWidget.screenWidgets[4][off].setRank(value);
	}
	
	private final static void moveCursor(int _x, int _y, int type)
	{
		setCursor(_x, _y, type, 0, 0);
	}
	
	private final static byte[] encodeUtf8(String s)
    {
        byte abyte0[] = null;
        try
        {
            abyte0 = s.getBytes("UTF-8");
        }
        catch(UnsupportedEncodingException unsupportedencodingexception) { }
        return abyte0;
    }
	
	@Override
	protected final void pointerDragged(int x, int y)
	{
		try
		{
			// Only two pointers are tracked: any index above 1 is treated as pointer 1. -100 marks
			// a stored position as empty.
			if(GLLib.pointerIndex > 1)
				GLLib.pointerIndex = 1;

			super.pointerDragged(x, y);
			TouchController.queueActive = GLLib.pointerIndex;
			
			long delta = System.currentTimeMillis();
			if(delta - lastPointerTime < (long) 1250
					&& (Math.abs((Fixed.touchEnabled ? (Fixed.touchMode > 1? GLLib.pointersX[0]: GLLib.pointerX) : -1) - pointerDownX) < 30 && Math.abs((Fixed.touchEnabled ? (Fixed.touchMode > 1? GLLib.pointersY[0]: GLLib.pointerY) : -1) - pointerDownY) < 30))
			{
				// a quick repeat touch near the last one triggers nothing here
			}
			
			// A drag ends that pointer's hold replay in update and sets the one-shot flag that the
			// other pointer's next release consumes.
			if (GLLib.pointerIndex != 0)
			{
				helpOpen2 = false;
				pauseMenuOpen = true;
				focusIndex = -100;
				hoverIndex = -100;
			}
			else
			{
				mouseDown = false;
				creditsOpen = true;
				mouseDownX = -100;
				lastTab = -100;
			}
			
			lastPointerTime = delta;
			pointerDownX = Fixed.touchEnabled ? (Fixed.touchMode > 1? GLLib.pointersX[0]: GLLib.pointerX) : -1;
			pointerDownY = Fixed.touchEnabled ? (Fixed.touchMode > 1? GLLib.pointersY[0]: GLLib.pointerY) : -1;
			currentScreen2.onPointerDragged(x, y);
		}
		catch(Exception throwable) {}
	}
    
	@Override
    protected final void pointerPressed(int x, int y)
    {
        try
        {
            if(GLLib.pointerIndex > 1)
                GLLib.pointerIndex = 1;
            super.pointerPressed(x, y);
            TouchController.queueActive = GLLib.pointerIndex;
            
            // Pointer 1 stores its position in focusIndex and hoverIndex, and pointer 0 in
            // mouseDownX and lastTab. Each press also sets a flag that the other pointer's next
            // release consumes.
            if (GLLib.pointerIndex != 0)
            {
                helpOpen2 = true;
				scoresOpen = true;
                focusIndex = x;
                hoverIndex = y;
            }
            else
            {
                mouseDown = true;
                mouseUpPending = true;
                mouseDownX = x;
                lastTab = y;
            }
			
			currentScreen2.onPointerPressed(x, y);
            
           // isFirstRun is set on any press unless the previous screen was 2.
           if(GameScreen.currentLevel != 2)
                isFirstRun = true;
        }
        catch(Exception throwable) { }
    }
	
	@Override
	protected final void pointerReleased(int x, int y)
	{
		try
		{
			if(GLLib.pointerIndex > 1)
				GLLib.pointerIndex = 1;
			
			super.pointerReleased(x, y);
			TouchController.queueActive = GLLib.pointerIndex;
			
			// A release clears its own stored position only when neither of the other pointer's
			// one-shot flags is pending. Otherwise it just consumes one of those flags. Synthetic
			// releases from update skip this step entirely.
			if(!exitPrompt)
			{
				if (GLLib.pointerIndex != 0)
				{
					if(creditsOpen)
						creditsOpen = false;
					else if(mouseUpPending)
						mouseUpPending = false;
					else
					{
						helpOpen2 = false;
						focusIndex = -100;
						hoverIndex = -100;
					}
				}
				else
				{
					if(scoresOpen)
						scoresOpen = false;
					else
					if (pauseMenuOpen)
						pauseMenuOpen = false;
					else
					{
						mouseDown = false;
						mouseDownX = -100;
						lastTab = -100;
					}
				}
			}
			
			currentScreen2.onPointerReleased(x, y);
			
			if (GameScreen.currentLevel != 2)
				isFirstRun = true;
		}
		catch (Exception throwable) { }
	}

	
	@Override
	public final void sizeChanged(int w, int h) 
	{
		
		new StringBuffer("SIZE CHANGED : ").append(w).append(" x ").append(h).toString();
		
		// Only portrait sizes are forwarded, with width and height swapped, so the base class
		// always receives width at least equal to height.
		if (h > w)
		{
			super.sizeChanged(h, w);
		}
		
	}

	@Override
	public final void showNotify()
	{

		super.showNotify();
		
		try {
			handleEvent(5);
			
			// When no replay is pending, scans channels 0 to 9 and remembers sound 0 if any
			// channel is playing it.
			if(lastActionId == -1 )
			{
				for (int i = 0; i < 10; i++)
				{
					int currentAction = SoundManager.getCurrentSound(i);
					
					if (currentAction != -1)
					{
						if ((currentAction == 0) == true)
						{
							lastActionId = currentAction;
						}
					}
				}
			}

			
		} catch (Exception exception) { }

	}
	
	@Override
	public final void hideNotify()
	{
		super.hideNotify();
		
		GLLib.onHide();
		
		// handleEvent(4) runs before suspendGame. The replay countdown is armed on every screen
		// except 14.
		if (!GLLib.exiting)
		{
			try
			{
				handleEvent(4);
				if(currentScreen != 14)
					lastKey = 10;
				suspendGame();
			} catch (Exception localException) { }
		}
	}
	
}
