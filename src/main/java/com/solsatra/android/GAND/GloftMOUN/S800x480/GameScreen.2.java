/*
 * Runs the per-state logic of a screen state machine, one lifecycle event at a time. handleEvent
 * branches on the shared static currentScreen and does whatever that state needs for the given
 * event: loading packs and sprites, choosing the language and support URL, checking the stored
 * device id, or drawing touch HUD buttons. Screen changes go through switchScreen, so each state's
 * init and leave work runs on its own events and not inline. Most values live in static fields
 * that several states read and write. After each state's handler, the same event is always passed
 * on to UiWidget.runScreenEvent.
 */
package com.solsatra.android.GAND.GloftMOUN.S800x480;

import javax.microedition.lcdui.r;

/**
 * Holds the shared game-screen state as static fields that the states in handleEvent hand to one
 * another. initStep is the only per-instance field.
 */
public final class GameScreen extends GLLib implements ScreenLayout {
   /**
    * One of three flags that must all be true before state 4 switches to the screen stored in
    * lifeCount.
    */
   public static boolean cueReady;
   private static boolean cueActive;
   public static boolean keepDrawing;
   public static boolean canContinue;
   /**
    * Saved game bytes. State 14 reads a byte at offsets 29 and 8 and ints at offsets 33, 23 and
    * 21.
    */
   static byte[] saveData;
   public static int currentLevel;
   public static int currentScreen;
   public static int nextState;
   /**
    * Compared with 0 in state 2 and with 5000 in state 14's forced-exit path. An exact 5000
    * matches neither 5000 branch.
    */
   private static int elapsedTime;
   public static int coinCount;
   /**
    * Holds a screen id to switch to, not a count. State 2 stores 9 here, state 4 switches to it
    * and then sets it to -1.
    */
   private static int lifeCount;
   /**
    * Update counter reset by states 2 and 4. In state 2 it bounds the loading steps before the
    * screen change.
    */
   public static int frameCounter2;
   public static int bonusValue;
   public static boolean cheatUnlocked;
   public static int gameMode;
   public static int gameMode2;
   private static String connectUrl;
   /**
    * Filled in state 1 only when Config.spriteCacheEnabled is set. Entries the loops leave alone
    * keep Java's default false.
    */
   private static boolean[] levelLocked;
   private static boolean loadingFromSave;
   /**
    * Passed to GLLib.getLanguageCode during startup, and set from the phone language or the stored
    * record byte.
    */
   public static int levelId;
   public static boolean exitFlag;
   public static boolean firstRun;
   private static r[] imageCache;
   /**
    * 78 sprite slots indexed by fixed ids. Slot 0 is painted during state 1, slot 49 holds the HUD
    * button frames, and slots 69 to 77 are filled from pack "/2".
    */
   public static TileMap[] sprites;
   public static boolean isFirstRun;
   public static boolean adAvailable;
   public static boolean canOpenBrowser;
   public static boolean keyHeld = false;
   public static String currentPath = null;
   private static boolean autoPlay = false;
   private static boolean secondSlotChosen = false;
   /**
    * Set at startup when no "Maint" record exists and firstRun is false. State 14 init uses it to
    * resend Actor.kills and then clears it.
    */
   public static boolean debugOverlay = false;
   public static byte langCode = 0;
   private static byte[] cheatCode2 = null;
   public static boolean musicOn = true;
   public static boolean musicOn2 = true;
   private static boolean godMode = false;
   private static boolean levelLoaded2 = false;
   public static int musicVolume = 100;
   public static int sfxVolume = 100;
   private static boolean menuChanged = false;
   public static boolean hideHud = false;
   /**
    * Reload value for charHeight. Together they form the repeat period of effect 21 in state 14.
    */
   private static int charWidth = 12;
   private static int charHeight = 12;
   /**
    * Suppresses the HUD buttons in state 14 for one draw, since every state-14 draw clears it at
    * the end.
    */
   private static boolean debugMode;
   public static boolean loginRequired;
   /**
    * Two-step latch for state 19: inputAction 5 arms it and a later inputAction 12 fires command
    * 20.
    */
   private static boolean menuPending;
   private static int introTicks;
   private static TileMap[] dialogs;
   /**
    * Touch controller queried with isPressed(button) to pick the pressed or released frame of each
    * HUD button.
    */
   public static TouchController currentScreen2;
   static boolean helpOpen;
   static Actor activeBoard;
   /**
    * Countdown that picks between the animated and pressed frames of the action button in
    * gameMode2 7 and 8.
    */
   private static int blinkTimer;
   static boolean endingShown;
   private static int cursorActive;
   private static String deviceModel;
   private static boolean forcedExit;
   /**
    * Update countdown in state 14. A value N greater than 1 runs handlePendingActions on the
    * (N-1)th update after it was set.
    */
   private static int countdown;

   /**
    * Startup phase for state 1. 0 means the first update still has to allocate and load the
    * splash, and 1 means the full load runs. Nothing shown resets it.
    */
   private int initStep = 0;

   /**
    * Runs the handler of the current screen state for one lifecycle event:
    * 0 init, 1 update, 2 draw, 3 leave, 4 back from an interruption.
    */
   private void handleEvent(int event) throws javax.microedition.a.a {
      // Each case checks the event code itself, so one state can react to several events in one
      // call. A break inside a case only leaves this switch, so the keyHeld latch and
      // UiWidget.runScreenEvent below still run.
      switch(currentScreen) {

            // State 1 loads everything in two updates. The first gets sprite 0 on screen so that
            // the draw event has something to paint. The second does the heavy loading and leaves
            // for state 2.
            case 1:
               if(event == 0) { // INIT
                  Actor.initialize(Actor.actors, Actor.actorFlags);
               }
               if(event == 1) { // UPDATE
                  // Splits the work so that at least one draw happens between allocating the
                  // splash and the long blocking load in the else branch.
                  if(initStep == 0) {
                     imageCache = new r[2];
                     sprites = new TileMap[78];
                     // Flags which of the 78 sprite indices count as cached. Both loops need
                     // deviceModel to be non-null.
                     if(Config.spriteCacheEnabled) {
                        TileMap.allocCaches(1);
                        TileMap.initCache(0, 500);
                        levelLocked = new boolean[78];
                        if(deviceModel.indexOf("HTC DESIRE HD") >= 0) {
                           for(int index = 0; index < 78; ++index) {
                              // With this model string, all 78 entries are written and 24 of them
                              // are true: 11 low indices, 62 and 64 to 66, and 69 to 77.
                              boolean cached = index == 4 || index == 5 || index == 7 || index == 12 || index == 13 || index == 14 || index == 15 || index == 21 || index == 23 || index == 25 || index == 33 || index == 69 || index == 70 || index == 71 || index == 72 || index == 73 || index == 74 || index == 75 || index == 76 || index == 77 || index == 65 || index == 64 || index == 66 || index == 62;
                              if(!cached) {
                                 levelLocked[index] = false;
                              } else {
                                 levelLocked[index] = true;
                              }
                           }
                        } else {
                           // Other devices write only indices 0 to 61. Eleven of them are true,
                           // and 62 to 77 keep the default false.
                           for(int index = 0; index < 62; ++index) {
                              boolean cached = index == 4 || index == 5 || index == 7 || index == 12 || index == 13 || index == 14 || index == 15 || index == 21 || index == 23 || index == 25 || index == 33;
                              if(!cached) {
                                 levelLocked[index] = false;
                              } else {
                                 levelLocked[index] = true;
                              }
                           }
                        }
                     }

                     // Loads the splash sprite only if an earlier run did not leave it loaded. The
                     // draw branch of this state paints it.
                     if(sprites[0] == null) {
                        ensureScreenLoaded(0);
                     }

                     ++initStep;
                  } else {
                     GLLib.supportUrl = GLLib.midlet.J("URL-SUPPORT");
                     this.loadMainData();
                     // Pack "/1" must be open while both tables are read, and it is closed at once
                     // so that the next openPack starts clean.
                     GLLib.openPack("/1");
                     GLLib.packTable1 = (int[])GLLib.getPackData(1);
                     GLLib.packTable0 = (int[])GLLib.getPackData(0);
                     GLLib.closePack();
                     // Resets drawing offsets and sets the clip rectangle to the full GLLib.screen
                     // size. The back buffer below is sized from these values.
                     GLLib.drawOffset = 0;
                     GLLib.drawState = 0;
                     GLLib.clipX = 0;
                     GLLib.clipY = 0;
                     GLLib.clipWidth = GLLib.screen.getWidth();
                     GLLib.clipHeight = GLLib.screen.getHeight();
                     // 18 slots, of which only 0, 1, 13 and 16 are ever given arrays here, with
                     // lengths 5, 6, 5 and 3, each behind its own Config flag. Every other slot
                     // stays null.
                     GLLib.bufferSlots = new int[18][];
                     if(Config.useSlot0) {
                        GLLib.bufferSlots[0] = new int[5];
                        GLLib.initBufferSlot(0);
                     }

                     if(Config.useSlot1) {
                        GLLib.bufferSlots[1] = new int[6];
                        GLLib.initBufferSlot(1);
                     }

                     if(Config.useSlot13) {
                        GLLib.bufferSlots[13] = new int[5];
                        GLLib.initBufferSlot(13);
                     }

                     if(Config.useSlot16) {
                        GLLib.bufferSlots[16] = new int[3];
                        GLLib.initBufferSlot(16);
                     }

                     // Built only when GLLib.useBackBuffer is set, with the clip size just
                     // computed, so it must come after the clip assignments.
                     if(GLLib.useBackBuffer) {
                        GLLib.backBuffer = r.aC(GLLib.clipWidth, GLLib.clipHeight);
                        GLLib.backBufferGraphics = GLLib.backBuffer.gl();
                     }

                     GLLib.bufferIndex = 0;
                     GLLib.initialized = true;
                     GLLib.textEncoding = "UTF-8";
                     exitFlag = false;
                     this.loadGameData();
                     // The "Maint" record stores four bytes: music volume, sfx volume, the
                     // menuChanged flag as 1 or 0, and langCode.
                     byte[] maintRecord = GLLib.loadRecord("Maint");
                     if(maintRecord != null) {
                        musicVolume = GLLib.getByte(maintRecord, 0);
                        sfxVolume = GLLib.getByte(maintRecord, 1);
                        menuChanged = GLLib.getByte(maintRecord, 2) == 1;
                        langCode = GLLib.getByte(maintRecord, 3);
                     } else {
                        musicVolume = musicOn2?100:0;
                        sfxVolume = musicOn?100:0;
                        this.setPaused(false);
                        if(!firstRun) {
                           debugOverlay = true;
                        }
                     }

                     // saveMaintData is called on both paths, whether the values were loaded or
                     // defaulted.
                     this.saveMaintData();
                     int phoneLanguage = GLLib.getPhoneLanguage();
                     byte[] languageRecord = GLLib.loadRecord("Jordan");
                     // Upper-cased so that the comparisons with "EN" and "PT_BR" below do not
                     // depend on case. The substring at the next check needs a locale of at least
                     // two characters.
                     String locale = GLLib.midlet.J("microedition.locale").toUpperCase();
                     int selectedId;
                     // The labelled block lets the debug-overlay path jump straight to the final
                     // assignment, skipping the menuChanged check. On a first run, selectedId
                     // comes from the phone language. Otherwise it comes from byte 3 of the record
                     // loaded just above.
                     selection: {
                        if(firstRun) {
                           menuChanged = true;
                           // Each recognised phone language picks the same number as its id, saves
                           // it and sets the paused flag. Language 0 also needs an English locale,
                           // and language 6 maps to id 5 only when the locale is exactly PT_BR.
                           if(phoneLanguage == 0 && locale.substring(0, 2).equals("EN")) {
                              selectedId = 0;
                              levelId = 0;
                              this.saveGameData();
                              this.setPaused(true);
                           } else if(phoneLanguage == 15) {
                              selectedId = 15;
                              levelId = 15;
                              this.saveGameData();
                              this.setPaused(true);
                           } else if(phoneLanguage == 16) {
                              selectedId = 16;
                              levelId = 16;
                              this.saveGameData();
                              this.setPaused(true);
                           } else if(phoneLanguage == 1) {
                              selectedId = 1;
                              levelId = 1;
                              this.saveGameData();
                              this.setPaused(true);
                           } else if(phoneLanguage == 4) {
                              selectedId = 4;
                              levelId = 4;
                              this.saveGameData();
                              this.setPaused(true);
                           } else if(phoneLanguage == 3) {
                              selectedId = 3;
                              levelId = 3;
                              this.saveGameData();
                              this.setPaused(true);
                           } else if(phoneLanguage == 6 && locale.equals("PT_BR")) {
                              selectedId = 5;
                              levelId = 5;
                              this.saveGameData();
                              this.setPaused(true);
                           } else if(phoneLanguage == 2) {
                              selectedId = 2;
                              levelId = 2;
                              this.saveGameData();
                              this.setPaused(true);
                           } else if(phoneLanguage == 10) {
                              selectedId = 10;
                              levelId = 10;
                              this.saveGameData();
                              this.setPaused(true);
                           } else if(phoneLanguage == 12) {
                              selectedId = 12;
                              levelId = 12;
                              this.saveGameData();
                              this.setPaused(true);
                           } else if(phoneLanguage == 11) {
                              selectedId = 11;
                              levelId = 11;
                              this.saveGameData();
                              this.setPaused(true);
                           } else if(phoneLanguage == 20) {
                              selectedId = 20;
                              levelId = 20;
                              this.saveGameData();
                              this.setPaused(true);
                           } else if(firstRun) {
                              loginRequired = true;
                              menuChanged = false;
                              selectedId = 0;
                              levelId = 0;
                              this.setPaused(false);
                              this.saveGameData();
                           } else {
                              levelId = GLLib.getByte(languageRecord, 3);
                              this.setPaused(true);
                              this.saveGameData();
                              selectedId = levelId;
                           }
                        } else {
                           // Later runs reuse the stored selection from byte 3 of the record
                           // loaded above.
                           selectedId = GLLib.getByte(languageRecord, 3);
                           levelId = selectedId;
                           // With the overlay armed, phone language 20 or a locale name containing
                           // "es" or "AR" counts as a match. That forces the login path and skips
                           // the menuChanged test. Any other language sets menuChanged instead.
                           if(debugOverlay) {
                              int currentLanguage = GLLib.getPhoneLanguage();
                              String localeName = this.getLocale();
                              (new StringBuffer("balunganeee ")).append(currentLanguage).toString();
                              int matched = 0;
                              switch(currentLanguage) {
                                 case 20:
                                    matched = 1;
                                    break;
                                 default:
                                    if(localeName.indexOf("es") >= 0 || localeName.indexOf("AR") >= 0) {
                                       matched = 1;
                                    } else {
                                       menuChanged = true;
                                    }
                              }

                              if(matched != 0) {
                                 loginRequired = true;
                                 this.setPaused(false);
                                 break selection;
                              }
                           }

                           // Without a menu change, the user is sent through the login path, since
                           // state 2 checks loginRequired to pick between screens 9 and 5.
                           if(!menuChanged) {
                              loginRequired = true;
                              this.setPaused(false);
                           }
                        }
                     }

                     // Keeps levelId equal to the chosen id on every path, including the early
                     // break out of the selection block.
                     levelId = selectedId;
                     String cheats = GLLib.midlet.J("HAS-CHEATS");
                     if(cheats != null) {
                        cheats.equals("1");
                     }

                     // Sets up AdManager with the configured screen size before querying
                     // availability and starting a load.
                     AdManager.init(GloftMOUN.instance, GloftMOUN.engine, Config.screenWidth, Config.screenHeight);
                     adAvailable = AdManager.isAvailable();
                     AdManager.load();

                     // Builds the support URL with query parameters appended in a fixed order. Any
                     // exception leaves connectUrl unchanged and turns off canOpenBrowser.
                     try {
                        String baseUrl = GLLib.supportUrl;
                        String languageCode = GLLib.getLanguageCode(levelId);
                        // Id 20 uses the language code of id 4 in the URL. The code is
                        // lower-cased, for example "&lg=xx".
                        String urlLanguage = (levelId == 20 ? GLLib.getLanguageCode(4) : languageCode).toLowerCase();
                        String url = (new StringBuffer()).append(baseUrl).append("&lg=").append(urlLanguage).toString();
                        if(url != null && !url.equals("0")) {
                           String imei = System.getProperty("IMEI");
                           // Encodes the raw IMEI bytes with GLLib.encodeBytes only when the
                           // property exists.
                           String encodedImei = imei != null ? GLLib.encodeBytes(imei.getBytes()) : imei;
                           String withImei = (new StringBuffer()).append(url).append("&opref=").append(encodedImei).toString();
                           String query = (new StringBuffer()).append(withImei).append("&extra_4=").toString();
                           String mac = System.getProperty("MAC");
                           // Falls back to GLLib.midlet.J("MAC") when the system property is
                           // absent.
                           if(mac == null) {
                              mac = GLLib.midlet.J("MAC");
                           }

                           // A null MAC or the all-zero address adds no extra_8 field. It is also
                           // skipped if encryption returns null.
                           if(mac != null && mac.compareTo("00:00:00:00:00:00") != 0) {
                              byte[] encryptedMac = com.solsatra.android.wrapper.AppContext.encrypt(mac, "PLACEHOLDER_KEY0");
                              if(encryptedMac != null) {
                                 String withMacKey = (new StringBuffer()).append(query).append("&extra_8=").toString();
                                 String encodedMac = GLLib.encodeBytes(encryptedMac);
                                 query = (new StringBuffer()).append(withMacKey).append(encodedMac).toString();
                              }
                           }

                           // extra_13 is appended only when a version string is found.
                           String version = GLLib.midlet.J("MIDlet-Version");
                           if(version != null) {
                              String withVersionKey = (new StringBuffer()).append(query).append("&extra_13=").toString();
                              query = (new StringBuffer()).append(withVersionKey).append(version).toString();
                           }

                           // An empty or null device id is appended as it is, without encoding.
                           String deviceId = com.solsatra.android.wrapper.AppContext.getDeviceId();
                           String encodedDeviceId = deviceId != null && !deviceId.equals("") ? GLLib.encodeBytes(deviceId.getBytes()) : deviceId;
                           String withDeviceKey = (new StringBuffer()).append(query).append("&extra_15=").toString();
                           url = (new StringBuffer()).append(withDeviceKey).append(encodedDeviceId).toString();
                        }

                        // The finished URL is kept in connectUrl. canOpenBrowser follows whether
                        // it differs from "0".
                        connectUrl = url;
                        canOpenBrowser = !url.equals("0");
                     } catch (Exception e) {
                        canOpenBrowser = false;
                     }

                     // currentPath records the pack path while a pack is open, and is set back to
                     // null after each closePack.
                     StringBuffer pathBuffer = new StringBuffer("/");
                     String languagePath = currentPath = pathBuffer.append(GLLib.getLanguageCode(levelId)).toString();
                     if(levelId != 0 && levelId != 4 && levelId != 3 && levelId != 5 && levelId != 2 && levelId != 1 && levelId != 15 && levelId != 16 && levelId != 12 && levelId != 11 && levelId != 10) {
                        int otherId = levelId;
                     }

                     // The text pack for the chosen language is loaded into slot 0 before the pack
                     // is closed.
                     GLLib.loadTextPack(languagePath, 0);
                     GLLib.closePack();
                     currentPath = null;
                     // Sprites 69 to 77 must all be loaded while pack "/2" is open, because their
                     // data tables come from the same pack.
                     currentPath = "/2";
                     GLLib.openPack("/2");
                     ensureScreenLoaded(69);
                     ensureScreenLoaded(70);
                     ensureScreenLoaded(71);
                     ensureScreenLoaded(72);
                     ensureScreenLoaded(73);
                     ensureScreenLoaded(74);
                     ensureScreenLoaded(75);
                     ensureScreenLoaded(76);
                     ensureScreenLoaded(77);
                     // The first three dialog entries point at sprites 69 to 71. The setData and
                     // copy calls below therefore also shape the dialogs.
                     dialogs[0] = sprites[69];
                     dialogs[1] = sprites[70];
                     dialogs[2] = sprites[71];
                     // Tables 0, 11 and 10 of pack "/2" feed the three sprite groups. They are
                     // read before the pack is closed.
                     short[] data0 = (short[])GLLib.getPackData(0);
                     short[] data11 = (short[])GLLib.getPackData(11);
                     short[] data10 = (short[])GLLib.getPackData(10);
                     // In each group of three, the first sprite gets the table and the next two
                     // copy it and call recompute. So 69 feeds 70 and 71, 72 feeds 73 and 74, and
                     // 75 feeds 76 and 77.
                     sprites[69].setData(data0);
                     sprites[70].copyFrom(sprites[69]);
                     sprites[70].recompute();
                     sprites[71].copyFrom(sprites[69]);
                     sprites[71].recompute();
                     sprites[72].setData(data11);
                     sprites[73].copyFrom(sprites[72]);
                     sprites[73].recompute();
                     sprites[74].copyFrom(sprites[72]);
                     sprites[74].recompute();
                     sprites[75].setData(data10);
                     sprites[76].copyFrom(sprites[75]);
                     sprites[76].recompute();
                     sprites[77].copyFrom(sprites[75]);
                     sprites[77].recompute();
                     GLLib.closePack();
                     currentPath = null;
                     currentPath = "/4";
                     // Sprites 2 and 1 come from pack "/4", the same pack state 2 uses for sprite
                     // 60.
                     GLLib.openPack("/4");
                     ensureScreenLoaded(2);
                     ensureScreenLoaded(1);
                     GLLib.closePack();
                     currentPath = null;
                     // The level file is loaded with the language id chosen above, and then
                     // control moves on to state 2.
                     this.loadLevelFile(levelId);
                     this.switchScreen(2);
                  }
               }

               if(event == 2 && sprites[0] != null) {
                  // Centres the 800 by 480 splash on the configured screen. For example, an
                  // 854-pixel width gives an x offset of (854 - 800) / 2 = 27.
                  sprites[0].paintFrame(GLLib.graphics, 0, (Config.screenWidth - 800) / 2, (Config.screenHeight - 480) / 2, 0, 0, 0);
               }
               break;

            // State 2 checks the device id, runs a few loading steps, and then moves to screen 9
            // or 5.
            case 2:
               if(event == 0) { // INIT
                  GLLib.midlet.K("SCREEN_ORIENTATION");
                  // Loads sprite 60 from pack "/4" only when it is missing, so a return to this
                  // state does not reload it.
                  if(sprites[60] == null) {
                     currentPath = "/4";
                     GLLib.openPack("/4");
                     ensureScreenLoaded(60);
                     GLLib.closePack();
                     currentPath = null;
                  }

                  isFirstRun = true;
                  this.loadGameData();
                  frameCounter2 = 0;
                  this.loadPhoneId();
                  boolean deviceMatches = false;
                  // A null cheatCode2 after loadPhoneId stores the encoded getImei value, and the
                  // device counts as matching.
                  if(cheatCode2 == null) {
                     this.writeRecord(this.encodeUtf8(this.getImei()));
                     deviceMatches = true;
                  } else if(cheatCode2 != null) {
                     String imei = System.getProperty("IMEI");
                     // A stored value equal to the current getImei, or an IMEI system property
                     // that is null, rewrites the record and counts as a match.
                     if(this.decodeUtf8(cheatCode2).equals(this.getImei())) {
                        this.writeRecord(this.encodeUtf8(this.getImei()));
                        deviceMatches = true;
                     } else if(imei == null) {
                        this.writeRecord(this.encodeUtf8(this.getImei()));
                        deviceMatches = true;
                     }
                  }

                  // A mismatch marks a first run and resets the options.
                  if(!deviceMatches) {
                     firstRun = true;
                     this.resetOptions();
                  }
               }

               if(event == 1) { // UPDATE
                  // Nothing happens until elapsedTime is positive. Then runLoadStep runs for
                  // frameCounter2 values 0 to 5, six steps in all, and the seventh counted update
                  // switches screen.
                  if(elapsedTime > 0) {
                     if(frameCounter2 > 5) {
                        // Login goes to screen 9, after storing 9 in lifeCount for state 4's later
                        // switch. Otherwise the game goes to screen 5.
                        if(loginRequired) {
                           lifeCount = 9;
                           this.switchScreen(9);
                        } else {
                           this.switchScreen(5);
                        }
                     } else {
                        this.runLoadStep();
                     }

                     ++frameCounter2;
                  }

                  if(GLLib.getKeyCode() == 19) {
                     GLLib.midlet.gq();
                  }
               }

               if(event == 3) {
                  // Drops the reference to the splash painted by state 1's draw branch.
                  sprites[0] = null;

                  try {
                     // Blocks the calling thread for 1.5 s before the volumes are applied. An
                     // interrupt just ends the wait early.
                     Thread.sleep(1500L);
                  } catch (InterruptedException e) {
                     ;
                  }

                  this.applyMusicVolume(sfxVolume);
                  this.applySfxVolume(musicVolume);
               }
               break;

            // State 4 waits until cheatUnlocked, cueReady and cueActive are all true, then
            // switches to the screen held in lifeCount.
            case 4:
               if(event == 0) { // INIT
                  this.resetResources();
                  cueActive = true;
                  cueReady = false;
                  cheatUnlocked = true;
                  frameCounter2 = 0;
                  // coinCount 0 or 2 gives 5, and 1 gives fontRowFive. Any other value, such as
                  // the 3 set on leave, leaves bonusValue unchanged.
                  switch(coinCount) {
                     case 0:
                        bonusValue = 5;
                        break;
                     case 1:
                        bonusValue = fontRowFive;
                        break;
                     case 2:
                        bonusValue = 5;
                  }

                  this.stopSound(0);
               }

               if(event == 3) {
                  coinCount = 3;
               }

               if(event == 1) { // UPDATE
                  if(GLLib.wasKeyPressed(19)) {
                     this.startDialogTimer();
                  }

                  this.runLoadStep();
                  // cueReady starts false at init, so the switch waits until it is set. Clearing
                  // cheatUnlocked and setting lifeCount to -1 makes the switch fire only once.
                  if(cheatUnlocked && cueReady && cueActive) {
                     this.switchScreen(lifeCount);
                     cheatUnlocked = false;
                     lifeCount = -1;
                  }
               }
               break;

            case 6:
               if(event == 0) { // INIT
                  // Paused and saved on entry. The draw event restarts sound channel 0 whenever it
                  // has stopped.
                  this.setPaused(true);
                  this.saveMaintData();
                  this.resetResources();
               }

               if(event == 2 && !SoundManager.isPlaying(0)) {
                  this.playSound(0, true);
               }

               if(event == 4) {
                  // On return from an interruption, the screen cursor at index 2 is cleared before
                  // the sound restarts.
                  UiWidget.screenCursor[2] = -1;
                  this.playSound(0, true);
               }
               break;

            case 7:
               // Only level 4 starts looping sound on entering state 7. Every state-7 return from
               // an interruption restarts it.
               if(event == 0 && currentLevel == 4) {
                  this.playSound(0, true);
               }

               if(event == 4) {
                  this.playSound(0, true);
               }
               break;

            case 8:
               if(event == 4) {
                  this.playSound(0, true);
               }
               break;

            case 9:
               // Key 19 opens the dialog timer in state 9 only when currentLevel is 2.
               if(event == 1 && GLLib.wasKeyPressed(19) && currentLevel == 2) {
                  this.startDialogTimer();
               }

               if(event == 4) {
                  this.playSound(0, true);
               }
               break;

            case 11:
               if(event == 0) { // INIT
                  this.resetResources();
                  isFirstRun = true;
                  // Sound stops on entry only at level 14. On leave, it stops when isUnlocked(0)
                  // is true.
                  if(currentLevel == 14) {
                     this.stopSound(0);
                  }
               }

               if(event == 3) {
                  exitFlag = false;
                  if(this.isUnlocked(0)) {
                     this.stopSound(0);
                  }
               }

               if(event == 1) { // UPDATE
                  // Keys 24 and 19 both send command 16, but only while this state is current and
                  // no popup is up.
                  if(GLLib.getKeyCode() == 24 && currentScreen == 11 && !UiWidget.popupActive) {
                     this.handleCommand(17);
                  }

                  if(GLLib.getKeyCode() == 19 && currentScreen == 11 && !UiWidget.popupActive) {
                     this.handleCommand(17);
                  }
               }

               // Resources are reset on every draw until exitFlag is set.
               if(event == 2 && !exitFlag) { // DRAW
                  this.resetResources();
               }
               break;

            // State 14 is the in-game screen. Init restores kill counts and menus, update runs the
            // game and watches for a forced exit, and draw paints the touch HUD.
            case 14:
               if(event == 0) { // INIT
                  // Closes any pack left open by an earlier state.
                  GLLib.closePack();
                  currentPath = null;
                  if(currentLevel == 4) {
                     this.resetCursor();
                  }

                  coinCount = 3;
                  // Pending actions run at level 4 when save byte 29 is -1 or gameMode2 is 10. At
                  // level 11 they run instead when the leave event of this state set levelLoaded2.
                  if(currentLevel == 4 && GLLib.getByte(saveData, 29) == -1 || gameMode2 == 10 && currentLevel == 4) {
                     if(currentLevel != 11) {
                        this.handlePendingActions();
                     }
                  } else if(currentLevel == 11 && levelLoaded2) {
                     this.showMainMenu();
                     levelLoaded2 = false;
                  }

                  // A -1 at save byte 8 triggers a save on entry.
                  if(GLLib.getByte(saveData, 8) == -1) {
                     this.saveGameData();
                  }

                  UiWidget.enterScreen(16, true, true, false);
                  this.resetResources();
                  GLLib.midlet.K("SCREEN_ORIENTATION_LANDSCAPE");
                  // At level 4, with autoPlay and the overlay both off, kills come from the second
                  // slot as 3 plus command 3. Otherwise, when save int 33 is not negative, they
                  // come from int 21 if int 23 is at most 0, and from int 33 if not.
                  if(currentLevel == 4 && !autoPlay && !debugOverlay) {
                     if(secondSlotChosen) {
                        Actor.kills = 3;
                        Actor.sendCommand(3);
                        secondSlotChosen = false;
                     } else if(GLLib.getSavedInt(saveData, 33) >= 0) {
                        if(GLLib.getSavedInt(saveData, 23) <= 0) {
                           Actor.kills = GLLib.getSavedInt(saveData, 21);
                        } else {
                           Actor.kills = GLLib.getSavedInt(saveData, 33);
                        }
                     }
                  }

                  // The debug overlay resends the current kill count once and then turns itself
                  // off.
                  if(debugOverlay) {
                     Actor.sendCommand(Actor.kills);
                     debugOverlay = false;
                  }
               }

               if(event == 1) { // UPDATE
                  // charHeight counts down once per update while hideHud is set. Starting from 12,
                  // the thirteenth update takes it to -1, plays effect 21 and reloads it from
                  // charWidth.
                  if(hideHud && --charHeight < 0) {
                     this.playEffect(21);
                     hideHud = false;
                     charHeight = charWidth;
                  }

                  if(endingShown && this.hasUnvisitedCell()) {
                     this.runPendingScripts();
                     this.handlePauseTick();
                     endingShown = false;
                  }

                  if(this.hasUnvisitedCell() && canContinue && GLLib.wasKeyPressed(19)) {
                     this.startDialogTimer();
                  }

                  // A negative kill count starts the forced exit and resets kills to 3, so the
                  // check does not fire again next update.
                  if(Actor.kills < 0) {
                     forcedExit = true;
                     Actor.kills = 3;
                  }

                  // Nothing here clears forcedExit, so every later update takes this path and
                  // skips the rest of the update logic through the breaks.
                  if(forcedExit) {
                     // Before 5000, the game state is cleared and saved and dialog 87 opens,
                     // guarded by the popup check so that this runs once per popup.
                     if(elapsedTime < 5000) {
                        if(!UiWidget.popupActive) {
                           this.clearGameState();
                           Actor.saveState();
                           loadingFromSave = false;
                           this.initEventQueue();
                           this.saveGameData();
                           UiWidget.openDialogScreen(87, -1);
                        }

                        break;
                     }

                     // After 5000, dialog 87 is replaced by overlay 88, which is pushed only when
                     // no popup is showing.
                     if(elapsedTime > 5000) {
                        if(UiWidget.isOverlayShowing(87)) {
                           UiWidget.popOverlay();
                        }

                        if(!UiWidget.popupActive) {
                           UiWidget.pushOverlay(-1, 88, (String)null, 106, 107, 0);
                        }
                     }

                     break;
                  }

                  // Example: countdown 3 becomes 2 on the first update and 1 on the second, which
                  // runs handlePendingActions and sets it to 0.
                  if(countdown > 1) {
                     --countdown;
                  }

                  if(countdown == 1) {
                     this.handlePendingActions();
                     countdown = 0;
                  }

                  this.updateFrame();
                  if(GLLib.getKeyCode() == 24 && currentScreen == 14) {
                     this.handleCommand(16);
                  }

                  // Holding key 6 sends command 16 and plays effect 22 only while isReady is true.
                  if(GLLib.isKeyHeld(6) && this.isReady()) {
                     this.handleCommand(16);
                     this.playEffect(22);
                  }

                  // The slider value is -1 while ready and 16 otherwise.
                  if(this.isReady()) {
                     UiWidget.setSliderValue(-1);
                  } else {
                     UiWidget.setSliderValue(16);
                  }
               }

               if(event == 2) { // DRAW
                  this.renderFrame();
                  if(this.isPanelVisible()) {
                     // Each HUD button is drawn with a pressed frame (24, or 23) when its touch id
                     // is down and a released frame (13, or 12) when it is not. The position comes
                     // from UiWidget.getDrawX and getDrawY for screen 3.
                     if(currentScreen2.isPressed(12)) {
                        sprites[49].paintFrame(GLLib.graphics, 24, UiWidget.getDrawX(3, 12), UiWidget.getDrawY(3, 12), 0, 0, 0);
                     } else {
                        sprites[49].paintFrame(GLLib.graphics, 13, UiWidget.getDrawX(3, 12), UiWidget.getDrawY(3, 12), 0, 0, 0);
                     }
                  }

                  if(UiWidget.getWidgetOfCurrent(11).isVisible()) {
                     // Button 11 shows its pressed frame for touch 0 when ready and for touch 13
                     // when not ready.
                     if(currentScreen2.isPressed(0) && this.isReady()) {
                        sprites[49].paintFrame(GLLib.graphics, 23, UiWidget.getDrawX(3, 11), UiWidget.getDrawY(3, 11), 0, 0, 0);
                     } else {
                        if(currentScreen2.isPressed(13) && !this.isReady()) {
                           sprites[49].paintFrame(GLLib.graphics, 23, UiWidget.getDrawX(3, 11), UiWidget.getDrawY(3, 11), 0, 0, 0);
                        } else {
                           sprites[49].paintFrame(GLLib.graphics, 12, UiWidget.getDrawX(3, 11), UiWidget.getDrawY(3, 11), 0, 0, 0);
                        }
                     }
                  }

                  // The HUD buttons are drawn only with no cursor, no pending next state and no
                  // debug suppression. On top of that, either no cell is unvisited or keepDrawing
                  // is off.
                  if((!this.hasUnvisitedCell() || !keepDrawing) && cursorActive == 0 && nextState == -1 && !debugMode) {
                     // gameMode2 chooses which HUD buttons are drawn. Modes without a case draw
                     // none, but helpOpen is still cleared.
                     switch(gameMode2) {
                        case 0:
                           this.drawPendingCommand();
                           this.drawCenterButton();
                           this.drawBottomButtons();
                           this.drawCounterButton();
                           this.drawActionButtons();
                           this.drawExtraButtons();
                           break;
                        case 1:
                           this.drawPendingCommand();
                           this.drawCenterButton();
                           if(!Actor.isHardMode()) {
                              this.drawBottomButtons();
                           }

                           if(Actor.isHardMode()) {
                              this.drawHelpButtons();
                           }

                           this.drawCounterButton();
                           // -1 means nothing is carried, so the sequence tests below fail.
                           int carriedSequence = -1;
                           if(Actor.carriedSprite != null) {
                              carriedSequence = Actor.carriedSprite.anim.sequenceIndex;
                           }

                           // Carried sequence 1 or 26 with a usable board shows the carry button.
                           // Its icon animates by looping frameCounter over the sequence length:
                           // with 8 frames and frameCounter 21, frame 21 % 8 = 5 is shown.
                           if(activeBoard != null && (carriedSequence == 1 || carriedSequence == 26) && activeBoard.type != 16 && Actor.partner.anim.sequenceIndex != 118 && !Actor.partner.isHeavyUnit() && !Actor.isHardMode()) {
                              sprites[49].paintFrame(GLLib.graphics, currentScreen2.isPressed(5)?10:9, UiWidget.getDrawX(16, 1), UiWidget.getDrawY(16, 1), 0, 0, 0);
                              if(Actor.player == Actor.defaultSprite) {
                                 sprites[49].paintAnimFrame(GLLib.graphics, 41, GLLib.frameCounter % sprites[49].getFrameCount(41), UiWidget.getDrawX(16, 1), UiWidget.getDrawY(16, 1), 0, 0, 0);
                              } else {
                                 sprites[49].paintAnimFrame(GLLib.graphics, 42, GLLib.frameCounter % sprites[49].getFrameCount(42), UiWidget.getDrawX(16, 1), UiWidget.getDrawY(16, 1), 0, 0, 0);
                              }
                           } else if(Actor.player.mode == 393216 && Actor.player.hasWFlag(268435456)) {
                              if(Actor.player.target != null && Actor.player.anim.sequenceIndex == 18 && (Actor.player.velX > 0 || Actor.player.velX < 0 || Actor.player.velY > 0 || Actor.player.velY < 0)) {
                                 sprites[49].paintFrame(GLLib.graphics, currentScreen2.isPressed(5)?10:9, UiWidget.getDrawX(16, 1), UiWidget.getDrawY(16, 1), 0, 0, 0);
                                 if(Actor.player == Actor.defaultSprite) {
                                    sprites[49].paintFrame(GLLib.graphics, currentScreen2.isPressed(5)?38:26, UiWidget.getDrawX(16, 4), UiWidget.getDrawY(16, 4), 0, 0, 0);
                                 } else {
                                    sprites[49].paintFrame(GLLib.graphics, currentScreen2.isPressed(5)?39:27, UiWidget.getDrawX(16, 4), UiWidget.getDrawY(16, 4), 0, 0, 0);
                                 }
                              } else if(Actor.player.target != null) {
                                 sprites[49].paintFrame(GLLib.graphics, currentScreen2.isPressed(5)?10:9, UiWidget.getDrawX(16, 1), UiWidget.getDrawY(16, 1), 0, 0, 0);
                                 if(Actor.player == Actor.defaultSprite) {
                                    sprites[49].paintFrame(GLLib.graphics, currentScreen2.isPressed(5)?35:20, UiWidget.getDrawX(16, 4), UiWidget.getDrawY(16, 4), 0, 0, 0);
                                 } else {
                                    sprites[49].paintFrame(GLLib.graphics, currentScreen2.isPressed(5)?36:25, UiWidget.getDrawX(16, 4), UiWidget.getDrawY(16, 4), 0, 0, 0);
                                 }
                              }
                           }

                           this.drawExtraButtons();
                           this.drawActionButtons();
                           break;
                        case 2:
                        case 4:
                           this.drawPendingCommand();
                           this.drawCenterButton();
                           this.drawBottomButtons();
                           this.drawCounterButton();
                           this.drawExtraButtons();
                           this.drawActionButtons();
                           break;
                        case 3:
                        case 6:
                           this.drawPendingCommand();
                           // The single action button is hidden while player flag 128 is set.
                           if(!Actor.player.hasWFlag(128)) {
                              if(currentScreen2.isPressed(5)) {
                                 sprites[49].paintFrame(GLLib.graphics, 10, UiWidget.getDrawX(16, 1), UiWidget.getDrawY(16, 1), 0, 0, 0);
                                 sprites[49].paintFrame(GLLib.graphics, 37, UiWidget.getDrawX(16, 1), UiWidget.getDrawY(16, 1), 0, 0, 0);
                              } else {
                                 sprites[49].paintFrame(GLLib.graphics, 9, UiWidget.getDrawX(16, 1), UiWidget.getDrawY(16, 1), 0, 0, 0);
                                 sprites[49].paintFrame(GLLib.graphics, 21, UiWidget.getDrawX(16, 1), UiWidget.getDrawY(16, 1), 0, 0, 0);
                              }
                           }
                           break;
                        case 5:
                        case 9:
                        case 10:
                           this.drawPendingCommand();
                           this.drawCounterButton();
                           this.drawHelpButtons();
                           this.drawSideButtons();
                           this.drawSoftkeys();
                           this.drawActionButtons();
                           break;
                        case 7:
                           this.drawPendingCommand();
                           // The action button depends on both a carried sprite and an active
                           // board. The target type is -1 when the player has no target.
                           if(Actor.carriedSprite != null && activeBoard != null) {
                              int targetType = -1;
                              if(Actor.player.target != null) {
                                 targetType = Actor.player.target.type;
                              }

                              // Key state 5 restarts the blink at 4. The next draw shows the
                              // pressed frames 10 and 34, and once the timer drops below 4 it
                              // shows the animated frame 43 again.
                              if(GLLib.getKeyState() == 5) {
                                 blinkTimer = 4;
                              }

                              if(activeBoard != null && (Actor.carriedSprite.anim.sequenceIndex == 1 && !Actor.player.hasWFlag(268435456) && Actor.partner.anim.sequenceIndex != 118 || targetType == 16)) {
                                 // Board sequence 30 switches the button to its touch-driven
                                 // pressed or released look, with frame 31 when pressed and
                                 // animated frame 38 when not.
                                 if(Actor.carriedSprite.anim.sequenceIndex == 1 && activeBoard.anim.sequenceIndex != 30) {
                                    if(blinkTimer < 4) {
                                       sprites[49].paintFrame(GLLib.graphics, 9, UiWidget.getDrawX(16, 1), UiWidget.getDrawY(16, 1), 0, 0, 0);
                                       sprites[49].paintAnimFrame(GLLib.graphics, 43, GLLib.frameCounter % sprites[49].getFrameCount(43), UiWidget.getDrawX(16, 4), UiWidget.getDrawY(16, 4), 0, 0, 0);
                                    } else {
                                       sprites[49].paintFrame(GLLib.graphics, 10, UiWidget.getDrawX(16, 1), UiWidget.getDrawY(16, 1), 0, 0, 0);
                                       sprites[49].paintFrame(GLLib.graphics, 34, UiWidget.getDrawX(16, 4), UiWidget.getDrawY(16, 4), 0, 0, 0);
                                    }
                                 } else if(activeBoard.anim.sequenceIndex == 30) {
                                    if(currentScreen2.isPressed(5)) {
                                       sprites[49].paintFrame(GLLib.graphics, 10, UiWidget.getDrawX(16, 1), UiWidget.getDrawY(16, 1), 0, 0, 0);
                                       sprites[49].paintFrame(GLLib.graphics, 31, UiWidget.getDrawX(16, 4), UiWidget.getDrawY(16, 4), 0, 0, 0);
                                    } else {
                                       sprites[49].paintFrame(GLLib.graphics, 9, UiWidget.getDrawX(16, 1), UiWidget.getDrawY(16, 1), 0, 0, 0);
                                       sprites[49].paintAnimFrame(GLLib.graphics, 38, GLLib.frameCounter % sprites[49].getFrameCount(38), UiWidget.getDrawX(16, 1), UiWidget.getDrawY(16, 1), 0, 0, 0);
                                    }
                                 }

                                 // The timer counts down once per drawn frame and stops at -1.
                                 if(blinkTimer >= 0) {
                                    --blinkTimer;
                                 }
                              }
                           }

                           this.drawHelpButtons();
                           this.drawSideButtons();
                           this.drawSoftkeys();
                           this.drawActionButtons();
                           break;
                        case 8:
                           this.drawPendingCommand();
                           this.drawCenterButton();
                           this.drawBottomButtons();
                           if(activeBoard != null) {
                              int targetType = -1;
                              if(Actor.player.target != null) {
                                 targetType = Actor.player.target.type;
                              }

                              if(GLLib.getKeyState() == 5) {
                                 blinkTimer = 4;
                              }

                              // Reuses the variable declared in mode 1's case of this switch. It
                              // is reassigned here before use.
                              carriedSequence = -1;
                              if(Actor.carriedSprite != null) {
                                 carriedSequence = Actor.carriedSprite.anim.sequenceIndex;
                              }

                              // Unlike mode 7, this mode allows board sequence 30 without a
                              // carried sequence 1, and it does not test player flag 268435456.
                              if(activeBoard != null && ((carriedSequence == 1 || activeBoard.anim.sequenceIndex == 30) && Actor.partner.anim.sequenceIndex != 118 || targetType == 16)) {
                                 if(carriedSequence == 1 && activeBoard.anim.sequenceIndex != 30) {
                                    if(blinkTimer < 4) {
                                       sprites[49].paintFrame(GLLib.graphics, 9, UiWidget.getDrawX(16, 1), UiWidget.getDrawY(16, 1), 0, 0, 0);
                                       sprites[49].paintAnimFrame(GLLib.graphics, 43, GLLib.frameCounter % sprites[49].getFrameCount(43), UiWidget.getDrawX(16, 4), UiWidget.getDrawY(16, 4), 0, 0, 0);
                                    } else {
                                       sprites[49].paintFrame(GLLib.graphics, 10, UiWidget.getDrawX(16, 1), UiWidget.getDrawY(16, 1), 0, 0, 0);
                                       sprites[49].paintFrame(GLLib.graphics, 34, UiWidget.getDrawX(16, 4), UiWidget.getDrawY(16, 4), 0, 0, 0);
                                    }
                                 } else if(activeBoard.anim.sequenceIndex == 30) {
                                    if(currentScreen2.isPressed(5)) {
                                       sprites[49].paintFrame(GLLib.graphics, 10, UiWidget.getDrawX(16, 1), UiWidget.getDrawY(16, 1), 0, 0, 0);
                                       sprites[49].paintFrame(GLLib.graphics, 31, UiWidget.getDrawX(16, 4), UiWidget.getDrawY(16, 4), 0, 0, 0);
                                    } else {
                                       sprites[49].paintFrame(GLLib.graphics, 9, UiWidget.getDrawX(16, 1), UiWidget.getDrawY(16, 1), 0, 0, 0);
                                       sprites[49].paintAnimFrame(GLLib.graphics, 38, GLLib.frameCounter % sprites[49].getFrameCount(38), UiWidget.getDrawX(16, 1), UiWidget.getDrawY(16, 1), 0, 0, 0);
                                    }
                                 }

                                 if(blinkTimer >= 0) {
                                    --blinkTimer;
                                 }
                              }
                           }

                           this.drawExtraButtons();
                           this.drawActionButtons();
                           break;
                        default:
                           break;
                     }

                     helpOpen = false;
                  }

                  // Cleared after every draw, so one set of debugMode hides the HUD for exactly
                  // one frame.
                  debugMode = false;
               }

               if(event == 4) {
                  // On return from an interruption during play, screen 11 opens once, guarded by
                  // exitFlag and the popup check. The game is paused either way.
                  if(!exitFlag && !UiWidget.popupActive) {
                     exitFlag = true;
                     this.playEffect(22);
                     this.switchScreen(11);
                  }

                  pauseGame();
                  // Pending actions are handled unless gameMode is 2.
                  if(gameMode != 2) {
                     this.handlePendingActions();
                  }
               }

               if(event == 3) {
                  // On leave, current sound 8 outside gameMode2 9 sets levelLoaded2, which makes
                  // state 14's next init at level 11 show the main menu. Sounds 3 to 6 outside
                  // level 11 set godMode.
                  if(this.isUnlocked(0)) {
                     if(SoundManager.getCurrentSound(0) == 8 && gameMode2 != 9) {
                        levelLoaded2 = true;
                     } else if(currentLevel != 11 && (SoundManager.getCurrentSound(0) == 3 || SoundManager.getCurrentSound(0) == 4 || SoundManager.getCurrentSound(0) == 5 || SoundManager.getCurrentSound(0) == 6)) {
                        godMode = true;
                     }
                  }

                  GLLib.midlet.K("SCREEN_ORIENTATION");
               }
               break;

            case 15:
               // The 100 ms pauses around playSound block the calling thread and run only when
               // music is on and channel 0 is idle.
               if(event == 1 && musicOn && !SoundManager.isPlaying(0)) {
                  try {
                     Thread.sleep(100L);
                  } catch (Exception e) {
                     ;
                  }

                  this.playSound(0, false);

                  try {
                     Thread.sleep(100L);
                  } catch (Exception e) {
                     ;
                  }
               }

               // Both return-from-interruption handlers in this state run: the sound restarts, and
               // then the scroll speed is set to 2.
               if(event == 4) {
                  this.playSound(0, true);
               }

               // On leave, the sound is stopped when channel 0 is idle but still holds a non-zero
               // current sound.
               if(event == 3 && !SoundManager.isPlaying(0) && SoundManager.getCurrentSound(0) != 0) {
                  this.stopSound(0);
               }

               if(event == 4) {
                  UiWidget.scrollSpeed = 2;
               }
               break;

            case 19:
               if(event == 0) { // INIT
                  this.playEffect(2);
                  this.resetResources();
                  GLLib.resetKeys();
                  // The intro waits 20 draws, counted down at the next draw branch.
                  introTicks = 20;
               }

               if(event == 1) { // UPDATE
                  if(UiWidget.inputAction == 5) {
                     menuPending = true;
                  }

                  if(menuPending && UiWidget.inputAction == 12) {
                     this.handleCommand(20);
                     this.playEffect(22);
                     menuPending = false;
                  }
               }

               // This break ends the state's switch for that draw, but the shared steps after the
               // switch still run.
               if(event == 2 && introTicks > 0) {
                  --introTicks;
                  break;
               }

               if(event == 3) {
                  // Leaving rebuilds everything and clears UiWidget.textCached.
                  this.rebuildAll();
                  UiWidget.textCached = false;
               }
               break;

            case 20:
               // Every return from an interruption restarts the sound, except at level 22.
               if(event == 4 && currentLevel != 22) {
                  this.playSound(0, true);
               }
               break;

            case 21:
               if(event == 4) {
                  this.playSound(0, true);
               }
               break;

            case 25:
               if(event == 4) {
                  this.playSound(0, true);
               }
               break;

            case 26:
               if(event == 0) { // INIT
                  this.resetResources();
               }

               // Key 19 sends command 48.
               if(event == 1 && GLLib.getKeyCode() == 19) {
                  this.handleCommand(48);
               }
               break;

            case 99:
               // State 99 hands every event code to runStepAction unchanged.
               this.runStepAction(event);
               break;

            default:
               break;
      }

      // Latched for every state and event. Nothing in this method sets it back to false.
      if(GLLib.isKeyHeld(19)) {
         keyHeld = true;
      }

      // The widget layer always gets the event after the game logic, so widget updates and drawing
      // see the state changes made above.
      UiWidget.runScreenEvent(currentScreen, event);
   }
}
