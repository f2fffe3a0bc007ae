package com.solsatra.android.GAND.GloftMOUN.S800x480;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.solsatra.android.wrapper.AppContext;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Random;

import javax.microedition.app.WrapperException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The engine base of the game screen: the game thread, keys and touch, packs, records, texts and
 * drawing helpers. Each frame the thread paints, and paint sets graphics and calls update().
 */
public abstract class GLLib extends Canvas {

    static MIDlet midlet;
    private static Display display;
    static GLLib gameCanvas, canvas, screen;
    static Object context;
    static final Platform platform = new Platform();

    static Graphics graphics;
    // The frame is drawn into backBuffer (made by the game once it is set) and copied to the
    // screen, so that readPixels can read it back.
    static boolean useBackBuffer = true;
    static Image backBuffer;
    static Graphics backBufferGraphics, bufferGraphics, screenGraphics;
    static int layerDirty, overlayDirty;
    static boolean bufferEnabled;
    static int clipX, clipY, clipWidth, clipHeight, drawOffset, drawState, bufferIndex;
    static boolean initialized, exiting, isSuspended, soundPaused;
    static String textEncoding, supportUrl;
    // No portal address is known; the portal command then opens nothing.
    static String portalUrl;
    // -1 in either ends the program after the current frame.
    static int pendingState, requestedState;
    static int scriptedActionCode, triggerCode;
    // Sound priority pairs {id, priority}; none is given, so GameScreen.lookupCode gives -1 for every sound.
    static int[][] itemTable = {};

    // Milliseconds of the last frame, under each name the game reads it by.
    static int frameCounter, frameTime, frameDelta, frameDeltaTime;
    static long totalTime;
    private static long lastFrameTime;
    private volatile Thread thread;

    GLLib() {
    }

    GLLib(Object midlet, Object display) {
        GLLib.midlet = (MIDlet) midlet;
        GLLib.display = (Display) display;
        gameCanvas = canvas = screen = this;
        context = AppContext.getContext();
    }

    void init() {
        display.setCurrent(this);
    }

    void start() {
        if (thread == null) {
            thread = new Thread(new Runnable() {
                public void run() {
                    GLLib.this.run();
                }
            });
            thread.start();
        }
    }

    void stop() {
        thread = null;
    }

    void update() throws WrapperException {
    }

    private void run() {
        lastFrameTime = 0;
        while (thread == Thread.currentThread()) {
            if (pendingState == -1 || requestedState == -1) {
                thread = null;
                exiting = true;
                midlet.quitApp();
                return;
            }
            long start = System.currentTimeMillis();
            repaint();
            serviceRepaints();
            long rest = start + 1000 / Fixed.frameRate - System.currentTimeMillis();
            if (rest > 0) {
                try {
                    Thread.sleep(rest);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    protected void paint(Graphics g) {
        Graphics target = backBufferGraphics != null ? backBufferGraphics : g;
        target.setClip(0, 0, getWidth(), getHeight());
        graphics = target;
        try {
            update();
        } catch (WrapperException e) {
            // the frame ends here; the next one runs as usual
        }
        if (target != g) {
            g.drawImage(backBuffer, 0, 0, 0);
        }
    }

    static void setScreenSize(int w, int h) {
        effectBufferWidth = w;
        effectBufferHeight = h;
    }

    protected void sizeChanged(int w, int h) {
        setScreenSize(w, h);
    }

    protected void showNotify() {
        isSuspended = false;
    }

    protected void hideNotify() {
        isSuspended = true;
    }

    // Nothing stays held while the program is hidden.
    static void onHide() {
        resetKeys();
        clearPointers();
    }

    static void clearState(int effects, boolean keepInput) {
        effectFlags = effects;
        if (!keepInput) {
            resetKeys();
            clearPointers();
        }
    }

    static void fail() {
        throw new IllegalStateException();
    }

    static void updateFrame() {
        long now = System.currentTimeMillis();
        frameTime = frameDelta = frameDeltaTime = lastFrameTime == 0 ? 1000 / Fixed.frameRate : (int) (now - lastFrameTime);
        lastFrameTime = now;
        frameCounter++;
        synchronized (GLLib.class) {
            int held = keysDown | keysTapped;
            keysPressed = held & ~keysHeld;
            keysReleased = keysHeld & ~held;
            keysHeld = held;
            keysTapped = 0;
            pressedKey = keysPressed == 0 ? -1 : Integer.numberOfTrailingZeros(keysPressed);
            for (int p = 0; p < 2; p++) {
                touchState[p] = touchNext[p];
                if (touchNext[p] != 0) {
                    touchNext[p] = touchNext[p] == 2 ? 0 : 4;
                }
            }
        }
    }

    // ---- Keys: the game's key numbers are 1-4 up, down, left, right, 5 fire, 6-15 the digits
    // '0'-'9', 16 '*', 17 '#', 18 left soft key, 19 right soft key (Android BACK). A key pressed
    // and released between two frames counts as held in the next frame.

    private static int keysDown, keysTapped, keysHeld, keysPressed, keysReleased, pressedKey = -1;

    private static int gameKey(int keyCode) {
        if (keyCode >= '0' && keyCode <= '9') {
            return keyCode - '0' + 6;
        }
        if (keyCode >= -5 && keyCode <= -1) {
            return -keyCode;
        }
        return keyCode == '*' ? 16 : keyCode == '#' ? 17 : keyCode == -6 ? 18 : keyCode == -7 ? 19 : 0;
    }

    protected void keyPressed(int keyCode) {
        handleKeyDown(keyCode);
    }

    protected void keyReleased(int keyCode) {
        handleKeyUp(keyCode);
    }

    // A key's bit; '2', '4', '6', '8' and '5' also hold the game action they stand for (up, left, right, down,
    // fire), as MIDP's getGameAction gives it: the game reads both everywhere but the heroes read the actions only,
    // and the touch dial sends digits.
    private static int keyBits(int keyCode) {
        int key = gameKey(keyCode);
        int action = key == 8 ? 1 : key == 14 ? 2 : key == 10 ? 3 : key == 12 ? 4 : key == 11 ? 5 : key;
        return 1 << key | 1 << action;
    }

    // MIDP key codes, from the View and from the touch buttons.
    void handleKeyDown(int keyCode) {
        synchronized (GLLib.class) {
            int bits = keyBits(keyCode);
            keysDown |= bits;
            keysTapped |= bits;
        }
    }

    void handleKeyUp(int keyCode) {
        synchronized (GLLib.class) {
            keysDown &= ~keyBits(keyCode);
        }
    }

    static boolean wasKeyPressed(int key) {
        return (keysPressed & 1 << key) != 0;
    }

    static boolean wasKeyReleased(int key) {
        return (keysReleased & 1 << key) != 0;
    }

    static boolean isKeyDown(int key) {
        return (keysHeld & 1 << key) != 0;
    }

    static boolean keyHeld(int key) {
        return isKeyDown(key);
    }

    static boolean isKeyHeld(int key) {
        return isKeyDown(key);
    }

    // The key pressed in this frame, or -1.
    static int getPressedKey() {
        return pressedKey;
    }

    static int getKeyCode() {
        return pressedKey;
    }

    static int getKeyState() {
        return pressedKey;
    }

    static int getLastKey() {
        return pressedKey;
    }

    static synchronized void resetKeys() {
        keysDown = keysTapped = keysHeld = keysPressed = keysReleased = 0;
        pressedKey = -1;
    }

    // Drops this frame's presses and releases, so no later code takes them again.
    static void clearKeys() {
        keysPressed = keysReleased = 0;
        pressedKey = -1;
    }

    // ---- Touch: pointers 0 and 1. State per pointer, as of this frame: 1 pressed, 3 dragged,
    // 4 held, 2 released, 0 up.

    static int pointerIndex, pointerX, pointerY;
    static final int[] pointersX = new int[2], pointersY = new int[2];
    private static final int[] touchState = new int[2], touchNext = new int[2];

    protected void pointerPressed(int x, int y) {
        touch(x, y, 1);
    }

    // A lift (see Canvas.onTouchEvent).
    protected void pointerDragged(int x, int y) {
        touch(x, y, 2);
    }

    // A move, or update's replay of a resting finger.
    protected void pointerReleased(int x, int y) {
        touch(x, y, 3);
    }

    private void touch(int x, int y, int state) {
        synchronized (GLLib.class) {
            // Events from the View carry the wrapper's pointer; update() sets pointerIndex itself
            // before it calls pointerReleased.
            if (Thread.currentThread() != thread) {
                pointerIndex = Math.min(getPointerIndex(), 1);
            }
            pointerX = pointersX[pointerIndex] = x;
            pointerY = pointersY[pointerIndex] = y;
            if (state != 3 || touchNext[pointerIndex] != 1) {
                touchNext[pointerIndex] = state;
            }
        }
    }

    // Pointer `pointer` is in `state` inside the rectangle.
    static boolean isPointerIn(int pointer, int state, int x, int y, int w, int h) {
        return touchState[pointer] == state && pointersX[pointer] >= x && pointersX[pointer] < x + w
                && pointersY[pointer] >= y && pointersY[pointer] < y + h;
    }

    static boolean wasPointerReleased(int pointer) {
        return touchState[pointer] == 2;
    }

    static synchronized void clearPointers() {
        Arrays.fill(touchState, 0);
        Arrays.fill(touchNext, 0);
    }

    // ---- Packs. A pack is a class-path resource ("/1", "/2", ...), all numbers little-endian:
    //   u16 n (entry count), u32 offset[n + 1] (from the end of this table; offset[n] = data
    //   size), then the entries: entry i is bytes offset[i] .. offset[i + 1].
    // An array entry (getPackData): u8 type (1 short[], 2 int[]), u32 count, count s16 or s32.
    // A text entry (loadTextPack): u16 count, then count strings, each u16 length + UTF-8 bytes.
    // "/0" is a plain stream, not a pack: s32 count, then count times s32 length + bytes.

    private static byte[] pack;
    static int lastDataSize;
    static int[] packTable0, packTable1;
    static InputStream inputStream;
    static byte[][] preloadedData;

    static InputStream openResource(String name) {
        return GLLib.class.getResourceAsStream(name);
    }

    static InputStream openStream(String name) {
        return openResource(name);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    static void openPack(String name) {
        try {
            pack = readAll(openResource(name));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static void closePack() {
        pack = null;
    }

    static byte[] readPackData(int i) {
        int table = 2 + 4 * ((readShort(pack, 0) & 0xFFFF) + 1);
        int start = table + readInt(pack, 2 + 4 * i);
        lastDataSize = readInt(pack, 6 + 4 * i) + table - start;
        return Arrays.copyOfRange(pack, start, start + lastDataSize);
    }

    static byte[] readPackEntry(int i) {
        return readPackData(i);
    }

    static Object getPackData(int i) {
        byte[] data = readPackData(i);
        int count = readInt(data, 1);
        if (data[0] == 1) {
            short[] values = new short[count];
            for (int k = 0; k < count; k++) {
                values[k] = readShort(data, 5 + 2 * k);
            }
            return values;
        }
        int[] values = new int[count];
        for (int k = 0; k < count; k++) {
            values[k] = readInt(data, 5 + 4 * k);
        }
        return values;
    }

    static Object readPackArray(int i) {
        return getPackData(i);
    }

    static Object readPackObject(int i) {
        return getPackData(i);
    }

    // The players read the whole stream; its size is not needed.
    static void setStreamSize(int size) {
    }

    static int readInt() throws IOException {
        byte[] b = new byte[4];
        readBytes(b, 0, 4);
        return readInt(b, 0);
    }

    static void readBytes(byte[] b, int off, int len) throws IOException {
        new DataInputStream(inputStream).readFully(b, off, len);
    }

    // ---- Texts: text id = entry << Fixed.shift | index in that entry of the language pack.

    private static String[][] texts = {};
    // Language id -> code; the text pack of language i is "/" + code.
    private static final String[] LANGUAGES = {"EN", "FR", "DE", "IT", "ES", "PT_BR", "PT", null, null, null,
            "PL", "TR", "NL", null, null, "RU", "ZH", null, null, null, "ES_AR"};

    static void loadTextPack(String name, int entry) {
        openPack(name);
        byte[] data = readPackData(entry);
        String[] strings = new String[readShort(data, 0) & 0xFFFF];
        for (int k = 0, pos = 2; k < strings.length; k++) {
            int length = readShort(data, pos) & 0xFFFF;
            strings[k] = new String(data, pos + 2, length, StandardCharsets.UTF_8);
            pos += 2 + length;
        }
        if (entry >= texts.length) {
            texts = Arrays.copyOf(texts, entry + 1);
        }
        texts[entry] = strings;
    }

    static void loadPackEntry(String name, int entry) {
        loadTextPack(name, entry);
    }

    // null when the text is not loaded.
    static String getString(int id) {
        int entry = id >> Fixed.shift, index = id & (1 << Fixed.shift) - 1;
        return entry < texts.length && texts[entry] != null && index < texts[entry].length ? texts[entry][index] : null;
    }

    static String getLanguageCode(int id) {
        return LANGUAGES[id];
    }

    static String getPackName(int id) {
        return getLanguageCode(id);
    }

    // The language of the phone's locale ("pt_BR" gives PT, 6), or -1.
    static int getPhoneLanguage() {
        return Arrays.asList(LANGUAGES).indexOf(midlet.getProperty("microedition.locale").substring(0, 2).toUpperCase());
    }

    // "%0", "%1", ... stand for args[0], args[1], ...
    static String formatString(String text, String[] args) {
        for (int i = 0; i < args.length; i++) {
            text = text.replace("%" + i, args[i]);
        }
        return text;
    }

    // ---- Records: each is an app-private file "rms_" + name holding the record's bytes.

    static byte[] loadRecord(String name) {
        try {
            return readAll(AppContext.getContext().openFileInput("rms_" + name));
        } catch (IOException e) {
            return null;
        }
    }

    static void saveRecord(String name, byte[] data) {
        try {
            OutputStream out = AppContext.getContext().openFileOutput("rms_" + name + ".tmp", Context.MODE_PRIVATE);
            try {
                out.write(data);
            } finally {
                out.close();
            }
            AppContext.getContext().getFileStreamPath("rms_" + name + ".tmp")
                    .renameTo(AppContext.getContext().getFileStreamPath("rms_" + name));
        } catch (IOException e) {
            // the record keeps its old content
        }
    }

    // saveRecord writes the whole record; nothing to prepare.
    static void prepareSave() {
    }

    // Lower-case hex, for URL parameters.
    static String encodeBytes(byte[] data) {
        StringBuilder s = new StringBuilder();
        for (byte b : data) {
            s.append(Character.forDigit(b >> 4 & 15, 16)).append(Character.forDigit(b & 15, 16));
        }
        return s.toString();
    }

    // ---- Byte buffers, little-endian.

    static int readByte(byte[] b, int i) {
        return b[i];
    }

    static byte readByteAt(byte[] b, int i) {
        return b[i];
    }

    static byte getByte(byte[] b, int i) {
        return b[i];
    }

    static short readShort(byte[] b, int i) {
        return (short) (b[i] & 0xFF | b[i + 1] << 8);
    }

    static short readShortAt(byte[] b, int i) {
        return readShort(b, i);
    }

    static int readInt(byte[] b, int i) {
        return b[i] & 0xFF | (b[i + 1] & 0xFF) << 8 | (b[i + 2] & 0xFF) << 16 | b[i + 3] << 24;
    }

    static int getSavedInt(byte[] b, int i) {
        return readInt(b, i);
    }

    static void writeByte(byte[] b, int i, byte v) {
        b[i] = v;
    }

    static void setByte(byte[] b, int i, byte v) {
        b[i] = v;
    }

    static void writeSaveByte(byte[] b, int i, byte v) {
        b[i] = v;
    }

    static void writeShort(byte[] b, int i, short v) {
        b[i] = (byte) v;
        b[i + 1] = (byte) (v >> 8);
    }

    static void putShort(byte[] b, int i, short v) {
        writeShort(b, i, v);
    }

    static void writeInt(byte[] b, int i, int v) {
        writeShort(b, i, (short) v);
        writeShort(b, i + 2, (short) (v >> 16));
    }

    static void arrayCopy(int[] src, int srcPos, int[] dst, int dstPos, int length) {
        System.arraycopy(src, srcPos, dst, dstPos, length);
    }

    // Indices start.. of values, ordered by value (order 1 ascending, -1 descending).
    static int[] sortedIndices(int[] values, int order, int start) {
        int[] indices = new int[values.length - start];
        for (int i = 0; i < indices.length; i++) {
            int j = i;
            for (; j > 0 && order * values[indices[j - 1]] > order * values[start + i]; j--) {
                indices[j] = indices[j - 1];
            }
            indices[j] = start + i;
        }
        return indices;
    }

    // ---- Math. Angles are in degrees; trig values are scaled by 256 (a shift of 8).

    static final int angleFull = 360, angleUnits = 360, angleQuarter = 90, quarterTurn = 90, angleOffset = 90;
    private static final Random RANDOM = new Random();

    // lo <= result < hi
    static int random(int lo, int hi) {
        return hi > lo ? lo + RANDOM.nextInt(hi - lo) : lo;
    }

    static int randomInt(int lo, int hi) {
        return random(lo, hi);
    }

    static int randomRange(int lo, int hi) {
        return random(lo, hi);
    }

    static int isqrt(int n) {
        return (int) Math.sqrt(n);
    }

    static int cos(int angle) {
        return (int) Math.round(Math.cos(Math.toRadians(angle)) * 256);
    }

    static int sin(int angle) {
        return cos(angleQuarter - angle);
    }

    // The angle of the vector (x, y).
    static int angleOf(int x, int y) {
        return (int) Math.round(Math.toDegrees(Math.atan2(y, x)));
    }

    // 1 when the segment touches the rectangle; exact for the axis-parallel edges the callers pass.
    static int lineHitsRect(int left, int top, int right, int bottom, int x1, int y1, int x2, int y2) {
        return Math.max(x1, x2) >= left && Math.min(x1, x2) <= right && Math.max(y1, y2) >= top && Math.min(y1, y2) <= bottom ? 1 : 0;
    }

    // ---- Drawing. The trailing boolean of the helpers is a translation switch of the
    // original library; no translation is kept here, so it changes nothing.

    private static int alphaColor;
    // TileMap flip bits (1 mirror x, 2 mirror y, 4 turn 90) as MIDP transforms.
    private static final int[] FLIP_TRANSFORM = {0, 2, 1, 3, 5, 7, 4, 6};

    static void setClip(Graphics g, int x, int y, int w, int h, boolean translate) {
        g.setClip(x, y, w, h);
    }

    static void clipRect(Graphics g, int x, int y, int w, int h, boolean translate) {
        g.clipRect(x, y, w, h);
    }

    static int getClipX(Graphics g, boolean translate) {
        return g.getClipX();
    }

    static int getClipY(Graphics g, boolean translate) {
        return g.getClipY();
    }

    static int getClipWidth(Graphics g, boolean translate) {
        return g.getClipWidth();
    }

    static int getClipHeight(Graphics g, boolean translate) {
        return g.getClipHeight();
    }

    // The ARGB colour: graphics draws it opaque, the 5-argument fillRect with its alpha.
    static void setColor(int argb) {
        graphics.setColor(argb);
        alphaColor = argb;
    }

    static void setAlphaColor(int argb) {
        alphaColor = argb;
    }

    static void fillAlphaRect(Graphics g, int x, int y, int w, int h) {
        if (w > 0 && h > 0) {
            int[] pixels = new int[w * h];
            Arrays.fill(pixels, alphaColor);
            g.drawRGB(pixels, 0, w, x, y, w, h, true);
        }
    }

    static void fillRect(Graphics g, int x, int y, int w, int h) {
        fillAlphaRect(g, x, y, w, h);
    }

    static void fillRect(Graphics g, int x, int y, int w, int h, boolean translate) {
        g.fillRect(x, y, w, h);
    }

    static void drawRect(Graphics g, int x, int y, int w, int h, boolean translate) {
        g.drawRect(x, y, w, h);
    }

    static void drawLine(Graphics g, int x1, int y1, int x2, int y2, boolean translate) {
        g.drawLine(x1, y1, x2, y2);
    }

    static void fillArc(Graphics g, int x, int y, int w, int h, int start, int arc, boolean translate) {
        g.fillArc(x, y, w, h, start, arc);
    }

    static void drawArc(Graphics g, int x, int y, int w, int h, int start, int arc, boolean translate) {
        g.drawArc(x, y, w, h, start, arc);
    }

    static void fillTriangle(Graphics g, int x1, int y1, int x2, int y2, int x3, int y3, boolean translate) {
        g.fillTriangle(x1, y1, x2, y2, x3, y3);
    }

    // Colour `from` at side `side` (Graphics.LEFT, RIGHT, TOP or BOTTOM) blends into `to` at the
    // opposite side.
    static void fillGradientRect(Graphics g, int x, int y, int w, int h, int from, int to, int side) {
        boolean across = side == Graphics.LEFT || side == Graphics.RIGHT;
        int n = across ? w : h;
        for (int i = 0; i < n; i++) {
            int k = side == Graphics.RIGHT || side == Graphics.BOTTOM ? n - 1 - i : i;
            int color = 0;
            for (int s = 0; s < 24; s += 8) {
                int a = from >> s & 255;
                color |= a + ((to >> s & 255) - a) * k / Math.max(n - 1, 1) << s;
            }
            g.setColor(color);
            if (across) {
                g.fillRect(x + i, y, 1, h);
            } else {
                g.fillRect(x, y + i, w, 1);
            }
        }
    }

    static void drawImage(Graphics g, Image img, int x, int y, int anchor, boolean translate) {
        g.drawImage(img, x, y, anchor);
    }

    // flip: TileMap flip bits; then rgb holds w x h pixels from index 0.
    static void drawRGB(Graphics g, int[] rgb, int offset, int scan, int x, int y, int w, int h, boolean alpha,
            boolean blend, int flip, int cacheId, boolean translate) {
        if ((flip & 7) == 0) {
            g.drawRGB(rgb, offset, scan, x, y, w, h, alpha);
        } else {
            g.drawRegion(Image.createRGBImage(rgb, w, h, alpha), 0, 0, w, h, FLIP_TRANSFORM[flip & 7], x, y, 0);
        }
    }

    static void drawPixels(Graphics g, int[] rgb, int offset, int scan, int x, int y, int w, int h, boolean alpha) {
        g.drawRGB(rgb, offset, scan, x, y, w, h, alpha);
    }

    // Pixels of the frame drawn so far.
    static void readPixels(int[] rgb, int offset, int scan, int x, int y, int w, int h) {
        backBuffer.getRGB(rgb, offset, scan, x, y, w, h);
    }

    static void getImageRGB(Image img, int[] rgb, int offset, int scan, int x, int y, int w, int h) {
        img.getRGB(rgb, offset, scan, x, y, w, h);
    }

    static void drawString(String s, int x, int y, int anchor) {
        graphics.drawString(s, x, y, anchor);
    }

    // ---- Effects: id i is bit 1 << i of effectFlags, with its values in effectParams[i]. Used:
    // 0 and 1 (the game's screen effects), 13 scale ([1] percent), 16 rotation ([0] angle, [1]
    // and [2] the pivot from the top-left of the pixels drawn).

    static boolean effectsEnabled = true;
    static int effectFlags;
    static final int[][] effectParams = new int[18][];
    static final int[][] transformParams = effectParams;
    // The game makes the slots it uses here; initBufferSlot puts them in effectParams.
    static int[][] bufferSlots;
    static int effectX, effectY, effectWidth, effectHeight, effectOutWidth, effectOutHeight;
    static int effectBufferWidth, effectBufferHeight;
    static boolean effectAlpha;

    static void initBufferSlot(int id) {
        effectParams[id] = bufferSlots[id];
        if (id == 13) {
            effectParams[13][1] = 100;
        }
    }

    static void enableEffect(int id, boolean unused) {
        effectFlags |= 1 << id;
    }

    static void enableTransform(int id, boolean unused) {
        enableEffect(id, unused);
    }

    static void disableTransform(int id, boolean unused) {
        effectFlags &= ~(1 << id);
    }

    static void finishEffect(int id, boolean unused) {
        disableTransform(id, unused);
    }

    static void setEffectValue(int percent) {
        effectParams[13][1] = percent;
    }

    static void rotate(int angle) {
        effectParams[16][0] = angle;
    }

    static int getScaleX() {
        return effectParams[13][1];
    }

    static int getScaleY() {
        return effectParams[13][1];
    }

    // Size of a w x h box turned by the angle with these cosine and sine.
    static void rotateSize(int cos, int sin, int w, int h, int[] out) {
        out[0] = Math.abs(w * cos) + Math.abs(h * sin) >> 8;
        out[1] = Math.abs(w * sin) + Math.abs(h * cos) >> 8;
    }

    // The w x h pixels to draw at (x, y) with the flip bits, after the scale and rotation
    // effects: the result is effectWidth x effectHeight pixels to draw at (effectX, effectY).
    static int[] applyEffects(Graphics g, int[] src, int x, int y, int w, int h, int flip, boolean alpha,
            boolean filter, boolean place) {
        int[] p = src;
        if ((flip & 7) != 0) {
            p = new int[w * h];
            for (int sy = 0; sy < h; sy++) {
                for (int sx = 0; sx < w; sx++) {
                    int mx = (flip & 1) != 0 ? w - 1 - sx : sx, my = (flip & 2) != 0 ? h - 1 - sy : sy;
                    p[(flip & 4) != 0 ? mx * h + h - 1 - my : my * w + mx] = src[sy * w + sx];
                }
            }
            if ((flip & 4) != 0) {
                int t = w;
                w = h;
                h = t;
            }
        }
        if ((effectFlags & 1 << 13) != 0) {
            int nw = w * effectParams[13][1] / 100, nh = h * effectParams[13][1] / 100;
            int[] q = new int[nw * nh];
            for (int j = 0; j < nh; j++) {
                for (int i = 0; i < nw; i++) {
                    q[j * nw + i] = p[j * h / nh * w + i * w / nw];
                }
            }
            p = q;
            w = nw;
            h = nh;
        }
        if ((effectFlags & 1 << 16) != 0) {
            double a = Math.toRadians(effectParams[16][0]), cos = Math.cos(a), sin = Math.sin(a);
            int px = effectParams[16][1], py = effectParams[16][2];
            // the turned box of the corners, relative to the pivot
            double left = 1e9, top = 1e9, right = -1e9, bottom = -1e9;
            for (int k = 0; k < 4; k++) {
                int cx = (k & 1) * w - px, cy = (k >> 1) * h - py;
                left = Math.min(left, cx * cos - cy * sin);
                right = Math.max(right, cx * cos - cy * sin);
                top = Math.min(top, cx * sin + cy * cos);
                bottom = Math.max(bottom, cx * sin + cy * cos);
            }
            int bx = (int) Math.floor(left), by = (int) Math.floor(top);
            int nw = (int) Math.ceil(right) - bx, nh = (int) Math.ceil(bottom) - by;
            int[] q = new int[nw * nh];
            for (int j = 0; j < nh; j++) {
                for (int i = 0; i < nw; i++) {
                    double ox = bx + i + 0.5, oy = by + j + 0.5;
                    int sx = (int) Math.floor(ox * cos + oy * sin + px), sy = (int) Math.floor(oy * cos - ox * sin + py);
                    if (sx >= 0 && sx < w && sy >= 0 && sy < h) {
                        q[j * nw + i] = p[sy * w + sx];
                    }
                }
            }
            p = q;
            x += px + bx;
            y += py + by;
            w = nw;
            h = nh;
            alpha = true;
        }
        effectX = x;
        effectY = y;
        effectWidth = effectOutWidth = w;
        effectHeight = effectOutHeight = h;
        effectAlpha = alpha;
        return p;
    }

    // The host's answers about itself.
    static final class Platform {

        // "isConnectedMobile" / "isConnectedWifi": the active network's transport.
        boolean queryBoolean(String key) throws WrapperException {
            int transport = key.equals("isConnectedMobile") ? NetworkCapabilities.TRANSPORT_CELLULAR
                    : key.equals("isConnectedWifi") ? NetworkCapabilities.TRANSPORT_WIFI : -1;
            if (transport < 0) {
                throw new WrapperException();
            }
            try {
                ConnectivityManager manager = (ConnectivityManager) AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
                return capabilities != null && capabilities.hasTransport(transport);
            } catch (SecurityException e) {
                throw new WrapperException();
            }
        }
    }
}
