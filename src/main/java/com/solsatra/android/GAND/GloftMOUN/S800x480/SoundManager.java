/*
 * Keeps scrolled tile-map layers in wrap-around offscreen buffers, plays sounds on channels
 * through a queue of commands sent to MIDP players, and steps per-object frame animations over a
 * TileMap. For layers, init sets the view and tile sizes, loadSlotInternal fills a layer's
 * slotStates row from a map header, and setOffset moves its scroll. For buffered layers, drawSlot
 * then redraws only the newly exposed rows and columns into the buffer through drawRegion, and
 * blits the buffer to the screen in up to four pieces. For sound, initSlots allocates the channel
 * arrays, loadSound reads sound bytes, and play and stopSlot append events. updateSlots, run by
 * update or by the thread in run, drains each channel's queue and steps the fades. init must run
 * before any layer call and initSlots before any sound call, because each allocates the static
 * arrays the others read.
 */
package com.solsatra.android.GAND.GloftMOUN.S800x480;

import com.solsatra.android.GAND.GloftMOUN.PlaybackControl;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.ControlProvider;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * All layer and sound state is static and shared by every caller. Each instance carries only the
 * animation fields declared after the constants.
 */
final class SoundManager implements Runnable {
    /**
     * Percentage applied to every volume level. initSlots sets it to 100, so setVolume's level =
     * 100 * volume * 100 / 10000 equals the volume passed; for example, 60 stays 60.
     */
    private static int volumeScale;
    /**
     * Number of sound ids, set to 51 by initSlots; startSound checks previous ids against it.
     */
    private static int slotCount;
    /**
     * Indices 0 and 1 hold the view width and height. Indices 2 and 5 hold the tile width and
     * height, both 40 after init.
     */
    private static int[] tileSizes;
    /**
     * One row of stateCount ints per layer. [0] and [1] must both be 1 to draw; [2] and [3] are
     * map columns and rows; [5] and [6] are the map size in pixels; [7] and [8] are the buffer
     * size. [9] to [12] are the buffered first column, first row, last column and last row; [13]
     * and [14] are the scroll; [15] holds flag bits; [16] and [17] are an extra scroll added in
     * drawSlot; [18] and [19] are the view size.
     */
    static int[][] slotStates;
    /**
     * Per layer, plane 0 holds tile indices and plane 1 holds tile flags. The flags plane may be
     * packed at two bits per tile when packTileFlags is on.
     */
    private static byte[][][] slotData;
    /**
     * One offscreen buffer per layer. loadSlotInternal may point several layers at the same image
     * and Graphics.
     */
    private static Image[][] slotImages;
    private static Graphics[][] slotGraphics;
    /**
     * Buffer rectangles recorded by drawRegion as [x, y, width, height]; drawTile draws sprites
     * only inside them. rectCount is the number in use.
     */
    private static int[][][] slotRects;
    private static int rectCount;
    /**
     * TileMap that draws the tiles of each layer; allocSlot clears it to null.
     */
    private static TileMap[] slotLayers;
    /**
     * Set only by initSlots. Most sound methods do nothing or return defaults until it is true.
     */
    private static boolean initialized;
    /**
     * Raw sound bytes and sizes read by loadSound, indexed by sound id. They are used to create a
     * player when no cached one exists.
     */
    private static byte[][] pendingData;
    private static int[] pendingSizes;
    /**
     * The player currently bound to each channel, or null after releaseSlot.
     */
    private static Player[] players;
    /**
     * Players created ahead of time by loadSound, indexed by sound id. releaseSlot does not close
     * these.
     */
    private static Player[] midiPlayers;
    /**
     * Sound id bound to each channel, -1 when none.
     */
    private static int[] currentSound;
    /**
     * Priority of the sound started on each channel. startSound lets a new sound replace a playing
     * one only when the new priority number is not larger.
     */
    private static int[] soundOffset;
    /**
     * 0 after releaseSlot, 1 once a player is prepared or stopped, 2 after start(), and 3 after a
     * pause event stops a playing player.
     */
    private static int[] playStates;
    private static int[] playVolumes;
    private static int[] playLoops;
    private static Thread thread;
    private static SoundManager instance;
    /**
     * Ring buffer with soundQueueSize entries per channel and five ints per entry: type, sound,
     * priority, volume, loops. A channel's block starts at soundQueueSize * channel * 5.
     */
    private static int[] eventQueue;
    private static int[] queueHead;
    private static int[] queueCount;
    /**
     * Set while updateSlots runs in thread mode, so a second caller returns at once instead of
     * running the queues concurrently.
     */
    private static boolean updating;
    /**
     * Scratch entry filled by popEvent. [0] to [4] copy a queue entry, and [5] holds the queue
     * count before the pop, so [5] > 0 means the copy is valid.
     */
    private static int[] event;
    /**
     * Three ints per channel: mode, target and rate per second. tempoFades uses the same layout
     * for tempo.
     */
    private static int[] volumeFades;
    private static int[] tempoFades;
    /**
     * Nine ints for each of a channel's 16 tracks, at ((channel << 4) + track) * 9. [0] is the
     * mode, [1] the target, [2] the rate per second and [3] the current level, which starts at
     * 127. [4] and [5] bound the duration of mode 6, [6] and [7] bound the duration of mode 7, and
     * [8] is the time left in the current phase.
     */
    private static int[] effectData;
    /**
     * Bit 1 << track is set while that track has a mode other than 0 or 1, so updateSlots visits
     * it each step.
     */
    private static int[] effectMask;
    /**
     * Set when a channel's media time falls within the last elapsed window. It makes updateSlots
     * reapply held tempo and track levels.
     */
    private static boolean[] effectPending;
    private static int elapsedTicks;
    /**
     * Milliseconds per animation time unit. For example, an animationFps of 20 gives 50.
     */
    private static int frameTicks = 1000 / GameConfig.animationFps;
    private static final int maxSlots = GameConfig.soundChannelCount;
    private static boolean paused = false;
    private static boolean ready = false;
    private static int slotLimit = GameConfig.tileLayerCount;
    private static int lastPlayed = -1;
    private static int lastTick = -1;
    private static int counter = 0;
    private static final int stateCount = 20;
    private static final int rectLimit = GameConfig.maxLayerRects;
    /**
     * Transform passed to drawFrame in render. setTransform swaps some input values before storing
     * them.
     */
    int frameTransform;
    TileMap sequence;
    /**
     * Index of the running sequence in the TileMap, -1 when none.
     */
    int sequenceIndex;
    int frameIndex;
    /**
     * Time gathered toward the next frame change; advance consumes it in steps of
     * getFrameDuration.
     */
    private int tickRemainder;
    private int frameDuration;
    /**
     * Remaining repeats after the current pass. 0 ends on the last frame, a positive value counts
     * down, and a negative value repeats forever.
     */
    int loopsLeft;
    private boolean ended;
    /**
     * Effect value applied in render when it is neither -1 nor 100.
     */
    int savedTransform;
    /**
     * Palette swapped in for one render call when not -1, then restored.
     */
    int altFrame;
    int positionX;
    int positionY;

    /**
     * Builds an instance with no sequence, so render and advance do nothing until a sequence is
     * started.
     */
    SoundManager() {
        this.reset();
    }

    /**
     * setSequence calls startSequence(-1, -1), which leaves sequenceIndex at -1. The instance
     * stays idle until startSequence is called with a real index.
     */
    SoundManager(TileMap tileMap, int x, int y) {
        this.reset();
        this.positionX = x;
        this.positionY = y;
        this.setSequence(tileMap);
    }

    /**
     * Converts a 0-100 volume to a VolumeControl level scaled by volumeScale. Any exception, such
     * as a player without that control, is ignored.
     */
    static void setVolume(int channel, int volume) {
        if (GameConfig.soundEnabled && SoundManager.initialized && SoundManager.players[channel] != null) {
            try {
                if (SoundManager.players[channel] != null && GameConfig.useVolumeControl) {
                    ((VolumeControl) ((ControlProvider) SoundManager.players[channel]).getControl("VolumeControl")).setLevel(SoundManager.volumeScale * volume * 100 / 10000);
                }
            } catch (Exception exception) {}
        }
    }

    /**
     * Returns true only when the sound code is initialized, media controls are enabled and the
     * channel's player offers a TempoControl.
     */
    private static boolean setTempo(int channel, int tempo) {
        return !SoundManager.initialized ? false : GameConfig.useMediaControls && (PlaybackControl) ((ControlProvider) SoundManager.players[channel]).getControl("TempoControl") != null;
    }

    /**
     * True when any bit of the mask is set. A multi-bit mask such as 273 (bits 1, 16 and 256)
     * matches if any one of them is set.
     */
    private static boolean hasFlag(int layer, int flag) {
        return (SoundManager.slotStates[layer][15] & flag) != 0;
    }

    /**
     * For layers with flag 8 (anchor 32 in loadSlotInternal), the offset is measured from the
     * bottom. With a 20-row map of 40-pixel tiles (800 pixels), a view height of 480 and an offset
     * of 100, the result is 800 - 480 - 100 = 220.
     */
    private static final int adjustOffset(int layer, int offset) {
        return SoundManager.hasFlag(layer, 8) ? SoundManager.slotStates[layer][6] - SoundManager.tileSizes[1] - offset : offset;
    }

    static int getStateValue(int layer, int index) {
        return SoundManager.slotStates[1][index];
    }

    /**
     * Row-major lookup. With 30 columns, column 4 of row 2 is index 30 * 2 + 4 = 64.
     */
    private static int getDataValue(int layer, int plane, int column, int row, boolean wide) {
        return SoundManager.readData(layer, plane, SoundManager.slotStates[layer][2] * row + column, wide);
    }

    /**
     * Wide entries are 16-bit values at byte offset index * 2, masked to unsigned. Packed flags
     * take two bits from byte index >> 2 at shift (index & 3) * 2; index 6 reads byte 1 at shift
     * 4. Otherwise the byte is read unsigned.
     */
    private static int readData(int layer, int plane, int index, boolean wide) {
        if (wide) {
            return GLLib.readShort(SoundManager.slotData[layer][plane], index << 1) & 65535;
        }
        return GameConfig.packTileFlags && plane == 1 ? SoundManager.slotData[layer][plane][index >> 2] >> ((index & 3) << 1) & 3 : SoundManager.slotData[layer][plane][index] & 255;
    }

    /**
     * Draws a sprite frame into a layer's wrap-around buffer at map coordinates. Only buffer parts
     * recorded in slotRects are touched, unless ignoreRects is set or rects are disabled. The
     * frame box is turned into buffer coordinates. A frame that crosses the buffer's wrap edge is
     * drawn in up to four pieces, each clipped to its side of the edge.
     */
    private static void drawTile(int surface, int layer, TileMap sprite, int module, int frame, int x, int y, int offsetX, int offsetY, int flags, boolean ignoreRects) {
        // With rects enabled and none recorded since the last reset, there is nothing to redraw,
        // so the call returns without drawing.
        if (!GameConfig.useLayerRects || SoundManager.rectCount != 0 || ignoreRects) {
            int[] state = SoundManager.slotStates[layer];
            int frameX = sprite.frameLeft(frame);
            int frameY = sprite.frameTop(frame);
            int frameWidth = sprite.frameWidth(frame);
            int frameHeight = sprite.frameHeight(frame);
            // The scale effect shrinks or grows the frame box by a percentage; at 50, a 40-pixel
            // frame becomes 20.
            if (GameConfig.useSpriteEffects && (GLLib.effectFlags & 0x2000) != 0) {
                int scale = GLLib.effectParams[13][1];
                frameX = frameX * scale / 100;
                frameY = frameY * scale / 100;
                frameWidth = frameWidth * scale / 100;
                frameHeight = frameHeight * scale / 100;
            }
            // Mirroring moves the box to the other side of the anchor. A frame at left 5 with
            // width 20 becomes left -25.
            if ((flags & 1) != 0) {
                frameX = -frameX - frameWidth;
            }
            if ((flags & 2) != 0) {
                frameY = -frameY - frameHeight;
            }
            int boxWidth;
            int boxHeight;
            int boxY;
            // The rotated case swaps width and height, and the box's top comes from the unrotated
            // left.
            if ((flags & 4) != 0) {
                boxWidth = frameHeight;
                boxHeight = frameWidth;
                boxY = frameX;
                frameX = -frameY - frameHeight;
            } else {
                boxWidth = frameWidth;
                boxHeight = frameHeight;
                boxY = frameY;
            }
            // Bottom-anchored layers convert y the same way setOffset converts the scroll, so both
            // stay in one space.
            int tileY = SoundManager.adjustOffset(layer, y);
            int scrollX = state[13];
            int scrollY = state[14];
            int tileWidth = SoundManager.tileSizes[2];
            int tileHeight = SoundManager.tileSizes[5];
            // The scroll is floored to a whole tile even when negative. With scrollX -10 and
            // 40-pixel tiles, the remainder -10 becomes 30, giving origin -40.
            int remainderX = scrollX % tileWidth;
            int remainderY = scrollY % tileHeight;
            int originX = scrollX - (remainderX < 0 ? remainderX + tileWidth : remainderX);
            int originY = scrollY - (remainderY < 0 ? remainderY + tileHeight : remainderY);
            int localX = x - originX;
            int localY = tileY - originY;
            // On wrapping layers a negative origin is moved into the buffer's range. An origin of
            // -40 with an 840-wide buffer becomes 840 + (-40 % 840) = 800.
            int wrappedX = SoundManager.hasFlag(layer, 273) && originX < 0 ? state[7] + originX % state[7] : originX;
            int wrappedY = SoundManager.hasFlag(layer, 290) && originY < 0 ? state[8] + originY % state[8] : originY;
            // bufferX and bufferY are where the tile origin sits in the buffer. spanX and spanY
            // are the space left before the wrap edge.
            int bufferX = wrappedX % state[7];
            int bufferY = wrappedY % state[8];
            int spanX = state[7] - bufferX;
            int spanY = state[8] - bufferY;
            Graphics g = SoundManager.slotGraphics[layer][0];
            // The caller's clip is saved so each piece can restart from it, because clipRect only
            // narrows the clip.
            int clipX = GLLib.getClipX(g, true);
            int clipY = GLLib.getClipY(g, true);
            int clipWidth = GLLib.getClipWidth(g, true);
            int clipHeight = GLLib.getClipHeight(g, true);
            // With rects not in use, the loop below runs once with rect left null.
            int rectTotal = GameConfig.useLayerRects && !ignoreRects ? SoundManager.rectCount : 1;
            int bufferWidth = state[7];
            int bufferHeight = state[8];
            // TileMap's default size is set to the buffer size while drawing and restored at the
            // end, so drawRepeat works against the buffer dimensions.
            int savedWidth = TileMap.defaultWidth;
            int savedHeight = TileMap.defaultHeight;
            TileMap.defaultWidth = bufferWidth;
            TileMap.defaultHeight = bufferHeight;
            int left = localX + frameX;
            int top = localY + boxY;
            int right = left + boxWidth;
            int bottom = top + boxHeight;
            for (int row = 0; row <= 0; row++) {
                for (int column = 0; column <= 0; column++) {
                    // Frames lying wholly outside the buffer are skipped.
                    if (left <= bufferWidth && bottom >= 0 && right >= 0 && top <= bufferHeight) {
                        // The frame is redrawn once for each recorded rect it overlaps, clipped to
                        // that rect.
                        for (int rectIndex = rectTotal - 1; rectIndex >= 0; rectIndex--) {
                            int[] rect;
                            if (GameConfig.useLayerRects && !ignoreRects) {
                                rect = SoundManager.slotRects[layer][rectIndex];
                                // A rect's x is made relative to the buffer's wrap point, adding
                                // the buffer width when it lies before bufferX, so the overlap
                                // test uses the same space as the frame box.
                                int rectX = rect[0] - bufferX;
                                if (rect[0] < bufferX) {
                                    rectX += state[7];
                                }
                                if (left >= rect[2] + rectX || right < rectX) {
                                    continue;
                                }
                                int rectY = rect[1] - bufferY;
                                if (rect[1] < bufferY) {
                                    rectY += state[8];
                                }
                                if (top >= rect[3] + rectY || bottom < rectY) {
                                    continue;
                                }
                            } else {
                                rect = null;
                            }
                            // the buffer wraps around, so the frame may need up to four draws
                            if (left < spanX) {
                                // The piece before both wrap edges is drawn at its direct buffer
                                // position. For example, with bufferX 160 and an 840-wide buffer,
                                // spanX is 680, so a frame at local x 670 lands at 830.
                                if (top < spanY) {
                                    GLLib.setClip(g, clipX, clipY, clipWidth, clipHeight, true);
                                    GLLib.clipRect(g, bufferX, bufferY, spanX, spanY, true);
                                    if (GameConfig.useLayerRects && !ignoreRects) {
                                        GLLib.clipRect(g, rect[0], rect[1], rect[2], rect[3], true);
                                    }
                                    sprite.drawRepeat(g, frame, bufferX + left - frameX, bufferY + top - boxY, flags, offsetX, offsetY);
                                }
                                // The part below the vertical wrap edge continues at the top of
                                // the buffer, shifted up by spanY.
                                if (bottom >= spanY && bufferY != 0) {
                                    GLLib.setClip(g, clipX, clipY, clipWidth, clipHeight, true);
                                    GLLib.clipRect(g, bufferX, 0, spanX, bufferY, true);
                                    if (GameConfig.useLayerRects && !ignoreRects) {
                                        GLLib.clipRect(g, rect[0], rect[1], rect[2], rect[3], true);
                                    }
                                    sprite.drawRepeat(g, frame, bufferX + left - frameX, top - boxY - spanY, flags, offsetX, offsetY);
                                }
                            }
                            // The part past the horizontal wrap edge continues at the buffer's
                            // left. The same frame at local x 670 is also drawn at 670 - 680 =
                            // -10.
                            if (right >= spanX && bufferX != 0) {
                                if (top < spanY) {
                                    GLLib.setClip(g, clipX, clipY, clipWidth, clipHeight, true);
                                    GLLib.clipRect(g, 0, bufferY, bufferX, spanY, true);
                                    if (GameConfig.useLayerRects && !ignoreRects) {
                                        GLLib.clipRect(g, rect[0], rect[1], rect[2], rect[3], true);
                                    }
                                    sprite.drawRepeat(g, frame, left - frameX - spanX, bufferY + top - boxY, flags, offsetX, offsetY);
                                }
                                // The corner piece handles frames that cross both wrap edges.
                                if (bottom >= spanY && bufferY != 0) {
                                    GLLib.setClip(g, clipX, clipY, clipWidth, clipHeight, true);
                                    GLLib.clipRect(g, 0, 0, bufferX, bufferY, true);
                                    if (GameConfig.useLayerRects && !ignoreRects) {
                                        GLLib.clipRect(g, rect[0], rect[1], rect[2], rect[3], true);
                                    }
                                    sprite.drawRepeat(g, frame, left - frameX - spanX, top - boxY - spanY, flags, offsetX, offsetY);
                                }
                            }
                        }
                    }
                }
            }
            // Restores the caller's clip and TileMap's default size after drawing.
            GLLib.setClip(g, clipX, clipY, clipWidth, clipHeight, true);
            TileMap.defaultWidth = savedWidth;
            TileMap.defaultHeight = savedHeight;
        }
    }

    /**
     * Sets or clears bits in the layer's flag word at index 15.
     */
    private static void setFlag(int layer, int flag, boolean enabled) {
        if (enabled) {
            SoundManager.slotStates[layer][15] |= flag;
        } else {
            SoundManager.slotStates[layer][15] &= ~flag;
        }
    }

    /**
     * Draws into layer 1's buffer with module 0 and zero offsets, honoring recorded rects.
     */
    static final void draw(int layer, TileMap tileMap, int frame, int x, int y, int flags) {
        SoundManager.drawTile(0, 1, tileMap, 0, frame, x, y, 0, 0, flags, false);
    }

    /**
     * Loads with bufferLayer 1, anchor 16, column mode 1 and row mode 2. Layer 1 gets its own
     * buffer; any other layer shares layer 1's buffer.
     */
    static void loadSlot(int layer, byte[] header, byte[] tiles, byte[] tileFlags, TileMap tileMap, int bufferLayer, int anchor, int modeX, int modeY) {
        SoundManager.loadSlotInternal(layer, header, tiles, tileFlags, tileMap, 1, 16, 1, 2, false);
    }

    /**
     * Sets up one layer from a map header and its tile and flag bytes. It does nothing before
     * init. The state row is rebuilt from zero, the map and view sizes are stored, and, when
     * bufferLayer is at least 0, a buffer is sized or shared. Scroll, cache range and flags are
     * then reset.
     */
    private static void loadSlotInternal(int layer, byte[] header, byte[] tiles, byte[] tileFlags, TileMap tileMap, int bufferLayer, int anchor, int modeX, int modeY, boolean ignored) {
        if (!ready) {
            return;
        }
        // Replaces the layer's state row with zeros and drops its data, but keeps its buffer
        // image.
        SoundManager.allocSlot(layer, false);
        SoundManager.slotStates[layer][18] = 0;
        SoundManager.slotStates[layer][19] = 0;
        // The view size starts from the size given to init.
        SoundManager.slotStates[layer][18] = SoundManager.tileSizes[0];
        SoundManager.slotStates[layer][19] = SoundManager.tileSizes[1];
        // Each flag takes two bits, so four tiles share a byte. Six flags give one full byte plus
        // one byte holding the last two, at shifts 2 and 0 for tiles 5 and 4.
        if (GameConfig.packTileFlags && tileFlags != null) {
            // packs four 2-bit tile flags into each byte
            int fullBytes = tileFlags.length >> 2;
            int remainder = tileFlags.length - (fullBytes << 2);
            byte[] packed = new byte[(remainder == 0 ? 0 : 1) + fullBytes];
            int source = tileFlags.length - remainder - 1;
            // Works from the last full group backwards, putting tile 4t + k at shift 2k, the
            // layout readData expects.
            for (int target = fullBytes - 1; target >= 0; target--) {
                int value = (tileFlags[source--] & 3) << 6;
                value |= (tileFlags[source--] & 3) << 4;
                value |= (tileFlags[source--] & 3) << 2;
                packed[target] = (byte) (tileFlags[source--] & 3 | value);
            }
            int index = tileFlags.length - 1;
            while (remainder != 0) {
                packed[fullBytes] |= (tileFlags[index] & 3) << (remainder - 1 << 1);
                remainder--;
                index--;
            }
            tileFlags = packed;
        }
        SoundManager.slotData[layer][0] = tiles;
        SoundManager.slotData[layer][1] = tileFlags;
        // The header starts with the map width and height in tiles as two shorts.
        SoundManager.slotStates[layer][2] = GLLib.readShort(header, 0);
        SoundManager.slotStates[layer][3] = GLLib.readShort(header, 2);
        // Map size in pixels; 30 columns of 40-pixel tiles give 1200.
        SoundManager.slotStates[layer][5] = SoundManager.slotStates[layer][2] * SoundManager.tileSizes[2];
        SoundManager.slotStates[layer][6] = SoundManager.slotStates[layer][3] * SoundManager.tileSizes[5];
        SoundManager.slotLayers[layer] = tileMap;
        // A negative bufferLayer leaves flag 4 clear, so drawSlot draws tiles straight to the
        // screen.
        if (bufferLayer >= 0) {
            int viewWidth = SoundManager.tileSizes[0];
            int viewHeight = SoundManager.tileSizes[1];
            if (layer >= 0) {
                viewWidth = SoundManager.slotStates[layer][18];
                viewHeight = SoundManager.slotStates[layer][19];
            }
            // The buffer is the view rounded down to whole tiles plus one tile, or plus two when
            // the view is not a multiple of the tile size. An 800-pixel view with 40-pixel tiles
            // gives 840; an 810-pixel view gives 800 + 80 = 880.
            int remainderX = viewWidth % SoundManager.tileSizes[2];
            int extraColumns = (remainderX != 0 ? 1 : 0) + 1;
            SoundManager.slotStates[layer][7] = viewWidth - remainderX + extraColumns * SoundManager.tileSizes[2];
            int remainderY = viewHeight % SoundManager.tileSizes[5];
            int extraRows = (remainderY != 0 ? 1 : 0) + 1;
            SoundManager.slotStates[layer][8] = viewHeight - remainderY + extraRows * SoundManager.tileSizes[5];
            // A new image is created only when none exists or its size no longer matches, so
            // reloading a map of the same view size reuses the buffer.
            if (bufferLayer == layer) {
                if (SoundManager.slotImages[layer][0] == null || SoundManager.slotImages[layer][0].getWidth() != SoundManager.slotStates[layer][7] || SoundManager.slotImages[layer][0].getHeight() != SoundManager.slotStates[layer][8]) {
                    SoundManager.createSlotImage(layer);
                }
                if (GameConfig.useLayerRects) {
                    SoundManager.setFlag(layer, 64, true);
                }
            } else {
                // Sharing makes both layers draw into one image, so whichever draws last wins
                // where they overlap.
                SoundManager.slotImages[layer][0] = SoundManager.slotImages[bufferLayer][0];
                SoundManager.slotGraphics[layer][0] = SoundManager.slotGraphics[bufferLayer][0];
            }
            // Flag 4 marks the layer as buffered; flag 128 makes drawSlot reset the dirty rects
            // before each redraw.
            SoundManager.setFlag(layer, 4, true);
            if (GameConfig.useLayerRects && SoundManager.hasFlag(layer, 64)) {
                SoundManager.setFlag(layer, 128, true);
            }
        }
        // A cached range of -1 never matches, so the first drawSlot redraws every row into the
        // buffer.
        SoundManager.slotStates[layer][9] = -1;
        SoundManager.slotStates[layer][10] = -1;
        SoundManager.slotStates[layer][11] = -1;
        SoundManager.slotStates[layer][12] = -1;
        SoundManager.slotStates[layer][0] = 1;
        SoundManager.slotStates[layer][1] = 1;
        SoundManager.slotStates[layer][13] = 0;
        SoundManager.slotStates[layer][14] = 0;
        SoundManager.slotStates[layer][16] = 0;
        SoundManager.slotStates[layer][17] = 0;
        // Column mode 1 sets flag 1 (columns wrap in drawRegion); mode 0 sets flag 16 (setOffset
        // clamps the scroll and drawRegion does not trim columns). Rows use flags 2 and 32 the
        // same way. Anchor 32 sets flag 8 for bottom-relative offsets.
        SoundManager.setFlag(layer, 1, modeX == 1);
        SoundManager.setFlag(layer, 16, modeX == 0);
        SoundManager.setFlag(layer, 2, modeY == 1);
        SoundManager.setFlag(layer, 32, modeY == 0);
        SoundManager.setFlag(layer, 8, anchor == 32);
    }

    /**
     * Loads with bufferLayer -1, so the layer has no buffer and is drawn tile by tile each frame.
     */
    static void loadSlotDefault(int layer, byte[] header, byte[] tiles, byte[] tileFlags, TileMap tileMap, boolean ignored, int anchor, int modeX, int modeY) {
        SoundManager.loadSlotInternal(layer, header, tiles, tileFlags, tileMap, -1, 16, 1, 2, false);
    }

    /**
     * Draws a layer at screen position x, y, or every layer in order when layer is -1. Unbuffered
     * layers draw visible tiles directly. Buffered layers first bring the buffer up to date for
     * the current scroll and then blit it. A null Graphics updates the buffer only.
     */
    static void drawSlot(Graphics g, int x, int y, int layer) {
        if (!ready) {
            return;
        }
        int[] sizes = SoundManager.tileSizes;
        int[] sizesCopy = SoundManager.tileSizes;
        if (layer == -1) {
            for (int index = 0; index < SoundManager.slotLimit; ++index) {
                SoundManager.drawSlot(g, x, y, index);
            }
            return;
        }
        // A view size of 0 falls back to the size given to init.
        int viewWidth = SoundManager.slotStates[layer][18];
        int viewHeight = SoundManager.slotStates[layer][19];
        if (viewWidth == 0) {
            SoundManager.slotStates[layer][18] = SoundManager.tileSizes[0];
            viewWidth = SoundManager.slotStates[layer][18];
        }
        if (viewHeight == 0) {
            SoundManager.slotStates[layer][19] = SoundManager.tileSizes[1];
            viewWidth = SoundManager.slotStates[layer][18];
        }
        int[] state = SoundManager.slotStates[layer];
        // Both enable values must be 1, or nothing is drawn.
        if (state[0] != 1 || state[1] != 1) {
            return;
        }
        // The extra offsets at 16 and 17 are added to the scroll for drawing only; setOffset does
        // not touch them.
        int scrollX = state[13] + state[16];
        int scrollY = state[14] + state[17];
        if (!SoundManager.hasFlag(layer, 4)) {
            if (g == null) {
                return;
            }
            // Negative scrolls are shifted by a tile before division, so the first column starts
            // left of the view. A scroll of -10 with 40-pixel tiles gives -50 / 40 = -1 rather
            // than 0.
            int adjustedX = scrollX < 0 ? scrollX - SoundManager.tileSizes[2] : scrollX;
            int adjustedY = scrollY < 0 ? scrollY - SoundManager.tileSizes[5] : scrollY;
            int firstColumn = adjustedX / SoundManager.tileSizes[2];
            int firstRow = adjustedY / SoundManager.tileSizes[5];
            // Counts are rounded up. An 810-pixel view needs 810 / 40 = 20 columns plus one, so
            // 21; drawRegion treats counts as inclusive and draws one more.
            int columns = viewWidth / SoundManager.tileSizes[2];
            int columnCount = SoundManager.tileSizes[2] * columns < viewWidth ? columns + 1 : columns;
            int rows = viewHeight / SoundManager.tileSizes[5];
            // The first tile's screen position is its map position minus the scroll. Column -1 at
            // scroll -10 with x 0 lands at -40 + 10 = -30.
            SoundManager.drawRegion(g, layer, firstColumn, firstRow, columnCount, SoundManager.tileSizes[5] * rows < viewHeight ? rows + 1 : rows,
                    SoundManager.tileSizes[2] * firstColumn - scrollX + x, SoundManager.tileSizes[5] * firstRow - scrollY + y);
            return;
        }
        int clipX = 0;
        int clipY = 0;
        int clipWidth = 0;
        int clipHeight = 0;
        if (g != null) {
            clipX = GLLib.getClipX(g, true);
            clipY = GLLib.getClipY(g, true);
            clipWidth = GLLib.getClipWidth(g, true);
            clipHeight = GLLib.getClipHeight(g, true);
        }
        // Dirty rects restart for this redraw; drawRegion records the areas it paints.
        if (GameConfig.useLayerRects && SoundManager.hasFlag(layer, 128)) {
            SoundManager.rectCount = 0;
        }
        int adjustedX = scrollX < 0 ? scrollX - SoundManager.tileSizes[2] : scrollX;
        int adjustedY = scrollY < 0 ? scrollY - SoundManager.tileSizes[5] : scrollY;
        int firstColumn = adjustedX / SoundManager.tileSizes[2];
        int firstRow = adjustedY / SoundManager.tileSizes[5];
        // The buffer holds buffer-width / tile-width columns from firstColumn. An 840-wide buffer
        // with first column 5 covers columns 5 to 25.
        int lastColumn = state[7] / SoundManager.tileSizes[2] + firstColumn - 1;
        int lastRow = state[8] / SoundManager.tileSizes[5] + firstRow - 1;
        // only the rows and columns that scrolled into view are redrawn into the buffer
        int rowEnd;
        int rowStart;
        // The cached rows are held in [10] (first) and [12] (last). Matching rows need no row
        // redraw.
        if (state[10] == firstRow && state[12] == lastRow) {
            rowEnd = 0;
            rowStart = 0;
        } else if (state[10] >= firstRow && state[12] >= lastRow) {
            if (state[10] > lastRow) {
                rowEnd = lastRow;
                rowStart = firstRow;
            } else {
                rowEnd = state[10] - 1;
                rowStart = firstRow;
            }
        } else if (state[12] < firstRow) {
            rowEnd = lastRow;
            rowStart = firstRow;
        } else {
            // When the view moved down, only rows after the old last row are redrawn. Cached rows
            // 3 to 15 and new rows 4 to 16 redraw row 16 alone.
            rowStart = state[12] + 1;
            rowEnd = lastRow;
        }
        // Column changes use the same cases on [9] and [11], but the rows covered are reduced so
        // the row pass below does not paint the same cells twice.
        if (state[9] != firstColumn || state[11] != lastColumn) {
            int columnEnd;
            int columnStart;
            if (state[9] >= firstColumn && state[11] >= lastColumn) {
                if (state[9] > lastColumn) {
                    columnEnd = lastColumn;
                    columnStart = firstColumn;
                } else {
                    columnEnd = state[9] - 1;
                    columnStart = firstColumn;
                }
            } else if (state[11] < firstColumn) {
                columnEnd = lastColumn;
                columnStart = firstColumn;
            } else {
                columnStart = state[11] + 1;
                columnEnd = lastColumn;
            }
            // Counts here are inclusive and one less than the number of rows, matching
            // drawRegion's loop.
            int rowCount = lastRow - firstRow;
            int startRow;
            if (state[10] == firstRow && state[12] == lastRow) {
                startRow = firstRow;
            } else if (state[10] >= firstRow && state[12] >= lastRow) {
                // When moving up, the top rows belong to the row pass, so the column pass starts
                // below them.
                rowCount -= rowEnd - rowStart + 1;
                startRow = firstRow + (rowEnd - rowStart + 1);
            } else {
                rowCount -= rowEnd - rowStart + 1;
                startRow = firstRow;
            }
            if (rowCount >= 0) {
                // Draws into the buffer at 0, 0; drawRegion itself places each cell at its
                // position modulo the buffer size.
                SoundManager.drawRegion(SoundManager.slotGraphics[layer][0], layer, columnStart, startRow, columnEnd - columnStart, rowCount, 0, 0);
            }
            state[9] = firstColumn;
            state[11] = lastColumn;
        }
        // The row pass spans the full new column range, then records the new row range.
        if (state[10] != firstRow || state[12] != lastRow) {
            SoundManager.drawRegion(SoundManager.slotGraphics[layer][0], layer, firstColumn, rowStart, lastColumn - firstColumn, rowEnd - rowStart, 0, 0);
            state[10] = firstRow;
            state[12] = lastRow;
        }
        if (g == null) {
            return;
        }
        // Without any of bits 1, 16 or 256, the scroll is clamped to the map and the screen
        // position moves to match. A scroll of -30 becomes 0 with x moved right by 30.
        if (!SoundManager.hasFlag(layer, 273)) {
            if (scrollX < 0) {
                x -= scrollX;
                scrollX = 0;
            } else if (scrollX > state[5] - viewWidth) {
                x -= scrollX - (state[5] - viewWidth);
                scrollX = state[5] - viewWidth;
            }
        } else {
            // Wrapping layers bring a negative scroll into the positive range by adding the buffer
            // width.
            while (scrollX < 0) {
                scrollX += state[7];
            }
        }
        if (!SoundManager.hasFlag(layer, 290)) {
            if (scrollY < 0) {
                y -= scrollY;
                scrollY = 0;
            } else if (scrollY > state[6] - viewHeight) {
                y -= scrollY - (state[6] - viewHeight);
                scrollY = state[6] - viewHeight;
            }
        } else {
            while (scrollY < 0) {
                scrollY += state[8];
            }
        }
        // Start and end of the view inside the buffer. With an 840-wide buffer, scrollX 1000 and
        // an 800-wide view, startX is 160 and endX is 1800 % 840 = 120. The end before the start
        // means the view crosses the wrap edge.
        int startX = scrollX % state[7];
        int startY = scrollY % state[8];
        int endX = (scrollX + viewWidth) % state[7];
        int endY = (scrollY + viewHeight) % state[8];
        GLLib.setClip(g, clipX, clipY, clipWidth, clipHeight, true);
        // No wrap needs one blit, a wrap in one direction needs two, and a wrap in both needs
        // four. The first piece's width is viewWidth - endX, which in the example is 680, the same
        // as the 840 - 160 left before the edge.
        if (endX > startX) {
            if (endY > startY) {
                SoundManager.drawClipped(g, layer, startX, startY, viewWidth, viewHeight, x, y, clipX, clipY, clipWidth, clipHeight);
            } else {
                SoundManager.drawClipped(g, layer, startX, startY, viewWidth, viewHeight - endY, x, y, clipX, clipY, clipWidth, clipHeight);
                // The clip is restored before each later piece, because drawClipped narrows it.
                GLLib.setClip(g, clipX, clipY, clipWidth, clipHeight, true);
                SoundManager.drawClipped(g, layer, startX, 0, viewWidth, endY, x, viewHeight - endY + y, clipX, clipY, clipWidth, clipHeight);
            }
        } else if (endY > startY) {
            SoundManager.drawClipped(g, layer, startX, startY, viewWidth - endX, viewHeight, x, y, clipX, clipY, clipWidth, clipHeight);
            GLLib.setClip(g, clipX, clipY, clipWidth, clipHeight, true);
            SoundManager.drawClipped(g, layer, 0, startY, endX, viewHeight, viewWidth - endX + x, y, clipX, clipY, clipWidth, clipHeight);
        } else {
            SoundManager.drawClipped(g, layer, startX, startY, viewWidth - endX, viewHeight - endY, x, y, clipX, clipY, clipWidth, clipHeight);
            GLLib.setClip(g, clipX, clipY, clipWidth, clipHeight, true);
            SoundManager.drawClipped(g, layer, startX, 0, viewWidth - endX, endY, x, viewHeight - endY + y, clipX, clipY, clipWidth, clipHeight);
            GLLib.setClip(g, clipX, clipY, clipWidth, clipHeight, true);
            SoundManager.drawClipped(g, layer, 0, startY, endX, viewHeight - endY, viewWidth - endX + x, y, clipX, clipY, clipWidth, clipHeight);
            GLLib.setClip(g, clipX, clipY, clipWidth, clipHeight, true);
            SoundManager.drawClipped(g, layer, 0, 0, endX, endY, viewWidth - endX + x, viewHeight - endY + y, clipX, clipY, clipWidth, clipHeight);
        }
        GLLib.setClip(g, clipX, clipY, clipWidth, clipHeight, true);
    }

    /**
     * Draws one map cell at a screen position. Empty cells (255, or 65535 with wide indices) are
     * skipped. Tile flags come from plane 1 at the row adjusted by adjustOffset, or are 0 when
     * there is no flags plane.
     */
    static void drawFrame(Graphics g, int layer, int column, int row, int x, int y) {
        int tile = SoundManager.getPixelValue(layer, 0, column, row);
        if (tile == (GameConfig.wideTileIndices ? 65535 : 255)) {
            return;
        }
        TileMap tileMap = SoundManager.slotLayers[layer];
        int flagRow = SoundManager.adjustOffset(layer, row);
        int tileFlags = SoundManager.slotData[layer][1] == null ? 0 : SoundManager.getPixelValue(layer, 1, column, flagRow);
        // A TileMap with no codes draws raw pixels. Otherwise flipped tiles can be shifted a tile
        // over when offsetFlippedTiles is set; flag 1 moves x 100 to 140.
        if (tileMap.getCodeCount() == 0) {
            tileMap.drawPixels(g, tile, x, y, tileFlags);
        } else {
            if (GameConfig.offsetFlippedTiles) {
                x = (tileFlags & 1) != 0 ? x + SoundManager.tileSizes[2] : x;
                y = (tileFlags & 2) != 0 ? y + SoundManager.tileSizes[5] : y;
            }
            tileMap.drawRepeat(g, tile, x, y, tileFlags, 0, 0);
        }
    }

    /**
     * Blits part of a layer's buffer so that buffer point sourceX, sourceY lands at screen x, y,
     * clipped to the given box. Pieces that fall outside the saved clip return early. Anchor 20 is
     * Graphics.TOP | Graphics.LEFT.
     */
    private static void drawClipped(Graphics g, int layer, int sourceX, int sourceY, int width, int height, int x, int y, int clipX, int clipY, int clipWidth, int clipHeight) {
        if (x > clipX + clipWidth || y > clipY + clipHeight) {
            return;
        }
        if (x + width < clipX || y + height < clipY) {
            return;
        }
        GLLib.clipRect(g, x, y, width, height, true);
        GLLib.drawImage(g, SoundManager.slotImages[layer][0], x - sourceX, y - sourceY, 20, true);
    }

    /**
     * Allocates every per-channel array and resets channels to no sound, and, with fades enabled,
     * resets all fade and track state. It does nothing when sound is disabled. Sound ids index
     * arrays of 51 entries, so ids must be below 51. With useSoundThread, a thread running run is
     * started here.
     */
    static void initSlots(int reserved) {
        if (GameConfig.soundEnabled) {
            int channelCount = SoundManager.maxSlots;
            SoundManager.players = new Player[SoundManager.maxSlots];
            if (GameConfig.cacheSoundPlayers) {
                SoundManager.midiPlayers = new Player[51];
            }
            SoundManager.currentSound = new int[SoundManager.maxSlots];
            SoundManager.soundOffset = new int[SoundManager.maxSlots];
            SoundManager.playStates = new int[SoundManager.maxSlots];
            SoundManager.playVolumes = new int[SoundManager.maxSlots];
            SoundManager.playLoops = new int[SoundManager.maxSlots];
            SoundManager.eventQueue = new int[SoundManager.maxSlots * GameConfig.soundQueueSize * 5];
            SoundManager.queueHead = new int[SoundManager.maxSlots];
            SoundManager.queueCount = new int[SoundManager.maxSlots];
            int channelTotal = SoundManager.maxSlots;
            SoundManager.event = new int[6];
            if (GameConfig.useSoundFades) {
                SoundManager.volumeFades = new int[SoundManager.maxSlots * 3];
                SoundManager.tempoFades = new int[SoundManager.maxSlots * 3];
                // Sixteen tracks per channel at nine ints each; every track starts in mode 0 at
                // level 127.
                SoundManager.effectData = new int[(SoundManager.maxSlots << 4) * 9];
                SoundManager.effectMask = new int[SoundManager.maxSlots];
                SoundManager.effectPending = new boolean[SoundManager.maxSlots];
                for (int channel = 0; channel < SoundManager.maxSlots; channel++) {
                    SoundManager.effectMask[channel] = 0;
                    SoundManager.volumeFades[channel * 3] = 0;
                    SoundManager.tempoFades[channel * 3] = 0;
                    SoundManager.effectPending[channel] = false;
                    for (int track = 0; track < 16; track++) {
                        int base = ((channel << 4) + track) * 9;
                        SoundManager.effectData[base] = 0;
                        SoundManager.effectData[base + 3] = 127;
                    }
                }
                SoundManager.elapsedTicks = 0;
            }
            for (int channel = 0; channel < SoundManager.maxSlots; ++channel) {
                SoundManager.currentSound[channel] = -1;
                SoundManager.queueHead[channel] = 0;
                SoundManager.queueCount[channel] = 0;
            }
            // pendingData and midiPlayers are both indexed by sound id, so loadSound and
            // startSound share this bound.
            SoundManager.slotCount = 51;
            SoundManager.pendingData = new byte[51][];
            SoundManager.pendingSizes = new int[SoundManager.slotCount];
            // volumeScale and initialized are set last; the sound methods check initialized before
            // using these arrays.
            SoundManager.volumeScale = 100;
            SoundManager.initialized = true;
            if (GameConfig.useSoundThread) {
                SoundManager.instance = new SoundManager();
                SoundManager.thread = new Thread(SoundManager.instance);
                SoundManager.thread.start();
            }
        }
    }

    /**
     * Queues a stop event for the channel, so the player stops on the next updateSlots. The
     * channel's volume fade, tempo mode and all 16 track effects are reset at once.
     */
    static final void stopSlot(int channel) {
        if (GameConfig.soundEnabled) {
            SoundManager.queueEvent(channel, 4, -1, -1, -1, -1);
            // setEffect with mode 0 also clears each track's bit in effectMask.
            if (GameConfig.useSoundFades && GameConfig.useSoundFades) {
                SoundManager.clearFade(0, channel, 0, 0);
                SoundManager.setTempoMode(0, channel, 0, 0);
                int track = 0;
                while (track < 16) {
                    SoundManager.setEffect(0, channel, track, 0, 0);
                    ++track;
                }
            }
        }
    }

    /**
     * Reverses the scaling in setVolume: level * 10000 / (volumeScale * 100). A level of 60 at
     * scale 100 gives 60. Returns 0 when the control cannot be read.
     */
    private static int getVolumePercent(int channel) {
        int percent = 0;
        if (GameConfig.soundEnabled && SoundManager.initialized) {
            try {
                percent = ((VolumeControl) ((ControlProvider) SoundManager.players[channel]).getControl("VolumeControl")).getLevel() * 100 * 100 / (SoundManager.volumeScale * 100);
            } catch (Exception exception) {}
        }
        return percent;
    }

    /**
     * 400 is Player.STARTED, so this is true only while the channel's player is running.
     */
    protected static boolean isPlaying(int channel) {
        if (GameConfig.soundEnabled && SoundManager.initialized && channel < SoundManager.maxSlots && SoundManager.players[channel] != null) {
            return SoundManager.players[channel].getState() == 400;
        }
        return false;
    }

    /**
     * Stops and drops the channel's player. The player is deallocated unless players stay
     * prepared, and closed unless it is the cached player for the current sound, so cached players
     * stay usable by later startSound calls. The channel always ends in state 0 with no sound.
     */
    private static void releaseSlot(int channel) {
        if (GameConfig.soundEnabled && SoundManager.initialized) {
            if (SoundManager.players[channel] != null) {
                SoundManager.players[channel].stop();
                if (!GameConfig.keepPlayersPrepared) {
                    SoundManager.players[channel].deallocate();
                }
                int cachedSound;
                if (!GameConfig.cacheSoundPlayers || (cachedSound = SoundManager.currentSound[channel]) < 0 || SoundManager.midiPlayers[cachedSound] == null) {
                    SoundManager.players[channel].close();
                }
                SoundManager.players[channel] = null;
            }
            SoundManager.playStates[channel] = 0;
            SoundManager.currentSound[channel] = -1;
        }
    }

    static int getCurrentSound(int channel) {
        if (SoundManager.initialized && SoundManager.currentSound != null) {
            return SoundManager.currentSound[channel];
        }
        return -1;
    }

    /**
     * Returns the player's media time, which MIDP gives in microseconds, or -1 when not
     * initialized or when reading it throws.
     */
    private static long getMediaTime(int channel) {
        long mediaTime = -1;
        if (SoundManager.initialized) {
            try {
                mediaTime = SoundManager.players[channel].getMediaTime();
            }
            catch (Exception exception) {}
        }
        return mediaTime;
    }

    /**
     * Clears position, sequence and timing. ended starts true, so startSequence with any index
     * begins a new run.
     */
    private void reset() {
        this.positionX = 0;
        this.positionY = 0;
        this.sequenceIndex = -1;
        this.frameIndex = 0;
        this.sequence = null;
        this.frameTransform = 0;
        this.tickRemainder = 0;
        this.loopsLeft = 1;
        this.altFrame = -1;
        this.ended = true;
        if (GameConfig.useSpriteEffects) {
            this.savedTransform = -1;
        }
    }

    /**
     * Returns the current tempo, or -1 when not initialized, when controls are off, or when the
     * player has no TempoControl.
     */
    private static int getTempoValue(int channel) {
        if (!SoundManager.initialized) {
            return -1;
        }
        if (GameConfig.useMediaControls) {
            try {
                PlaybackControl tempoControl = (PlaybackControl) ((ControlProvider) SoundManager.players[channel]).getControl("TempoControl");
                if (tempoControl != null) {
                    return tempoControl.getTempo();
                }
            }
            catch (Exception exception) {}
        }
        return -1;
    }

    /**
     * The buffer takes the size computed in loadSlotInternal. If creation throws, the layer keeps
     * its old image and Graphics.
     */
    private static void createSlotImage(int layer) {
        try {
            SoundManager.slotImages[layer][0] = Image.createImage(SoundManager.slotStates[layer][7], SoundManager.slotStates[layer][8]);
            SoundManager.slotGraphics[layer][0] = SoundManager.slotImages[layer][0].getGraphics();
        }
        catch (Exception exception) {}
    }

    /**
     * A frame's length is its cell byte times frameDuration; a byte of 3 with 50 ms per unit gives
     * 150 ms. With no sequence it is 0.
     */
    private int getFrameDuration() {
        return this.sequenceIndex >= 0 ? this.sequence.getCellByte(this.sequenceIndex, this.frameIndex) * this.frameDuration : 0;
    }

    /**
     * Unlike the path in loadSlotInternal, this replaces the layer's image arrays, so any buffer
     * it had is dropped.
     */
    static void allocateSlot(int layer) {
        SoundManager.allocSlot(layer, true);
    }

    /**
     * Without a sound thread the queues are processed here on the caller's thread.
     */
    static void update() {
        if (!GameConfig.useSoundThread) {
            SoundManager.updateSlots();
        } else if (thread != null && !SoundManager.thread.isAlive()) {
            thread.start();
        }
    }

    // runs queued sound events, then the volume, tempo and per-track fades
    private static void updateSlots() {
        // Nothing is processed before initSlots.
        if (!GameConfig.soundEnabled || !initialized) {
            return;
        }
        // The flag is tested and set under the class lock, so the thread and a direct caller
        // cannot process the queues together.
        if (GameConfig.useSoundThread) {
            synchronized (SoundManager.class) {
                if (updating) {
                    return;
                }
                updating = true;
            }
        }
        for (int channel = 0; channel < maxSlots; channel++) {
            // event[5] > 0 means event[0] to event[4] hold a popped entry.
            SoundManager.fetchEvent(channel, event);
            if (SoundManager.event[5] > 0) {
                // A channel whose sound has finished drops from state 2 to 1. startSound then no
                // longer applies the priority check against it.
                if (SoundManager.playStates[channel] == 2) {
                    boolean playing = false;
                    try {
                        playing = SoundManager.isPlaying(channel);
                    }
                    catch (Exception exception) {}
                    if (!playing) {
                        SoundManager.playStates[channel] = 1;
                    }
                }
                // All queued events for the channel run in one pass. Entries cancelled by enqueue
                // have type 0 and fall through to default.
                while (SoundManager.event[5] > 0) {
                    try {
                        switch (SoundManager.event[0]) {
                            // Type 1 binds and prepares a sound without starting it.
                            case 1: {
                                SoundManager.startSound(channel, event[1], event[2]);
                                break;
                            }
                            case 2: {
                                SoundManager.releaseSlot(channel);
                                break;
                            }
                            // Type 3 binds, sets loops and volume, and starts the sound. A loop
                            // count of 0 becomes -1, which MIDP setLoopCount treats as endless.
                            // While suspended, the event is consumed without playing.
                            case 3: {
                                int sound = SoundManager.event[1];
                                int priority = SoundManager.event[2];
                                int loops = SoundManager.event[4];
                                int volume = SoundManager.event[3];
                                if (GameConfig.soundEnabled && !GLLib.isSuspended) {
                                    SoundManager.startSound(channel, sound, priority);
                                    if (!GLLib.isSuspended && SoundManager.playStates[channel] == 1 && SoundManager.players[channel] != null) {
                                        if (loops == 0) {
                                            SoundManager.players[channel].setLoopCount(-1);
                                        } else {
                                            SoundManager.players[channel].setLoopCount(loops);
                                        }
                                        if (GameConfig.useVolumeControl) {
                                            ((VolumeControl) ((ControlProvider) SoundManager.players[channel]).getControl("VolumeControl")).setLevel(SoundManager.volumeScale * volume * 100 / 10000);
                                        }
                                        SoundManager.players[channel].start();
                                        // State, volume, loops, priority and sound id are recorded
                                        // only after start() succeeds.
                                        SoundManager.playStates[channel] = 2;
                                        SoundManager.playVolumes[channel] = volume;
                                        SoundManager.playLoops[channel] = loops;
                                        SoundManager.soundOffset[channel] = priority;
                                        SoundManager.currentSound[channel] = sound;
                                    }
                                }
                                break;
                            }
                            // Type 4 stops the player and leaves it bound in state 1, unless
                            // releaseOnStop releases it.
                            case 4: {
                                if (SoundManager.players[channel] != null) {
                                    SoundManager.players[channel].stop();
                                    SoundManager.playStates[channel] = 1;
                                    if (GameConfig.releaseOnStop) {
                                        SoundManager.releaseSlot(channel);
                                    }
                                }
                                break;
                            }
                            // Types 5 and 6 pause and resume, and only act from states 2 and 3.
                            case 5: {
                                if (SoundManager.playStates[channel] == 2 && SoundManager.players[channel] != null) {
                                    SoundManager.players[channel].stop();
                                    SoundManager.playStates[channel] = 3;
                                }
                                break;
                            }
                            case 6: {
                                if (SoundManager.playStates[channel] == 3 && SoundManager.players[channel] != null) {
                                    SoundManager.players[channel].start();
                                    SoundManager.playStates[channel] = 2;
                                }
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    catch (Exception exception) {}
                    // An exception in one event is swallowed so the following events still run.
                    SoundManager.fetchEvent(channel, event);
                }
            }
            // elapsed is the frame time added since the last reset. It is zeroed here, so the next
            // channel starts from its own frame delta.
            if (GameConfig.useSoundFades && GameConfig.useSoundFades && (SoundManager.elapsedTicks += GLLib.frameDeltaTime) >= 0) {
                int elapsed = SoundManager.elapsedTicks;
                SoundManager.elapsedTicks = 0;
                long mediaTime = SoundManager.getMediaTime(channel);
                // A media time within the elapsed window, for example under 50000 microseconds
                // after a 50 ms step, means playback is at its start. Held tempo and track levels
                // are then reapplied.
                if (mediaTime >= 0L && mediaTime <= elapsed * 1000) {
                    SoundManager.effectPending[channel] = true;
                }
                try {
                    // Fades are only stepped on a playing channel; otherwise the loop moves to the
                    // next channel.
                    if (!SoundManager.isPlaying(channel)) {
                        continue;
                    }
                }
                catch (Exception exception) {
                    continue;
                }
                int fadeIndex = channel * 3;
                int volumeMode = SoundManager.volumeFades[fadeIndex];
                // Modes 0 and 1 leave the volume alone; any other mode moves it toward the target.
                if (volumeMode != 0 && volumeMode != 1) {
                    int targetVolume = SoundManager.volumeFades[fadeIndex + 1];
                    int newVolume;
                    try {
                        int currentVolume = SoundManager.getVolumePercent(channel);
                        // The step is rate * elapsed / 1000 but at least 1, and never overshoots.
                        // A rate of 200 per second over 50 ms moves 10, so 55 toward 60 ends at
                        // 60.
                        int step = 1 > SoundManager.volumeFades[fadeIndex + 2] * elapsed / 1000 ? 1 : SoundManager.volumeFades[fadeIndex + 2] * elapsed / 1000;
                        if (currentVolume < targetVolume) {
                            newVolume = targetVolume < currentVolume + step ? targetVolume : step + currentVolume;
                        } else {
                            newVolume = targetVolume > currentVolume - step ? targetVolume : currentVolume - step;
                        }
                        SoundManager.setVolume(channel, newVolume);
                    }
                    catch (Exception exception) {
                        // A failed read or write jumps to the target so the fade ends instead of
                        // retrying forever.
                        newVolume = targetVolume;
                    }
                    if (newVolume == targetVolume) {
                        // Mode 4 stops the channel once it reaches the target.
                        if (volumeMode == 4) {
                            SoundManager.stopSlot(channel);
                        }
                        SoundManager.clearFade(0, channel, 0, 0);
                    }
                }
                int tempoMode = SoundManager.tempoFades[fadeIndex];
                // Tempo uses the same stepping. The fade ends in mode 1, holding the target, once
                // the tempo is unavailable (-1) or within 500 of the target.
                if (tempoMode != 0 && tempoMode != 1) {
                    int targetTempo = SoundManager.tempoFades[fadeIndex + 1];
                    int tempo = -1;
                    try {
                        tempo = SoundManager.getTempoValue(channel);
                        int step = 1 > SoundManager.tempoFades[fadeIndex + 2] * elapsed / 1000 ? 1 : SoundManager.tempoFades[fadeIndex + 2] * elapsed / 1000;
                        if (tempo < targetTempo) {
                            tempo = targetTempo < tempo + step ? targetTempo : tempo + step;
                        } else {
                            tempo = targetTempo > tempo - step ? targetTempo : tempo - step;
                        }
                        SoundManager.setTempo(channel, tempo);
                    }
                    catch (Exception exception) {
                        SoundManager.setTempoMode(0, channel, 0, 0);
                    }
                    if (tempo < 0 || (tempo - targetTempo < 0 ? -(tempo - targetTempo) : tempo - targetTempo) < 500) {
                        SoundManager.setTempoMode(1, channel, 0, 0);
                    }
                } else if (SoundManager.effectPending[channel] && tempoMode == 1) {
                    try {
                        int targetTempo = SoundManager.tempoFades[fadeIndex + 1];
                        int tempo = SoundManager.getTempoValue(channel);
                        if ((tempo - targetTempo < 0 ? -(tempo - targetTempo) : tempo - targetTempo) >= 500) {
                            SoundManager.setTempo(channel, targetTempo);
                        }
                    }
                    catch (Exception exception) {}
                }
                // Tracks are visited when their mask bit is set, or all 16 when the channel just
                // restarted.
                if (SoundManager.effectMask[channel] != 0 || SoundManager.effectPending[channel]) {
                    for (int track = 0; track < 16; track++) {
                        if ((SoundManager.effectMask[channel] & 1 << track) == 0 && !SoundManager.effectPending[channel]) {
                            continue;
                        }
                        int base = ((channel << 4) + track) * 9;
                        int effectMode = SoundManager.effectData[base];
                        switch (effectMode) {
                            // Mode 1 holds a level and only reapplies it at a loop start.
                            case 1: {
                                if (SoundManager.effectPending[channel]) {
                                    int level = SoundManager.effectData[base + 1];
                                    try {
                                        SoundManager.setVolumeLevel(channel, track, level);
                                    }
                                    catch (Exception exception) {}
                                }
                                break;
                            }
                            // Mode 2 steps the track level in [3] toward [1] at rate [2]. On
                            // reaching it, the track switches to mode 1, keeping [1] as the held
                            // level.
                            case 2: {
                                int target = SoundManager.effectData[base + 1];
                                int current = SoundManager.effectData[base + 3];
                                int step = 1 > SoundManager.effectData[base + 2] * elapsed / 1000 ? 1 : SoundManager.effectData[base + 2] * elapsed / 1000;
                                int level;
                                if (current < target) {
                                    level = target < current + step ? target : step + current;
                                } else {
                                    level = target > current - step ? target : current - step;
                                }
                                try {
                                    SoundManager.setVolumeLevel(channel, track, level);
                                }
                                catch (Exception exception) {
                                    level = target;
                                }
                                if (level == target) {
                                    SoundManager.setEffect(1, channel, track, 0, 0);
                                }
                                break;
                            }
                            // Modes 6 and 7 move toward [1] and 0 respectively while counting down
                            // [8]. setVolumeLevel stores each new level in [3], so the next step
                            // continues from it.
                            case 6:
                            case 7: {
                                int target;
                                if (effectMode == 6) {
                                    target = SoundManager.effectData[base + 1];
                                } else {
                                    target = 0;
                                }
                                int current = SoundManager.effectData[base + 3];
                                if (current != target) {
                                    int step = 1 > SoundManager.effectData[base + 2] * elapsed / 1000 ? 1 : SoundManager.effectData[base + 2] * elapsed / 1000;
                                    if (current < target) {
                                        if (target >= current + step) {
                                            target = current + step;
                                        }
                                    } else if (target <= current - step) {
                                        target = current - step;
                                    }
                                    try {
                                        SoundManager.setVolumeLevel(channel, track, target);
                                    }
                                    catch (Exception exception) {}
                                }
                                SoundManager.effectData[base + 8] -= elapsed;
                                // When the phase time runs out, the mode flips between 6 and 7.
                                if (SoundManager.effectData[base + 8] <= 0) {
                                    boolean fadingOut = effectMode == 7;
                                    if (GameConfig.useSoundFades) {
                                        int slot = ((channel << 4) + track) * 9;
                                        int mode = SoundManager.effectData[slot];
                                        if (mode != 6 && mode != 7) {
                                            break;
                                        }
                                        // switch direction and pick a random duration for the next phase
                                        if (fadingOut) {
                                            // The next phase length comes from GLLib.randomInt
                                            // bounded by [4] and [5] + 1 for mode 6, or by [6] and
                                            // [7] + 1 for mode 7.
                                            SoundManager.effectData[slot] = 6;
                                            SoundManager.effectData[slot + 8] = GLLib.randomInt(SoundManager.effectData[slot + 4], SoundManager.effectData[slot + 5] + 1);
                                            break;
                                        }
                                        SoundManager.effectData[slot] = 7;
                                        SoundManager.effectData[slot + 8] = GLLib.randomInt(SoundManager.effectData[slot + 6], SoundManager.effectData[slot + 7] + 1);
                                    }
                                }
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    // The restart flag is cleared only after the tracks have been handled, so each
                    // track sees it once.
                    SoundManager.effectPending[channel] = false;
                }
            }
        }
        // Clearing the flag under the lock lets the next caller run.
        if (GameConfig.useSoundThread) {
            synchronized (SoundManager.class) {
                updating = false;
            }
        }
    }

    /**
     * Queues a stop on every channel and processes it. In thread mode the queue is processed here
     * only while suspended.
     */
    static void tick() {
        for (int i = 0; i < SoundManager.maxSlots; ++i) {
            SoundManager.stopSlot(i);
        }
        if (!GameConfig.useSoundThread) {
            SoundManager.update();
            return;
        }
        if (GLLib.isSuspended) {
            SoundManager.updateSlots();
        }
    }

    /**
     * Runs tick with exceptions swallowed, and only when allowStopAll is set.
     */
    static void safeTick() {
        if (GameConfig.allowStopAll) {
            boolean wasPaused = paused;
            try {
                SoundManager.tick();
                if (GameConfig.useSoundThread && GLLib.isSuspended) {
                    SoundManager.updateSlots();
                }
            }
            catch (Exception exception) {}
        }
    }

    /**
     * Wraps a queue index into 0 to soundQueueSize - 1. With size 8, index 9 becomes 1 and -1
     * becomes 7.
     */
    private static final int wrapIndex(int index) {
        while (index >= GameConfig.soundQueueSize) {
            index -= GameConfig.soundQueueSize;
        }
        while (index < 0) {
            index += GameConfig.soundQueueSize;
        }
        return index;
    }

    /**
     * Zeroes the channel's volume fade, so updateSlots treats it as idle.
     */
    private static void clearFade(int mode, int channel, int target, int duration) {
        if (GameConfig.useSoundFades) {
            int index = channel * 3;
            int[] fades = SoundManager.volumeFades;
            SoundManager.volumeFades[index + 2] = 0;
            fades[index + 1] = 0;
            fades[index] = 0;
        }
    }

    /**
     * Copies the oldest entry of the channel's ring into target and advances the head. target[5]
     * always gets the count from before the pop, so 0 marks an empty queue. With size 8, channel 2
     * and head 3, the entry starts at 3 * 5 + 8 * 2 * 5 = 95.
     */
    private static void popEvent(int channel, int[] target) {
        target[5] = SoundManager.queueCount[channel];
        if (SoundManager.queueCount[channel] > 0) {
            int offset = SoundManager.queueHead[channel] * 5 + GameConfig.soundQueueSize * channel * 5;
            System.arraycopy(SoundManager.eventQueue, offset, target, 0, 5);
            SoundManager.queueHead[channel] = SoundManager.wrapIndex(SoundManager.queueHead[channel] + 1);
            SoundManager.queueCount[channel] = SoundManager.queueCount[channel] - 1;
        }
    }

    /**
     * Mode 1 keeps the stored target so it can be reapplied later; every other mode zeroes target
     * and rate.
     */
    private static void setTempoMode(int mode, int channel, int target, int duration) {
        if (GameConfig.useSoundFades) {
            int index = channel * 3;
            SoundManager.tempoFades[index] = mode;
            if (mode != 1) {
                SoundManager.tempoFades[index + 1] = 0;
                SoundManager.tempoFades[index + 2] = 0;
            }
        }
    }

    /**
     * Gives the layer a fresh zeroed state row and empty data planes, and new image arrays only
     * when asked. It does nothing before init.
     */
    private static void allocSlot(int layer, boolean withImage) {
        if (ready) {
            SoundManager.slotStates[layer] = new int[stateCount];
            if (withImage) {
                SoundManager.slotImages[layer] = new Image[1];
                SoundManager.slotGraphics[layer] = new Graphics[1];
            }
            SoundManager.slotData[layer] = new byte[2][];
            SoundManager.slotLayers[layer] = null;
        }
    }

    private static void fetchEvent(int channel, int[] target) {
        boolean threaded = GameConfig.useSoundThread;
        SoundManager.popEvent(channel, target);
    }

    /**
     * Reads one entry from a pack and keeps its bytes for startSound. With caching and preload, a
     * player is created now, optionally prepared, and the bytes are dropped. It needs initSlots
     * first, and the sound id must be below 51.
     */
    static void loadSound(String pack, int sound, boolean preload) {
        if (!GameConfig.soundEnabled || !SoundManager.initialized || sound < 0) {
            return;
        }
        GLLib.openPack(pack);
        byte[] data = GLLib.readPackEntry(sound);
        int dataSize = GLLib.lastDataSize;
        if (!GameConfig.soundEnabled || !SoundManager.initialized || data == null || data.length <= 0) {
            return;
        }
        SoundManager.pendingData[sound] = data;
        SoundManager.pendingSizes[sound] = dataSize;
        if (GameConfig.cacheSoundPlayers && preload) {
            ByteArrayInputStream stream = new ByteArrayInputStream(SoundManager.pendingData[sound]);
            GLLib.setStreamSize(SoundManager.pendingSizes[sound]);
            SoundManager.midiPlayers[sound] = Manager.createPlayer(stream);
            if (GameConfig.prepareCachedPlayers) {
                Player[] cached = SoundManager.midiPlayers;
                if (GameConfig.keepPlayersPrepared) {
                    SoundManager.midiPlayers[sound].prepare();
                }
            }
            SoundManager.pendingData[sound] = null;
        }
    }

    /**
     * Sets 40 by 40 tiles and the view size and allocates per-layer arrays for slotLimit layers.
     * Only afterwards does ready allow layer calls.
     */
    static void init(int viewWidth, int viewHeight, int reserved, int spare) {
        SoundManager.tileSizes = new int[8];
        SoundManager.slotStates = new int[slotLimit][stateCount];
        SoundManager.slotImages = new Image[slotLimit][1];
        SoundManager.slotGraphics = new Graphics[slotLimit][1];
        SoundManager.slotData = new byte[slotLimit][2][];
        SoundManager.slotLayers = new TileMap[slotLimit];
        tileSizes[2] = 40;
        tileSizes[4] = 0;
        tileSizes[5] = 40;
        tileSizes[7] = 0;
        if (GameConfig.useLayerRects) {
            SoundManager.slotRects = new int[slotLimit][rectLimit][4];
        }
        SoundManager.tileSizes[0] = viewWidth;
        SoundManager.tileSizes[1] = viewHeight;
        SoundManager.ready = true;
    }

    /**
     * Negative sound ids and zero volume are ignored; otherwise a play event is queued for the
     * next updateSlots.
     */
    static void play(int channel, int sound, int loops, int volume, int priority) {
        if (!GameConfig.soundEnabled) {
            return;
        }
        if (sound >= 0 && volume != 0) {
            SoundManager.queueEvent(channel, 3, sound, priority, volume, loops);
        }
    }

    // each queued event holds type, sound, priority, volume and loops
    private static void enqueue(int channel, int type, int sound, int priority, int volume, int loops) {
        // Older pending entries of the same type are cancelled by setting their type to 0, walking
        // back from the newest. Play and prepare entries are cancelled only when their priority
        // number is at least the new one, so a pending play at priority 3 is cancelled by a new
        // one at 2 but kept against 5. The new entry then goes at the tail.
        if (SoundManager.initialized) {
            int head = SoundManager.queueHead[channel];
            int count = SoundManager.queueCount[channel];
            int tail = SoundManager.wrapIndex(head + count);
            for (int index = 0; index < count; index++) {
                int offset = SoundManager.wrapIndex(tail - index - 1) * 5 + GameConfig.soundQueueSize * channel * 5;
                if (SoundManager.eventQueue[offset] == type && (type != 3 && type != 1 || SoundManager.eventQueue[offset + 2] >= priority)) {
                    SoundManager.eventQueue[offset] = 0;
                }
            }
            int offset = GameConfig.soundQueueSize * channel * 5 + tail * 5;
            SoundManager.eventQueue[offset] = type;
            SoundManager.eventQueue[offset + 1] = sound;
            SoundManager.eventQueue[offset + 2] = priority;
            SoundManager.eventQueue[offset + 3] = volume;
            SoundManager.eventQueue[offset + 4] = loops;
            SoundManager.queueCount[channel] = SoundManager.queueCount[channel] + 1;
        }
    }

    /**
     * Draws an inclusive block of columns + 1 by rows + 1 tiles starting at column and row. For
     * buffered layers, each cell goes to its map position modulo the buffer size, wrapping to the
     * buffer's start. Afterwards the painted areas are recorded as rects when flag 128 is set.
     */
    private static void drawRegion(Graphics g, int layer, int column, int row, int columns, int rows, int x, int y) {
        boolean buffered = SoundManager.hasFlag(layer, 4);
        boolean wrapX = SoundManager.hasFlag(layer, 1);
        boolean wrapY = SoundManager.hasFlag(layer, 2);
        int mapWidth = SoundManager.slotStates[layer][2];
        int mapHeight = SoundManager.slotStates[layer][3];
        int tileWidth = SoundManager.tileSizes[2];
        int tileHeight = SoundManager.tileSizes[5];
        int tileTotal = mapWidth * mapHeight;
        if (buffered) {
            // Column 25 with 40-pixel tiles in an 840-wide buffer starts at 1000 % 840 = 160.
            x = SoundManager.tileSizes[2] * column % SoundManager.slotStates[layer][7] + x;
            y = SoundManager.tileSizes[5] * row % SoundManager.slotStates[layer][8] + y;
            if (x < 0) {
                x += SoundManager.slotStates[layer][7];
            }
            if (y < 0) {
                y += SoundManager.slotStates[layer][8];
            }
        }
        // Wrapping layers bring the start column into the map; others trim the block to the map
        // unless flag 16 is set.
        if (wrapX) {
            while (column < 0) {
                column += mapWidth;
            }
            while (column >= mapWidth) {
                column -= mapWidth;
            }
        } else if (!SoundManager.hasFlag(layer, 16)) {
            // Columns left of the map are skipped by moving x right a tile for each one.
            if (column < 0) {
                x -= column * tileWidth;
                columns += column;
                column = 0;
                if (buffered && x >= SoundManager.slotStates[layer][7]) {
                    x = 0;
                }
            }
            // Keeps the inclusive count inside the map, so the last column drawn is at most
            // mapWidth - 1.
            if (column + columns >= mapWidth) {
                columns = mapWidth - column - 1;
            }
            if (columns < 0) {
                return;
            }
        }
        if (wrapY) {
            while (row < 0) {
                row += mapHeight;
            }
            while (row >= mapHeight) {
                row -= mapHeight;
            }
        } else if (!SoundManager.hasFlag(layer, 32)) {
            if (row < 0) {
                y -= row * tileHeight;
                rows += row;
                row = 0;
                if (buffered && y >= SoundManager.slotStates[layer][8]) {
                    y = 0;
                }
            }
            if (row + rows >= mapHeight) {
                rows = mapHeight - row - 1;
            }
            if (rows < 0) {
                return;
            }
        }
        int[][] states = SoundManager.slotStates;
        int drawY = y;
        int drawX = x;
        for (int rowsLeft = rows; rowsLeft >= 0; rowsLeft--) {
            int currentColumn = column;
            drawX = x;
            for (int columnsLeft = columns; columnsLeft >= 0; columnsLeft--) {
                int index = currentColumn + row * mapWidth;
                // Cells past the end of the tile data are skipped, but the draw position still
                // advances.
                if (index < tileTotal) {
                    int tile;
                    boolean empty;
                    if (GameConfig.wideTileIndices) {
                        tile = SoundManager.readData(layer, 0, index, true);
                        empty = tile == 65535;
                    } else {
                        tile = SoundManager.readData(layer, 0, index, false);
                        empty = tile == 255;
                    }
                    if (!empty) {
                        int mapColumns = SoundManager.slotStates[layer][2];
                        int tileColumn = index % mapColumns;
                        int tileRow = index / mapColumns;
                        // Tile flags come from plane 1 when present, read narrow because flags are
                        // never wide.
                        int tileFlags = SoundManager.slotData[layer][1] == null ? 0 : SoundManager.readData(layer, 1, index, false);
                        // A TileMap with no codes draws a module sized to the tile; otherwise
                        // drawRepeat is used, with the same flip shift as drawFrame.
                        if (SoundManager.slotLayers[layer].getCodeCount() == 0) {
                            SoundManager.slotLayers[layer].drawModule(g, tile, drawX, drawY, tileFlags, tileWidth, tileHeight);
                        } else {
                            int tileX;
                            int tileY;
                            if (GameConfig.offsetFlippedTiles) {
                                tileX = (tileFlags & 1) != 0 ? drawX + tileWidth : drawX;
                                tileY = (tileFlags & 2) != 0 ? drawY + tileHeight : drawY;
                            } else {
                                tileY = drawY;
                                tileX = drawX;
                            }
                            SoundManager.slotLayers[layer].drawRepeat(g, tile, tileX, tileY, tileFlags, 0, 0);
                        }
                    }
                }
                drawX += tileWidth;
                currentColumn++;
                // At the map's right edge the row stops unless columns wrap.
                if (currentColumn >= mapWidth) {
                    if (!wrapX) {
                        break;
                    }
                    currentColumn = 0;
                }
                // In the buffer, drawing continues from x 0 once it passes the buffer width.
                if (buffered && drawX >= SoundManager.slotStates[layer][7]) {
                    drawX = 0;
                }
            }
            drawY += tileHeight;
            row++;
            if (row >= mapHeight) {
                if (!wrapY) {
                    break;
                }
                row = 0;
            }
            if (buffered && drawY >= SoundManager.slotStates[layer][8]) {
                drawY = 0;
            }
        }
        if (GameConfig.useLayerRects && SoundManager.hasFlag(layer, 128)) {
            // records the redrawn buffer areas, split where they wrap around
            int wrappedWidth;
            int endX;
            // If drawing ended right of where it began, nothing wrapped. Otherwise the main area
            // runs to the buffer edge and the wrapped part has width drawX from 0.
            if (drawX > x) {
                wrappedWidth = 0;
                endX = drawX;
            } else {
                wrappedWidth = drawX;
                endX = SoundManager.slotStates[layer][7];
            }
            int wrappedHeight;
            int endY;
            if (drawY > y) {
                endY = drawY;
                wrappedHeight = 0;
            } else {
                endY = SoundManager.slotStates[layer][8];
                wrappedHeight = drawY;
            }
            // Part 0 is the main area. Part 1 is the wrapped strip at x 0, part 2 the wrapped
            // strip at y 0, and part 3 the corner. Each is added only when its wrapped size is
            // non-zero.
            for (int part = 0; part < 4; part++) {
                if ((part != 1 && part != 3 || wrappedWidth != 0) && (part != 2 && part != 3 || wrappedHeight != 0)) {
                    SoundManager.addRect(layer, part != 0 && part != 2 ? 0 : x, part != 0 && part != 1 ? 0 : y,
                            part != 0 && part != 2 ? wrappedWidth : endX - x, part != 0 && part != 1 ? wrappedHeight : endY - y);
                }
            }
        }
    }

    /**
     * The packed flags plane always reads narrow entries; other planes follow wideTileIndices.
     */
    private static final int getPixelValue(int layer, int plane, int column, int row) {
        return GameConfig.packTileFlags && plane == 1 ? SoundManager.getDataValue(layer, plane, column, row, false) : SoundManager.getDataValue(layer, plane, column, row, GameConfig.wideTileIndices);
    }

    /**
     * Any mode other than 0 or 1 zeroes target and rate and sets the track's bit in effectMask, so
     * updateSlots steps it. Modes 0 and 1 clear the bit.
     */
    private static void setEffect(int mode, int channel, int track, int target, int duration) {
        if (GameConfig.useSoundFades) {
            int base = ((channel << 4) + track) * 9;
            SoundManager.effectData[base] = mode;
            if (mode != 0 && mode != 1) {
                SoundManager.effectData[base + 1] = 0;
                SoundManager.effectData[base + 2] = 0;
                SoundManager.effectMask[channel] |= 1 << track;
            } else {
                SoundManager.effectMask[channel] &= ~(1 << track);
            }
        }
    }

    private static void queueEvent(int channel, int type, int sound, int priority, int volume, int loops) {
        boolean threaded = GameConfig.useSoundThread;
        SoundManager.enqueue(channel, type, sound, priority, volume, loops);
    }

    /**
     * Binds a sound to a channel and prepares it. It acts only if the channel is not playing, or
     * the new priority number is not larger than the playing one, and only if the sound differs or
     * the channel is in state 0. A cached player is used when present; otherwise one is built from
     * the loaded bytes. Without either, it returns with the channel already released.
     */
    private static void startSound(int channel, int sound, int priority) {
        if (GameConfig.soundEnabled && (SoundManager.playStates[channel] != 2 || SoundManager.soundOffset[channel] >= priority) && (SoundManager.currentSound[channel] != sound || SoundManager.playStates[channel] == 0)) {
            int previousSound = SoundManager.currentSound[channel];
            SoundManager.releaseSlot(channel);
            if (GameConfig.cacheSoundPlayers) {
                SoundManager.players[channel] = GameConfig.soundEnabled ? SoundManager.midiPlayers[sound] : null;
            }
            if (SoundManager.players[channel] == null) {
                if (SoundManager.pendingData[sound] == null) {
                    return;
                }
                ByteArrayInputStream stream = new ByteArrayInputStream(SoundManager.pendingData[sound]);
                GLLib.setStreamSize(SoundManager.pendingSizes[sound]);
                SoundManager.players[channel] = Manager.createPlayer(stream, sound);
            }
            if (SoundManager.players[channel] != null) {
                if (!GameConfig.prepareCachedPlayers) {
                    Player[] playerList = SoundManager.players;
                }
                // Players kept prepared are not prepared again here.
                if (!GameConfig.keepPlayersPrepared) {
                    SoundManager.players[channel].prepare();
                }
                SoundManager.playStates[channel] = 1;
                SoundManager.currentSound[channel] = sound;
                // A cached player for the previous sound that is still started (400) is stopped,
                // since releaseSlot may have left it open.
                if (previousSound >= 0 && previousSound < SoundManager.slotCount && GameConfig.cacheSoundPlayers) {
                    int previousState = !GameConfig.soundEnabled || !SoundManager.initialized ? -1 : (previousSound >= 0 && previousSound < SoundManager.slotCount && SoundManager.midiPlayers != null && SoundManager.midiPlayers[previousSound] != null ? SoundManager.midiPlayers[previousSound].getState() : -1);
                    if (previousState == 400) {
                        SoundManager.midiPlayers[previousSound].stop();
                    }
                }
            }
        }
    }

    /**
     * Stores the level in the track's current slot, so fades continue from it. Returns whether
     * media controls are on and the player offers a MIDIControl.
     */
    private static boolean setVolumeLevel(int channel, int track, int level) {
        boolean available = false;
        if (SoundManager.initialized) {
            if (GameConfig.useSoundFades) {
                SoundManager.effectData[((channel << 4) + track) * 9 + 3] = level;
            }
            available = GameConfig.useMediaControls && (PlaybackControl) ((ControlProvider) SoundManager.players[channel]).getControl("MIDIControl") != null;
        }
        return available;
    }

    /**
     * Sets the layer's scroll, with y converted for bottom-anchored layers. Flags 16 and 32 clamp
     * each axis inside the map. With a 1200-pixel map and an 800-pixel view, x 500 becomes 1200 -
     * 800 - 1 = 399.
     */
    static final void setOffset(int layer, int x, int y) {
        SoundManager.slotStates[layer][13] = x;
        SoundManager.slotStates[layer][14] = SoundManager.adjustOffset(layer, y);
        if (SoundManager.hasFlag(layer, 16)) {
            if (SoundManager.slotStates[layer][13] < 0) {
                SoundManager.slotStates[layer][13] = 0;
            } else if (SoundManager.slotStates[layer][13] + SoundManager.tileSizes[0] >= SoundManager.slotStates[layer][5]) {
                SoundManager.slotStates[layer][13] = SoundManager.slotStates[layer][5] - SoundManager.tileSizes[0] - 1;
            }
        }
        if (SoundManager.hasFlag(layer, 32)) {
            if (SoundManager.slotStates[layer][14] < 0) {
                SoundManager.slotStates[layer][14] = 0;
            } else if (SoundManager.slotStates[layer][14] + SoundManager.tileSizes[1] >= SoundManager.slotStates[layer][6]) {
                SoundManager.slotStates[layer][14] = SoundManager.slotStates[layer][6] - SoundManager.tileSizes[1] - 1;
            }
        }
    }

    /**
     * Appends a rect at rectCount; drawSlot resets the count before each buffered redraw when flag
     * 128 is set.
     */
    private static final void addRect(int layer, int x, int y, int width, int height) {
        if (GameConfig.useLayerRects) {
            int[] rect = SoundManager.slotRects[layer][rectCount];
            rect[0] = x;
            rect[1] = y;
            rect[2] = width;
            rect[3] = height;
            ++rectCount;
        }
    }

    /**
     * Starts sequence index with a repeat count. A null sequence, an index past the last sequence,
     * or zero loops calls GLLib.fail. Calling again with the running index does nothing. A loops
     * value of 1 leaves loopsLeft 0 and plays once; a negative value repeats forever.
     */
    final void startSequence(int index, int loops) {
        if (this.sequence == null) {
            GLLib.fail();
        }
        if (index >= this.sequence.getTileCount()) {
            GLLib.fail();
        }
        if (loops == 0) {
            GLLib.fail();
        }
        if (!this.ended && index == this.sequenceIndex) {
            return;
        }
        this.sequenceIndex = index;
        this.frameDuration = frameTicks;
        this.setFrame(0);
        this.loopsLeft = loops - 1;
        this.ended = false;
    }

    /**
     * Returns the frame id of the current step, or -1 with no sequence.
     */
    final int getFrame() {
        return this.sequence != null && this.sequenceIndex != -1 ? this.sequence.getAnimFrameId(this.sequenceIndex, this.frameIndex) : -1;
    }

    /**
     * Number of frames in the current sequence, or -1 when none is set.
     */
    final int getCurrentLength() {
        if (this.sequence == null) {
            GLLib.fail();
        }
        return this.sequenceIndex >= 0 ? this.sequence.getTileValue(this.sequenceIndex) : -1;
    }

    /**
     * True with no sequence and false for endless loops; otherwise true once advance has reached
     * the last frame.
     */
    final boolean isFinished() {
        if (this.sequenceIndex < 0) {
            return true;
        }
        if (this.loopsLeft < 0) {
            return false;
        }
        return this.ended;
    }

    /**
     * Draws the current frame at the stored position. Ended animations are drawn only when
     * drawEndedAnimations is set. The palette override is restored after drawing, and the effect
     * bits are cleared afterwards.
     */
    final void render() {
        if (this.sequenceIndex >= 0 && (GameConfig.drawEndedAnimations || !this.ended)) {
            if (GameConfig.useSpriteEffects && GameConfig.useSpriteEffects && this.savedTransform != -1 && this.savedTransform != 100) {
                GLLib.enableEffect(13, false);
                GLLib.setEffectValue(this.savedTransform);
            }
            if (this.altFrame != -1) {
                int palette = this.sequence.getPalette();
                this.sequence.setPalette(this.altFrame);
                this.sequence.drawFrame(GLLib.graphics, this.sequenceIndex, this.frameIndex, this.positionX, this.positionY, this.frameTransform, 0, 0);
                this.sequence.setPalette(palette);
            } else {
                this.sequence.drawFrame(GLLib.graphics, this.sequenceIndex, this.frameIndex, this.positionX, this.positionY, this.frameTransform, 0, 0);
            }
            if (GameConfig.useSpriteEffects) {
                GLLib.effectFlags &= ~0x3f7e0;
            }
        }
    }

    /**
     * Reduces frames past the count by whole sequence lengths; with 4 frames, frame 9 becomes 5
     * and then 1. The time toward the next frame restarts.
     */
    final int setFrame(int frame) {
        if (this.sequenceIndex < 0) {
            return -1;
        }
        int frameCount = this.getCurrentLength();
        while (frame > frameCount) {
            frame -= frameCount;
        }
        this.frameIndex = frame;
        this.tickRemainder = 0;
        return frame;
    }

    /**
     * Input values 1 and 2, 4 and 5, and 6 and 7 are swapped; 0 and 3 map to themselves. Other
     * values leave the transform unchanged.
     */
    final void setTransform(int transform) {
        switch (transform) {
            case 0: {
                this.frameTransform = 0;
                break;
            }
            case 1: {
                this.frameTransform = 2;
                break;
            }
            case 2: {
                this.frameTransform = 1;
                break;
            }
            case 3: {
                this.frameTransform = 3;
                break;
            }
            case 4: {
                this.frameTransform = 5;
                break;
            }
            case 5: {
                this.frameTransform = 4;
                break;
            }
            case 6: {
                this.frameTransform = 7;
                break;
            }
            case 7: {
                this.frameTransform = 6;
                break;
            }
            default:
                break;
        }
    }

    /**
     * Consumes whole frame lengths from the time already gathered, then adds ticks, so new time
     * counts on the next call. With a 150 ms frame and 160 ms gathered, one frame passes and 10 ms
     * remain before the new ticks. On the last frame with no repeats left, the animation ends and
     * stays there.
     */
    final void advance(int ticks) {
        if (!this.ended && this.sequenceIndex >= 0) {
            int frameDurationVal = this.getFrameDuration();
            // In this mode at most one frame changes per call, however much time has built up.
            if (GameConfig.singleFrameStep) {
                if (this.tickRemainder >= frameDurationVal) {
                    this.tickRemainder -= frameDurationVal;
                    if (this.frameIndex < this.sequence.getTileValue(this.sequenceIndex) - 1) {
                        ++this.frameIndex;
                    } else if (this.loopsLeft == 0) {
                        this.ended = true;
                    } else {
                        if (this.loopsLeft > 0) {
                            --this.loopsLeft;
                        }
                        this.frameIndex = 0;
                    }
                }
            } else {
                while (this.tickRemainder >= frameDurationVal) {
                    this.tickRemainder -= frameDurationVal;
                    if (this.frameIndex < this.sequence.getTileValue(this.sequenceIndex) - 1) {
                        ++this.frameIndex;
                    } else if (this.loopsLeft == 0) {
                        this.ended = true;
                        break;
                    } else {
                        if (this.loopsLeft > 0) {
                            --this.loopsLeft;
                        }
                        this.frameIndex = 0;
                    }
                    // Each frame can have its own length, so it is read again after every step.
                    frameDurationVal = this.getFrameDuration();
                }
            }
            this.tickRemainder += ticks;
        }
    }

    /**
     * A non-null map goes through startSequence with index -1, leaving no sequence running; null
     * also clears the index.
     */
    final void setSequence(TileMap tileMap) {
        this.sequence = tileMap;
        if (tileMap != null) {
            this.startSequence(-1, -1);
        } else {
            this.sequenceIndex = -1;
        }
    }

    /**
     * Processes the queues until thread is set to null, sleeping 1000 / soundUpdateRate ms between
     * passes, so a rate of 20 gives 50 ms.
     */
    @Override
    public final void run() {
        while (SoundManager.thread != null) {
            SoundManager.updateSlots();
            try {
                Thread.sleep(1000 / GameConfig.soundUpdateRate);
            }
            catch (Exception exception) {}
        }
    }
}
