package com.solsatra.android.GAND.GloftMOUN.S800x480;

import javax.microedition.lcdui.Image;

public final class TileMap {
  short[][] charMap;
  private short charMapSize;
  private int tileCount;
  private byte[] tileUBytes;
  private byte[] tileVBytes;
  private short[] tileUShorts;
  private short[] tileVShorts;
  private short[] glyphWidths;
  private short[] glyphHeights;
  private byte[] glyphWidthsSmall;
  private byte[] glyphHeightsSmall;
  private GlyphFont textSource;
  private int scrollY;
  private int viewHeight;
  private int lineHeight;
  private int spaceWidth;
  private int cellSpacing;
  private int cellWidth;
  private int originX;
  private short[] frameXShorts;
  private short[] frameYShorts;
  private byte[] frameXBytes;
  private byte[] frameYBytes;
  private byte[] flipFlags;
  private short[][] cellRemap;
  private short[][] cellColorsShort;
  private byte[][] cellColorsByte;
  private int activeRemap;
  private byte[] tileData;
  private int[] dataOffsets;
  int flags;
  private int extFlags;
  private short[][][] animCache;
  int[][][] pixelCache;
  private byte[] tempBytes;
  int paletteCount;
  private int[] depthBits;
  private int paletteIndex;
  private boolean hasAlpha;
  private boolean hasSemiAlpha;
  private int runtimeFlags;
  private short formatCode;
  private int[] decodeMask;
  private int[] decodeShift;
  private short[] animData;
  private short[] animIndex;
  private byte[] tileIds;
  private short[] cellStart;
  private byte[] frameBytes;
  private short[] frameShorts;
  private byte[] tileCodes;
  private short[] tileFlagsA;
  private byte[] tileExtraBytes;
  private short[] tileExtraShorts;
  private short[] tileExtraIndex;
  private byte[] tileSizesA;
  private byte[] cellIndexBytes;
  private short[] cellIndexShorts;
  private byte[] cellFlags;
  private short[] cellXShorts;
  private short[] cellYShorts;
  private byte[] cellXBytes;
  private byte[] cellYBytes;
  private byte[] cellLayers;
  private byte[] frameIndexBytes;
  short[] frameIndexShorts;
  private byte[] frameFlagsBytes;
  private byte[] paletteBytes;
  private short[] paletteShorts;
  private byte[] paletteIndexBytes;
  private int[][][] slotPixelsA;
  private Image[][] slotImages;
  private Image[] rowImages;
  private int[] rowWidths;
  private int[] rowHeights;
  private int[] rowOffsetsX;
  private int[] rowOffsetsY;
  private int[] rowFlags;
  private byte[] cellModes;
  private byte[] cellAlphas;
  private int[] cellColors;
  private int bankIndex = -1;
  private int lastSlot = -1;
  private int lastBankIndex = -1;
  private boolean hasText = false;
  private boolean hasLayout = false;
  private int scrollX = 0;
  private boolean boldMode = false;
  private boolean underlineMode = false;
  private byte[] charWidths = null;
  private int scaleFactor = -1;
  private int[] scratchOffsets = new int[4];
  private boolean wrapEnabled = false;
  private int cellIndexCursor = -1;
  static boolean loading = false;
  static boolean paused = false;
  static int frameCount = 0;
  static int lastFrame = 0;
  static int pixelBuffer[];
  private static int pixelBufferAlt[];
  private static byte[] byteBuffer;
  private static short[] glyphBuffer;
  static int textWidth;
  private static int textHeight;
  private static short[][] slotIds;
  private static int[] slotCursor;
  private static int[] slotCapacity;
  private static TileMap[][] slotOwners;
  private static int savedPalette;
  private static int clipLeft;
  private static int clipTop;
  private static int clipRight;
  private static int clipBottom;
  private static final boolean debugMode = false;
  private static int[] scratchPixels = null;
  private static int textStart = -1;
  private static int textEnd = -1;
  private static int textLimit = -1;
  private static int lineBreakA = -1;
  private static int lineBreakB = -1;
  private static int clipMode = 0;
  static int defaultWidth = ScreenLayout.screenWidth, defaultHeight = ScreenLayout.screenHeight;
  private static int loadCounter = 0;
  private static int[] flipTableA = {0, 2, 1, 3, 5, 7, 4, 6};
  private static int[] flipTableB = {1, 0, 3, 2, 6, 7, 4, 5};
  private static int[] flipTableC = {2, 3, 0, 1, 5, 4, 7, 6};
  private static int[] flipTableD = {4, 5, 6, 7, 3, 2, 1, 0};
  static int[] scratchBounds = new int[4];
  private static boolean sharedState = true;
  static boolean highQuality = false;
  static char separatorChar = (char) 124;
  static boolean wrapText = false;
  private static boolean fastMode = false;
  private static int lastX = -1;
  private static int lastY = -1;

  private int[] resolvePixels(int cell) {
    return Config.useIntPixels && hasTables(cell)
        && decodeCell(getFlag2(cell), tileData, tableOffset(cell), Config.useShortModuleSize ? glyphWidths[cell] & 0xffff : glyphWidthsSmall[cell] & 0xff, Config.useShortModuleSize ? 0xffff & glyphHeights[cell] : glyphHeightsSmall[cell] & 0xff) ? pixelBuffer
        : null;
  }

  private int glyphIndexOf(int ch) {
    if (charMap == null) return 0;
    int bucket = ch % charMapSize;
    if (charMap[bucket][0] == ch) return charMap[bucket][1];
    int idx = 2;
    int len = charMap[bucket].length;
    while (idx < len) {
      if (charMap[bucket][idx] == ch) return charMap[bucket][++idx];
      idx += 2;
    }
    return 1;
  }

  private final int charAdvance(int cell) {
    if (Config.useCharMap) {
      if (Config.useScaling && scaleFactor >= 0) return (frameRawX(cell, 0) * scaleFactor) >> 8;
      return frameRawX(cell, 0);
    }
    int tile;
    if (Config.useShortModuleIndex && (flags & 0x100000) != 0) tile = cellIndexShorts[cell];
    else                                                       tile = cellIndexBytes[cell] & 0xff;
    if (tile >= tileCount) return 0;
    if (Config.useScaling && scaleFactor >= 0) {
      return ((Config.useShortModuleSize ? glyphWidths[tile] & 0xffff : glyphWidthsSmall[tile] & 0xff) - cellAdvanceA(cell)) * scaleFactor >> 8;
    }
    return (Config.useShortModuleSize ? glyphWidths[tile] & 0xffff : glyphWidthsSmall[tile] & 0xff) - cellAdvanceA(cell);
  }

  private void computeSpaceWidth() {
    if (Config.useCharMap) spaceWidth = (frameRawY(0, 2) - frameRawY(0, 1));
    else                   spaceWidth = ((Config.useShortModuleSize ? glyphHeights[0] & 0xffff : glyphHeightsSmall[0] & 0xff) >> 1);
  }

  private int scaledCellWidth() {
    if (Config.useScaling && this.scaleFactor >= 0) return (this.cellWidth * this.scaleFactor) >> 8;
    return this.cellWidth;
  }

  private void loadCellWidth() {
    if (Config.useCharMap) this.cellWidth = frameRawX(glyphIndexOf(32), 0);
    else {
      if (Config.useShortModuleSize) this.cellWidth = glyphWidths[0] & 0xffff;
      else this.cellWidth = glyphWidthsSmall[0] & 0xff;
    }
  }

  private int scaledCellSpacing() {
    if (Config.useScaling && this.scaleFactor >= 0) return (this.cellSpacing * this.scaleFactor) >> 8;
    return this.cellSpacing;
  }

  private void loadCellSpacing() {
    if (Config.useCharMap) this.cellSpacing = 0;
    else                   this.cellSpacing = cellAdvanceA(0);
  }

  private void loadLineHeight() {
    if (Config.useCharMap) this.lineHeight = -frameRawY(0, 0) + frameRawY(0, 1);
    else                   this.lineHeight = Config.useShortModuleSize ? glyphHeights[0] & 0xffff : glyphHeightsSmall[0] & 0xff;
  }

  // Reads count values, either one signed byte each or little-endian 16-bit each.
  private static int decodeRow(byte[] buf, int pos, short[] out, int out0, int count, boolean big) {
    int i = 0;
    while (i < count) {
      short v;
      if (big) {
        v = (short) buf[pos++];
      } else {
        int lo = buf[pos++] & 0xff;
        v = (short) (((buf[pos++] & 0xff) << 8) + lo);
      }
      out[i] = v;
      i++;
    }
    return pos;
  }

  private static final int frameOffsetX(short[] frames, int idx) {
    return frames[(Config.storeLineStyle ? 3 : 2) * idx + 1];
  }

  static void resetSeparator(char ch) {
    if (!Config.useSeparatorChar) return;
    separatorChar = 124;
  }

  // Stores a built image in the shared ring of cached slots, evicting the oldest owner's entry.
  private final void cacheCell(int cell, Object stored) {
    if (!Config.useImagePool || this.bankIndex < 0) return;
    if (Config.allowRawPixels && (this.runtimeFlags & 1) != 0) {
      if (this.slotPixelsA[this.paletteIndex][cell] != null) return;
    } else if (this.slotImages[this.paletteIndex][cell] != null) return;
    int slot = slotCursor[this.bankIndex];
    short packed = slotIds[this.bankIndex][slot];
    int evictBank = packed >> 10;
    int evictCell = packed & 1023;
    if (packed >= 0) {
      TileMap owner = slotOwners[this.bankIndex][slot];
      if (owner != null) {
        if (Config.allowRawPixels && (this.runtimeFlags & 1) != 0) owner.slotPixelsA[evictBank][evictCell] = null;
        else                                                       owner.slotImages[evictBank][evictCell] = null;
      }
    }
    short newPacked = (short)((cell & 1023) + (this.paletteIndex << 10));
    slotIds[this.bankIndex][slot] = newPacked;
    slotOwners[this.bankIndex][slot] = this;
    slotCursor[this.bankIndex] = (slotCursor[this.bankIndex] + 1) % slotCapacity[this.bankIndex];
    if (Config.allowRawPixels && (this.runtimeFlags & 1) != 0) {
      if (this.slotPixelsA[this.paletteIndex][cell] == null || this.slotPixelsA[this.paletteIndex][cell].length != 0) {
        this.slotPixelsA[this.paletteIndex][cell] = new int[0];
      }
      System.arraycopy((int[]) stored, 0, this.slotPixelsA[this.paletteIndex][cell], 0, 0);
    } else {
      this.slotImages[this.paletteIndex][cell] = (Image) stored;
    }
  }

  private void drawCell(javax.microedition.lcdui.Graphics g, int cell, int x, int y, int flip, int[] sz) {
    if (Config.useModuleRemap && this.activeRemap >= 0) cell = this.cellRemap[this.activeRemap][cell];
    int w = sz[0], h = sz[1];
    int dw, dh;
    if ((flip & 4) != 0) { dw = w; dh = h; } else { dw = h; dh = w; }
    byte mode = (Config.useModuleShapes && this.cellModes != null) ? this.cellModes[cell] : 0;
    if (Config.useModuleShapes && mode != 0 && g != null) {
      if (Config.useScaling && ((GLLib.effectFlags & 0x2000) != 0)) {
        int sx = GLLib.getScaleX(), sy = GLLib.getScaleY();
        dh = sx * dh / 100;
        dw = dw * sy / 100;
      }
      g.setColor(this.cellColors[cell]);
      switch (this.cellModes[cell]) {
        case 1:
          GLLib.drawRect(g, x, y, dh - 1, dw - 1, true);
          return;
        case 2: {
          int alpha = this.cellColors[cell] & 0xff000000;
          if (alpha == 0xff000000 || alpha == 0) GLLib.fillRect(g, x, y, dh, dw, true);
          else { GLLib.setAlphaColor(this.cellColors[cell]); GLLib.fillAlphaRect(g, x, y, dh, dw); }
          return;
        }
        case 3:
        case 4: {
          int ai = findExtra(cell);
          if (ai == -1) return;
          int aaz = this.animData[ai];
          int abz = this.animData[ai + 1];
          if ((flip & 1) != 0) aaz = 90 - aaz;
          if ((flip & 2) != 0) { aaz = -aaz; abz = -abz; }
          if ((flip & 4) != 0) aaz -= 90;
          if (this.cellModes[cell] == 3) GLLib.fillArc(g, x, y, dh, dw, aaz, abz, true);
          else                           GLLib.drawArc(g, x, y, dh, dw, aaz, abz, true);
          return;
        }
        case 6: case 7: {
          int ai = findExtra(cell);
          if (ai == -1) return;
          int x0 = this.animData[ai], y0 = this.animData[ai + 1], x1 = this.animData[ai + 2], y1 = this.animData[ai + 3];
          int px;
          if ((flip & 1) != 0) {
            x0 = -x0; x1 = -x1;
            px = x + (Math.abs(x0) > Math.abs(x1) ? Math.abs(x0) : Math.abs(x1));
          } else px = x;
          int py0;
          if ((flip & 2) != 0) {
            y0 = -y0; y1 = -y1;
            py0 = y + (Math.abs(y0) > Math.abs(y1) ? Math.abs(y0) : Math.abs(y1));
          } else py0 = y;
          int ax, ay, bx, by, py;
          if ((flip & 4) != 0) {
            int span = Math.abs(y0) > Math.abs(y1) ? Math.abs(y0) : Math.abs(y1);
            by = x1;
            bx = -y1;
            ax = -y0;
            ay = x0;
            py = px - x + y;
            px = x - (py0 - y) + span;
          } else {
            by = y1;
            bx = x1;
            ax = x0;
            py = py0;
            ay = y0;
          }
          if (this.cellModes[cell] == 6) {
            GLLib.drawLine(g, px, py, px + ax, py + ay, true);
            GLLib.drawLine(g, px + ax, py + ay, px + bx, py + by, true);
            GLLib.drawLine(g, px, py, px + bx, py + by, true);
          } else {
            GLLib.fillTriangle(g, px, py, px + ax, py + ay, px + bx, py + by, true);
          }
          return;
        }
        case 8:
          int ex0 = x, ey0 = y, ex1 = x + dh, ey1 = y + dw;
          if ((flip & 1) != 0) { ex0 = ex1; ex1 = x; }
          if ((flip & 2) != 0) { ey0 = ey1; ey1 = y; }
          if ((flip & 4) == 0) GLLib.drawLine(g, ex0, ey0, ex1, ey1, true);
          else                 GLLib.drawLine(g, ex1, ey0, ex0, ey1, true);
          return;
        case 9: {
          int ci = findExtra(cell);
          if (ci == -1) return;
          int c0 = this.cellColors[cell];
          int c1 = (this.animData[ci] & 0xffff) | ((this.animData[ci + 1] << 16) & ~0xffff);
          short cp = this.animData[ci + 2];
          int cb;
          if ((flip & 1) != 0 && cp < 2) {
            cb = c1;
          } else {
            cb = c0;
            c0 = c1;
          }
          int ca;
          if ((flip & 2) != 0 && cp > 1) {
            ca = c0;
          } else {
            ca = cb;
            cb = c0;
          }
          int cd;
          if (cp == 0) cd = 4;
          else if (cp == 1) cd = 8;
          else if (cp == 2) cd = 16;
          else cd = 32;
          if ((flip & 4) != 0) {
            if (cd == 4) cd = 16;
            else if (cd == 8) cd = 32;
            else if (cd == 16) cd = 8;
            else if (cd == 32) cd = 4;
          }
          GLLib.fillGradientRect(g, x, y, dh, dw, ca, cb, cd);
          return;
        }
        default:
          break;
      }
      return;
    }
    if (Config.useBoundsMeasure) {
      if (TileMap.clipMode == 1) {
        if (Config.useModuleShapes && (Config.useModuleShapes && this.cellModes != null ? this.cellModes[cell] : 0) == 5) {
          x -= dh >> 1;
          y -= dw >> 1;
        }
        if (x < TileMap.clipLeft)        TileMap.clipLeft   = x;
        if (y < TileMap.clipTop)         TileMap.clipTop    = y;
        if (x + dh > TileMap.clipRight)  TileMap.clipRight  = x + dh;
        if (y + dw > TileMap.clipBottom) TileMap.clipBottom = dw + y;
        return;
      }
    }
    if (dh <= 0 || dw <= 0) return;
    if ((g != null) && !isVisible(g, x, y, dh, dw)) return;
    int[] pixels = null;
    Image img = null;
    if (!Config.buildImages) return;
    if (Config.checkFormatFlags && (this.flags & 0x1000008) == 0) return;
    if (this.slotImages != null && this.slotImages[this.paletteIndex] != null) img = this.slotImages[this.paletteIndex][cell];
    if (this.slotPixelsA != null && this.slotPixelsA[this.paletteIndex] != null) pixels = this.slotPixelsA[this.paletteIndex][cell];
    boolean alphaHint = this.hasAlpha;
    if (Config.allowRawPixels && (this.runtimeFlags & 1) != 0) {
      if (pixels == null) pixels = resolvePixels(cell);
      if (GLLib.effectsEnabled && (GLLib.effectFlags & 0x3f7e0) != 0) {
        pixels = GLLib.applyEffects(g, pixels, x, y, w, h, flip, alphaHint, this.hasSemiAlpha, true);
        if (pixels == null) return;
        alphaHint = GLLib.effectAlpha;
        x = GLLib.effectX;  y = GLLib.effectY;  w = GLLib.effectWidth;  h = GLLib.effectHeight;  flip = 0;
      }
      if (pixels != null) GLLib.drawRGB(g, pixels, 0, w, x, y, w, h, alphaHint, alphaHint, flip, this.cellIndexCursor, true);
      return;
    }
    if (img == null) {
      if (pixels == null) pixels = resolvePixels(cell);
      if (pixels == null) return;
      if (Config.drawPixelsDirect || (GLLib.effectsEnabled && (GLLib.effectFlags & 0x3f7e0) != 0)) {
        boolean softwarePass;
        if (GLLib.effectsEnabled && (GLLib.effectFlags & 0x3f7e0) != 0) {
          pixels = GLLib.applyEffects(g, pixels, x, y, w, h, flip, alphaHint, this.hasSemiAlpha, true);
          if (pixels == null) return;
          alphaHint = GLLib.effectAlpha;  x = GLLib.effectX;  y = GLLib.effectY;  w = GLLib.effectWidth;  h = GLLib.effectHeight;
          GLLib.drawRGB(g, pixels, 0, w, x, y, w, h, alphaHint, alphaHint, 0, -1, false);
          softwarePass = true;
          flip = 0;  dh = w;  dw = h;
        } else {
          softwarePass = false;
        }
        if (Config.useImagePool && this.bankIndex >= 0) {
          if (this.slotImages == null) {
            this.slotImages = new Image[this.paletteCount][];
            for (int si = 0; si < this.paletteCount; si++) this.slotImages[si] = new Image[this.tileCount];
          }
          Image produced;
          if ((flip & 4) != 0) produced = Image.createRGBImage(pixels, dw, dh, this.hasAlpha);
          else                 produced = Image.createRGBImage(pixels, dh, dw, this.hasAlpha);
          if (!softwarePass) {
            cacheCell(cell, produced);
            if (produced != null) {
              if (flipTableA[flip & 7] == 0) g.drawImage(produced, x, y, 0);
              else if ((flip & 4) != 0) g.drawRegion(produced, 0, 0, dw, dh, flipTableA[flip & 7], x, y, 0);
              else                       g.drawRegion(produced, 0, 0, dh, dw, flipTableA[flip & 7], x, y, 0);
            }
          }
        } else if (!softwarePass) {
          GLLib.drawRGB(g, pixels, 0, w, x, y, w, h, alphaHint, alphaHint, flip, -1, true);
        }
        return;
      }
      if ((flip & 4) != 0) img = Image.createRGBImage(pixels, dw, dh, this.hasAlpha);
      else                 img = Image.createRGBImage(pixels, dh, dw, this.hasAlpha);
    }
    if (GLLib.effectsEnabled && (GLLib.effectFlags & 0x3f7e0) != 0) {
      boolean filter = this.hasSemiAlpha;
      int[] buf = scratchFor((int[]) null);
      GLLib.getImageRGB(img, buf, 0, w, 0, 0, w, h);
      int[] result = GLLib.applyEffects(g, buf, x, y, w, h, flip, alphaHint, filter, true);
      if (result != null) {
        boolean a2 = GLLib.effectAlpha;
        int nx = GLLib.effectX;  int ny = GLLib.effectY;  int nw = GLLib.effectWidth;
        GLLib.drawRGB(g, result, 0, nw, nx, ny, nw, GLLib.effectHeight, a2, true, 0, -1, true);
      }
    } else {
      cacheCell(cell, img);
      if (img != null) {
        if (flipTableA[flip & 7] == 0) g.drawImage(img, x, y, 0);
        else                            g.drawRegion(img, 0, 0, w, h, flipTableA[flip & 7], x, y, 0);
      }
    }
  }

  private void drawTextLine(javax.microedition.lcdui.Graphics g, String text, int x, int y, int align, boolean resetPalette) {
    if (text == null) return;
    int drawY;
    if (Config.useCharMap) {
      if (Config.useScaling && this.scaleFactor >= 0) drawY = y + ((this.originX * this.scaleFactor) >> 8);
      else                                            drawY = y + this.originX;
    } else drawY = y - cellAdvanceB(0);
    boolean hasString = text != null;
    int len;
    measureText(text, null);
    if ((align & 43) != 0) {
      if ((align & 8) != 0)      x -= textWidth;
      else if ((align & 1) != 0) x -= textWidth >> 1;
      if ((align & 32) != 0)     drawY -= textHeight;
      else if ((align & 2) != 0) drawY -= textHeight >> 1;
    }
    if (resetPalette) savedPalette = this.paletteIndex;
    int ci = TileMap.textStart >= 0 ? TileMap.textStart : 0;
    len = TileMap.textEnd >= 0 ? TileMap.textEnd : (hasString ? text.length() : ((char[]) null).length);
    if (TileMap.textLimit >= 0 && len > TileMap.textLimit) len = TileMap.textLimit;
    int cx = x;
    for (; ci < len; ci++) {
      char ch = hasString ? text.charAt(ci) : ((char[]) null)[ci];
      if (Config.useTextEscapes && ch == 92) {
        ch = hasString ? text.charAt(++ci) : ((char[]) null)[++ci];
        if (ch == 95) this.boldMode = !this.boldMode;
        else if (ch == 94) this.underlineMode = !this.underlineMode;
        else setPalette((ch & 255) - 48);
        continue;
      }
      if (Config.useSeparatorChar && ch == separatorChar) continue;
      int cell;
      if (ch > 32) cell = Config.useCharMap ? glyphIndexOf(ch) : this.charWidths[ch] & 0xff;
      else if (ch == ' ') {
        if (this.boldMode) {
          if (Config.useCharMap) {
            cell = glyphIndexOf(95);
            drawSimple(g, cell, cx + (scaledCellWidth() - charAdvance(cell) >> 1), drawY, 0, 0, 0);
          } else {
            cell = this.charWidths[95] & 0xff;
            drawPixelsSimple(g, 0, cell, cx + (scaledCellWidth() - charAdvance(cell) >> 1), drawY, 0, 0, 0);
          }
        }
        cx += scaledCellWidth();
        continue;
      } else if (ch == '\n') {
        drawY += getLineHeight() + getLineSpacing();
        cx = x;
        continue;
      } else if (ch == 1) {
        ch = hasString ? text.charAt(++ci) : ((char[]) null)[++ci];
        if (ch < this.paletteCount) setPalette((int) ch);
        if (ch == 255) this.paletteIndex = savedPalette;
        continue;
      } else {
        if (ch != 2) continue;
        ch = hasString ? text.charAt(++ci) : ((char[]) null)[++ci];
        cell = (int) ch;
      }
      if (Config.useCharMap) {
        drawSimple(g, cell, cx, drawY, 0, 0, 0);
        if (this.boldMode) {
          int underCell = glyphIndexOf(95);
          drawSimple(g, underCell, cx + (charAdvance(cell) - charAdvance(underCell) >> 1), drawY, 0, 0, 0);
        }
        if (this.underlineMode) drawSimple(g, cell, ++cx, drawY, 0, 0, 0);
        cx += charAdvance(cell) + scaledCellSpacing();
      } else {
        if (this.boldMode) {
          int underCell = this.charWidths[95] & 0xff;
          drawPixelsSimple(g, 0, underCell, cx + (charAdvance(cell) - charAdvance(underCell) >> 1), drawY, 0, 0, 0);
        }
        drawPixelsSimple(g, 0, cell, cx, drawY, 0, 0, 0);
        cx += charAdvance(cell) + scaledCellSpacing();
      }
    }
    if (resetPalette) this.paletteIndex = savedPalette;
  }

  // Unpacks one module's pixel data into pixelBuffer (colors) or byteBuffer (palette indices).
  private boolean decodeCell(int idx, byte[] data, int offset, int w, int h) {
    int p = 0;
    int area = w * h;
    if (Config.useIntPixels) { if (pixelBuffer == null) pixelBuffer = new int[Config.pixelBufferSize]; }
    else if (byteBuffer == null) byteBuffer = new byte[Config.pixelBufferSize];
    int[] pal = null;
    if (Config.useIntPixels) {
      pal = (int[]) getObject(idx, this.paletteIndex);
      if (pal == null) return false;
    }
    int fids = 0;
    byte palByte = 0;
    if (Config.supportsMaskedRle && this.formatCode == 25840) {
      while (p < area) {
        int run = data[offset++] & 255;
        if (Config.useIntPixels) fids = pal[this.decodeMask[idx] & run]; else palByte = (byte) (this.decodeMask[idx] & run);
        int rl = run >> this.decodeShift[idx];
        while (rl-- >= 0) {
          if (Config.useIntPixels) pixelBuffer[p++] = fids; else byteBuffer[p++] = palByte;
        }
      }
    } else if (Config.supportsRle && this.formatCode == 10225) {
      while (p < area) {
        int run = data[offset++] & 255;
        if (run > 127) {
          int value = data[offset++] & 255;
          if (Config.useIntPixels) fids = pal[value]; else palByte = (byte) value;
          int rl = run - 128;
          while (rl-- > 0) {
            if (Config.useIntPixels) pixelBuffer[p++] = fids; else byteBuffer[p++] = palByte;
          }
          continue;
        }
        if (Config.useIntPixels) pixelBuffer[p++] = pal[run]; else byteBuffer[p++] = (byte) run;
      }
    } else if (Config.supportsSignedRle && this.formatCode == 22258) {
      int src = offset - 1;
      int endV = area - 1;
      int dst = -1;
      while (dst < endV) {
        src++;
        int run = data[src];
        if (run < 0) {
          run += 128;
          do {
            dst++;
            src++;
            if (Config.useIntPixels) pixelBuffer[dst] = pal[data[src] & 255]; else byteBuffer[dst] = data[src];
          } while (--run > 0);
          continue;
        }
        src++;
        if (Config.useIntPixels) fids = pal[data[src] & 255]; else palByte = data[src];
        do {
          dst++;
          if (Config.useIntPixels) pixelBuffer[dst] = fids; else byteBuffer[dst] = palByte;
        } while (--run > 0);
      }
    } else if (Config.supports4Bit && this.formatCode == 5632) {
      int run = (((area & 1) == 0 ? 0 : 2) + area) >> 1;
      while (--run >= 0) {
        byte b = data[offset++];
        if (Config.useIntPixels) {
          pixelBuffer[p++] = pal[b >> 4 & 15];
          pixelBuffer[p++] = pal[b & 15];
        } else {
          byteBuffer[p++] = (byte)(b >> 4 & 15);
          byteBuffer[p++] = (byte)(b & 15);
        }
      }
    } else if (Config.supports2Bit && this.formatCode == 1024) {
      int run = (((area & 3) == 0 ? 0 : 4) + area) >> 2;
      while (--run >= 0) {
        byte b = data[offset++];
        if (Config.useIntPixels) {
          pixelBuffer[p++] = pal[b >> 6 & 3];
          pixelBuffer[p++] = pal[b >> 4 & 3];
          pixelBuffer[p++] = pal[b >> 2 & 3];
          pixelBuffer[p++] = pal[b & 3];
        } else {
          byteBuffer[p++] = (byte)(b >> 6 & 3);
          byteBuffer[p++] = (byte)(b >> 4 & 3);
          byteBuffer[p++] = (byte)(b >> 2 & 3);
          byteBuffer[p++] = (byte)(b & 3);
        }
      }
    } else if (Config.supports1Bit && this.formatCode == 512) {
      int run = (((area & 7) == 0 ? 0 : 8) + area) >> 3;
      while (--run >= 0) {
        byte b = data[offset++];
        if (Config.useIntPixels) {
          pixelBuffer[p++] = pal[b >> 7 & 1];
          pixelBuffer[p++] = pal[b >> 6 & 1];
          pixelBuffer[p++] = pal[b >> 5 & 1];
          pixelBuffer[p++] = pal[b >> 4 & 1];
          pixelBuffer[p++] = pal[b >> 3 & 1];
          pixelBuffer[p++] = pal[b >> 2 & 1];
          pixelBuffer[p++] = pal[b >> 1 & 1];
          pixelBuffer[p++] = pal[b & 1];
        } else {
          byteBuffer[p++] = (byte)(b >> 7 & 1);
          byteBuffer[p++] = (byte)(b >> 6 & 1);
          byteBuffer[p++] = (byte)(b >> 5 & 1);
          byteBuffer[p++] = (byte)(b >> 4 & 1);
          byteBuffer[p++] = (byte)(b >> 3 & 1);
          byteBuffer[p++] = (byte)(b >> 2 & 1);
          byteBuffer[p++] = (byte)(b >> 1 & 1);
          byteBuffer[p++] = (byte)(b & 1);
        }
      }
    } else if (Config.supports8Bit && this.formatCode == 22018) {
      while (--area >= 0) {
        if (Config.useIntPixels) pixelBuffer[p++] = pal[data[offset++] & 255];
        else byteBuffer[p++] = data[offset++];
      }
    } else if (Config.supportsAlpha8Bit && this.formatCode == -23198) {
      while (--area >= 0) {
        if (Config.useIntPixels) {
          int alpha = (data[offset++] & 255) << 24;
          pixelBuffer[p++] = pal[data[offset++] & 255] & 0xffffff | alpha;
        } else byteBuffer[p++] = data[offset++];
      }
    } else if (Config.supports6BitAlpha && this.formatCode == -24476) {
      // 6-bit indices packed four per three bytes, followed by one alpha byte per pixel
      int bitCount = 0;
      int q = 0;
      int src = offset;
      while (q < area) {
        switch (bitCount) {
          case 0:
            pixelBuffer[q] = (data[src] & 252) >> 2;
            q++;
            break;
          case 1:
            pixelBuffer[q] = (data[src] & 3) << 4;
            src++;
            pixelBuffer[q] = (data[src] & 240) >> 4 | pixelBuffer[q];
            q++;
            break;
          case 2:
            pixelBuffer[q] = (data[src] & 15) << 2;
            src++;
            pixelBuffer[q] = (data[src] & 192) >> 6 | pixelBuffer[q];
            q++;
            break;
          case 3:
            pixelBuffer[q] = data[src] & 63;
            q++;
            src++;
            bitCount = -1;
            break;
          default:
            break;
        }
        bitCount++;
      }
      int k = 0;
      int remaining = area;
      while (--remaining >= 0) {
        if (Config.useIntPixels) {
          pixelBuffer[k] = (data[src] & 0xff) << 24 | pal[pixelBuffer[k] & 0xff] & 0xffffff;
        } else {
          byteBuffer[k] = data[src];
        }
        k++;
        src++;
      }
      return true;
    } else if (Config.supportsMaskedRleAlpha && this.formatCode == -22976) {
      while (p < area) {
        int run = data[offset++] & 255;
        if (Config.useIntPixels) fids = pal[this.decodeMask[idx] & run]; else palByte = (byte) (this.decodeMask[idx] & run);
        int rl = run >> this.decodeShift[idx];
        while (rl-- >= 0) {
          if (Config.useIntPixels) pixelBuffer[p++] = fids; else byteBuffer[p++] = palByte;
        }
      }
      decodeAlpha(data, offset, area);
    } else if (Config.supportsRleAlpha && this.formatCode == -24281) {
      while (p < area) {
        int run = data[offset++] & 255;
        if (run > 127) {
          int value = data[offset++] & 255;
          if (Config.useIntPixels) fids = pal[value]; else palByte = (byte) value;
          int rl = run - 128;
          while (rl-- > 0) {
            if (Config.useIntPixels) pixelBuffer[p++] = fids; else byteBuffer[p++] = palByte;
          }
          continue;
        }
        if (Config.useIntPixels) pixelBuffer[p++] = pal[run];
        else byteBuffer[p++] = (byte) run;
      }
      decodeAlpha(data, offset, area);
    } else if (Config.supportsMixedRleAlpha && this.formatCode == -23978) {
      while (p < area) {
        int run = data[offset++] & 255;
        if (run > 127) {
          run -= 128;
          while (run-- > 0) {
            if (Config.useIntPixels) pixelBuffer[p++] = pal[data[offset++] & 255];
            else byteBuffer[p++] = data[offset++];
          }
        } else {
          if (Config.useIntPixels) fids = pal[data[offset] & 255]; else palByte = data[offset];
          offset++;
          while (run-- > 0) {
            if (Config.useIntPixels) pixelBuffer[p++] = fids; else byteBuffer[p++] = palByte;
          }
        }
      }
      decodeAlpha(data, offset, area);
    }
    return true;
  }

  // Applies the run-length coded alpha channel that follows the color data (254 marks a run).
  private static void decodeAlpha(byte[] data, int offset, int area) {
    int p = 0;
    while (p < area) {
      int run = data[offset++] & 255;
      if (run == 254) {
        int alphaCount = data[offset++] & 0xff;
        int alpha = data[offset++] & 0xff;
        while (alphaCount-- > 0) {
          if (Config.useIntPixels) {
            pixelBuffer[p] = alpha << 24 | pixelBuffer[p] & 0xffffff;
            ++p;
          }
        }
        continue;
      }
      if (Config.useIntPixels) {
        pixelBuffer[p] = run << 24 | pixelBuffer[p] & 0xffffff;
        ++p;
      }
    }
  }

  private static boolean isVisible(javax.microedition.lcdui.Graphics g, int x, int y, int w, int h) {
    int cx = GLLib.getClipX(g, true);
    int cy = GLLib.getClipY(g, true);
    int cw = GLLib.getClipWidth(g, true);
    int ch = GLLib.getClipHeight(g, true);
    if (Config.useScaling && (GLLib.effectFlags & 0x2000) != 0) {
      int sx = GLLib.getScaleX(), sy = GLLib.getScaleY();
      w = sx * w / 100;
      h = h * sy / 100;
    } else if (Config.useScaling && (GLLib.effectFlags & 0x8000) != 0) return true;
    if (Config.useRotation && (GLLib.effectFlags & 0x10000) != 0) {
      int angle = GLLib.effectParams[16][0];
      GLLib.rotateSize(GLLib.sin(GLLib.quarterTurn - angle), GLLib.sin(angle), w, h, TileMap.scratchBounds);
      w = TileMap.scratchBounds[0];
      h = TileMap.scratchBounds[1];
    }
    return x + w >= cx && y + h >= cy && x < cx + cw && y < cy + ch;
  }

  static int[] scratchFor(int[] current) {
    if (current == null || current != pixelBuffer) {
      if (pixelBuffer == null) pixelBuffer = new int[Config.pixelBufferSize];
      return pixelBuffer;
    }
    if (current == pixelBufferAlt) return null;
    if (pixelBufferAlt == null) {
      if (Config.altPixelBufferSize > 0) pixelBufferAlt = new int[Config.altPixelBufferSize];
      else                               pixelBufferAlt = new int[Config.pixelBufferSize];
    }
    return pixelBufferAlt;
  }

  static final int[] passthroughScratch(int[] buf, int w, int h) {
    return scratchFor(buf);
  }

  static final int[] rotateBuffer(int[] buf, int w, int h, int type, int[] explicitTarget) {
    int[] dst;
    if ((type & 7) != 0) {
      if (explicitTarget != null) dst = explicitTarget;
      else dst = scratchFor(buf);
      int si;
      switch (type & 7) {
        case 1: {
          int di = w * h;
          si = (h - 1) * w;
          while (--h >= 0) {
            int ti = w;
            while (--ti >= 0) dst[--di] = buf[si++];
            si -= (w << 1);
          }
          break;
        }
        case 2: {
          int di = (h - 1) * w;
          si = 0;
          while (--h >= 0) {
            System.arraycopy(buf, si, dst, di, w);
            di -= w;
            si += w;
          }
          break;
        }
        case 3: {
          int di = w * h - 1;
          si = 0;
          while (di >= 0) dst[si++] = buf[di--];
          break;
        }
        case 4: {
          int di = w * h;
          int ti = h;
          while (--ti >= 0) {
            int sri = w;
            int si2 = ti;
            while (--sri >= 0) { dst[--di] = buf[si2]; si2 += h; }
          }
          break;
        }
        case 5: {
          int di = w * h;
          int ti = h;
          while (--ti >= 0) {
            si = (h - 1) - ti;
            int sri = w;
            while (--sri >= 0) { dst[--di] = buf[si]; si += h; }
          }
          break;
        }
        case 6: {
          int di = w * h;
          int si2 = di - 1;
          int ti = h;
          while (--ti >= 0) {
            si = si2--;
            int sri = w;
            while (--sri >= 0) { dst[--di] = buf[si]; si -= h; }
          }
          break;
        }
        case 7: {
          int di = w * h;
          int si2 = di - h;
          int ti = h;
          while (--ti >= 0) {
            si = si2++;
            int sri = w;
            while (--sri >= 0) { dst[--di] = buf[si]; si -= h; }
          }
          break;
        }
      }
      return dst;
    }
    return buf;
  }

  private static final int frameWidthAt(short[] frames, int idx) {
    return frames[(Config.storeLineStyle ? 3 : 2) * idx + 2];
  }

  private void drawPixelsSimple(javax.microedition.lcdui.Graphics g, int cell, int slot, int x, int y, int flip, int offX, int offY) {
    int position = this.cellStart[cell] + slot;
    int mode = this.cellFlags[position] & 255;
    int tile;
    if (Config.useShortModuleIndex && (this.flags & 0x100000) != 0) tile = this.cellIndexShorts[position];
    else                                                            tile = this.cellIndexBytes[position] & 255;
    if (Config.useExtendedModuleIndex && (!Config.useShortModuleIndex || (this.flags & 0x100000) == 0)) tile |= (mode & 192) << 2;
    if (Config.usePerModulePalette && (!Config.checkFormatFlags || (this.flags & 16384) != 0) && (this.runtimeFlags & 16) == 0) {
      this.paletteIndex = this.cellLayers[position] & 255;
    }
    short remapX = 0, remapY = 0;
    int cw = 0, ch = 0;
    int resolved;
    if (Config.useModuleRemap && ((!Config.useNestedFrames) || ((mode & 16) == 0)) && this.activeRemap >= 0) {
      if ((this.extFlags & 0x40000) != 0) {
        if ((this.extFlags & 0x80000) != 0) {
          remapX = this.cellColorsShort[this.activeRemap][tile << 1];
          remapY = this.cellColorsShort[this.activeRemap][(tile << 1) + 1];
        } else {
          remapX = this.cellColorsByte[this.activeRemap][tile << 1];
          remapY = this.cellColorsByte[this.activeRemap][(tile << 1) + 1];
        }
      }
      resolved = this.cellRemap[this.activeRemap][tile];
    } else {
      resolved = tile;
    }
    if ((!Config.useNestedFrames) || ((mode & 16) == 0)) {
      if (Config.useShortModuleSize) {
        cw = glyphWidths[resolved] & 0xffff;
        ch = glyphHeights[resolved] & 0xffff;
      } else {
        cw = glyphWidthsSmall[resolved] & 255;
        ch = glyphHeightsSmall[resolved] & 255;
      }
    }
    int dx, dy;
    if (Config.useFlipTables) {
      dx = remapX + cellAdvanceA(position);
      dy = remapY + cellAdvanceB(position);
      int rw, rh;
      if ((mode & 4) != 0) { rw = cw; rh = ch; } else { rw = ch; rh = cw; }
      if ((flip & 1) != 0) { mode = flipTableB[mode & 7] | mode & ~7; dx = -dx - rh; }
      if ((flip & 2) != 0) { mode = mode & ~7 | flipTableC[mode & 7]; dy = -dy - rw; }
      if ((flip & 4) != 0) {
        mode = mode & ~7 | flipTableD[mode & 7];
        if (!Config.useRotation || (GLLib.effectFlags & 0x10000) == 0) { int tmp = -dy - rw; dy = dx; dx = tmp; }
      }
    } else {
      mode ^= flip;
      int rw2, rh2;
      if ((mode & 4) != 0) { rw2 = cw; rh2 = ch; } else { rw2 = ch; rh2 = cw; }
      if (Config.handleRotatedOffsets && (flip & 4) != 0) {
        if (Config.handleFlippedOffsets) {
          if ((flip & 1) != 0) dy = remapY - (rw2 + cellAdvanceA(position));
          else                 dy = remapY + cellAdvanceA(position);
          if ((flip & 2) != 0) dx = remapX + (cellAdvanceB(position) + rh2);
          else                 dx = remapX - (cellAdvanceB(position) + rh2);
        } else {
          dy = remapY + cellAdvanceA(position);
          dx = remapX - (cellAdvanceB(position) + rh2);
        }
      } else if (Config.handleFlippedOffsets) {
        if ((flip & 1) != 0) dx = remapX - (rh2 + cellAdvanceA(position));
        else                 dx = remapX + cellAdvanceA(position);
        if ((flip & 2) != 0) dy = remapY - (rw2 + cellAdvanceB(position));
        else                 dy = remapY + cellAdvanceB(position);
      } else {
        dx = remapX + cellAdvanceA(position);
        dy = remapY + cellAdvanceB(position);
      }
    }
    if (Config.useScaling && (GLLib.effectFlags & 0x2000) != 0) {
      if (!Config.useBoundsMeasure || TileMap.clipMode != 1) {
        int sx = GLLib.getScaleX(), sy = GLLib.getScaleY();
        dx = dx * sx / 100;
        dy = dy * sy / 100;
      }
    }
    if (Config.useRotation && (GLLib.effectFlags & 0x10000) != 0) {
      if (!Config.useBoundsMeasure || TileMap.clipMode != 1) {
        GLLib.effectParams[16][1] = -dx;
        GLLib.effectParams[16][2] = -dy;
      }
    }
    if (Config.useNestedFrames && (mode & 16) != 0) {
      drawSimple(g, resolved, x + dx, y + dy, (int) (mode & 15), offX, offY);
      return;
    }
    drawModule(g, tile, x + dx, y + dy, (int) (mode & 15), cw, ch);
  }

  private static final int frameFlagsAt(short[] frames, int idx) {
    return (int) frames[(Config.storeLineStyle ? 3 : 2) * idx + 3];
  }

  private int getFlag(int cell, int code) {
    return this.cellFlags[this.cellStart[cell] + code] & 255;
  }

  private int frameRawX(int cell, int code) {
    return cellAdvanceA((int) (this.cellStart[cell] + code));
  }

  private void ensureBuffers(int count) {
    if (this.cellModes == null) {
      this.cellModes = new byte[count];
      for (int ci = 0; ci < count; ci++) this.cellModes[ci] = 0;
    }
    if (this.cellColors == null) this.cellColors = new int[count];
  }

  private int codeAt(int cell) {
    return this.tileIds[cell] & 0xff;
  }

  private Object getObject(int picture, int slot) {
    return slot >= 0 && slot < this.paletteCount && this.pixelCache != null && slot < this.pixelCache[picture].length ? this.pixelCache[picture][slot] : null;
  }

  static void initCache(int minKey, int maxKey) {
    if (!Config.useImagePool) return;
    TileMap.slotCapacity[0] = 500;
    TileMap.slotIds[0] = new short[500];
    TileMap.slotOwners[0] = new TileMap[500];
    for (int si = 0; si < TileMap.slotIds[0].length; si++) TileMap.slotIds[0][si] = -1;
  }

  private int cellAdvanceA(int cell) {
    return Config.useShortOffsets && (this.flags & 1024) != 0 ? (int) this.cellXShorts[cell] : (int) this.cellXBytes[cell];
  }

  private int cellAdvanceB(int cell) {
    return Config.useShortOffsets && (this.flags & 1024) != 0 ? (int) this.cellYShorts[cell] : (int) this.cellYBytes[cell];
  }

  private int getFlag2(int cell) {
    return this.cellAlphas == null ? 0 : (int) this.cellAlphas[cell];
  }

  private boolean hasTables(int cell) {
    return this.dataOffsets != null && this.tileData != null;
  }

  private int tableOffset(int cell) {
    return this.dataOffsets != null ? this.dataOffsets[cell] : -1;
  }

  private void ensureRows(int palette) {
    if (Config.allowRawPixels && (this.runtimeFlags & 1) != 0) {
      if (this.slotPixelsA == null) this.slotPixelsA = new int[this.paletteCount][][];
      if (this.slotPixelsA[palette] == null) this.slotPixelsA[palette] = new int[this.tileCount][];
    } else {
      if (this.slotImages == null) this.slotImages = new Image[this.paletteCount][];
      if (this.slotImages[palette] == null) this.slotImages[palette] = new Image[this.tileCount];
    }
  }

  private int findExtra(int cell) {
    if (this.animIndex == null) return -1;
    int k = 0;
    while (k < this.animIndex.length) {
      if (this.animIndex[k] == cell) return this.animIndex[k + 1];
      k += 2;
    }
    return -1;
  }

  static void allocCaches(int capacity) {
    if (!Config.useImagePool) return;
    TileMap.slotIds = new short[1][];
    TileMap.slotOwners = new TileMap[1][];
    TileMap.slotCursor = new int[1];
    TileMap.slotCapacity = new int[1];
  }

  static void releaseCache(int capacity) {
    if (!Config.useImagePool) return;
    TileMap.slotIds[0] = null;
    TileMap.slotOwners[0] = null;
    TileMap.slotCursor[0] = 0;
    TileMap.slotCapacity[0] = 0;
  }

  final void beginCache(int budget) {
    if (!Config.useImagePool) return;
    this.bankIndex = 0;
    if (Config.allowRawPixels && (this.runtimeFlags & 1) != 0) {
      if (this.slotPixelsA == null) {
        this.slotPixelsA = new int[this.paletteCount][][];
        for (int si = 0; si < this.paletteCount; si++) this.slotPixelsA[si] = new int[this.tileCount][];
      }
    } else if (this.slotImages == null) {
      this.slotImages = new Image[this.paletteCount][];
      for (int si = 0; si < this.paletteCount; si++) this.slotImages[si] = new Image[this.tileCount];
    }
  }

  final void releaseAll() {
    if (Config.useModuleOffsets) { this.tileVShorts = null; this.tileUShorts = null; }
    else                         { this.tileUBytes = null; this.tileVBytes = null; }
    if (Config.useShortModuleSize) { this.glyphWidths = null; this.glyphHeights = null; }
    else                           { this.glyphWidthsSmall = null; this.glyphHeightsSmall = null; }
    if (Config.useShortModuleIndex) this.cellIndexShorts = null;
    this.cellIndexBytes = null;
    this.tileIds = null;
    if (Config.useShortAnimModuleIndex) this.paletteShorts = null;
    this.paletteBytes = null;
    this.frameIndexBytes = null;
    this.cellStart = null;
    this.frameBytes = null;
    this.frameShorts = null;
    this.tileCodes = null;
    this.tileFlagsA = null;
    this.tileExtraBytes = null;
    this.tileExtraShorts = null;
    this.tileExtraIndex = null;
    this.tileSizesA = null;
    this.frameIndexShorts = null;
    this.frameFlagsBytes = null;
    if (this.cellRemap != null) {
      for (int ri = 0; ri < this.cellRemap.length; ri++) this.cellRemap[ri] = null;
      this.cellRemap = null;
    }
    if (this.cellColorsByte != null) {
      for (int ri = 0; ri < this.cellColorsByte.length; ri++) this.cellColorsByte[ri] = null;
      this.cellColorsByte = null;
    }
    if (this.cellColorsShort != null) {
      for (int ri = 0; ri < this.cellColorsShort.length; ri++) this.cellColorsShort[ri] = null;
      this.cellColorsShort = null;
    }
    if (Config.useIntPixels && this.pixelCache != null) {
      for (int ri = 0; ri < this.pixelCache.length; ri++) this.pixelCache[ri] = null;
      this.pixelCache = null;
    }
    clearCache();
    this.rowImages = null;
    this.rowWidths = null;
    this.rowHeights = null;
    this.rowOffsetsX = null;
    this.rowOffsetsY = null;
    this.rowFlags = null;
  }

  final void setCellWidth(int valueA) {
    this.cellWidth = valueA;
  }

  final int getTileCount() {
    return this.frameIndexBytes == null ? 0 : this.frameIndexBytes.length;
  }

  final void setCellSpacing(int valueA) {
    this.cellSpacing = valueA;
  }

  final int getCodeCount() {
    return this.tileIds == null ? 0 : this.tileIds.length;
  }

  final void clearCache() {
    if (!Config.allowRawPixels || (this.runtimeFlags & 1) == 0) {
      if (this.slotImages == null) return;
      for (int si = 0; si < this.slotImages.length; si++) this.slotImages[si] = null;
      this.slotImages = null;
    } else {
      if (this.slotPixelsA == null) return;
      for (int si = 0; si < this.slotPixelsA.length; si++) {
        if (this.slotPixelsA[si] != null) {
          for (int sj = 0; sj < this.slotPixelsA[si].length; sj++) this.slotPixelsA[si][sj] = null;
          this.slotPixelsA[si] = null;
        }
      }
      this.slotPixelsA = null;
    }
  }

  final void setPalette(int palette) {
    if (palette >= this.paletteCount || palette < 0) return;
    this.paletteIndex = palette;
  }

  final void syncFlags() {
    if (!Config.allowRawPixels) return;
    int flags = this.runtimeFlags;
  }

  final void resetRows(int picture) {
    mergeAlpha(picture, this.paletteCount - 1);
  }

  final void recompute() {
    this.originX = -frameRawY(0, 0);
    this.lineHeight = frameRawY(0, 1) + this.originX;
    computeSpaceWidth();
    loadCellWidth();
  }

  final int getLineHeight() {
    if (Config.useScaling && scaleFactor >= 0) return this.spaceWidth * this.scaleFactor >> 8;
    return this.spaceWidth;
  }

  final int getAscent() {
    if (Config.useScaling && scaleFactor >= 0) {
      if (Config.useCharMap)              return this.lineHeight * this.scaleFactor >> 8;
      else if (Config.useShortModuleSize) return (this.glyphHeights[0] & 0xffff) * this.scaleFactor >> 8;
      else                                return (this.glyphHeightsSmall[0] & 255) * this.scaleFactor >> 8;
    }
    if (Config.useCharMap)              return this.lineHeight;
    else if (Config.useShortModuleSize) return this.glyphHeights[0] & 0xffff;
    else                                return this.glyphHeightsSmall[0] & 255;
  }

  final int getLineSpacing() {
    if (Config.useScaling && scaleFactor >= 0) return this.lineHeight * this.scaleFactor >> 8;
    return this.lineHeight;
  }

  final int getPalette() {
    return this.paletteIndex;
  }

  final int getCellByte(int cell, int idx) {
    return this.paletteIndexBytes[this.frameIndexShorts[cell] + idx] & 0xff;
  }

  final void copyRows(int palette, int rowStart, int rowEnd, int fallback) {
    ensureRows(palette);
    boolean debug = TileMap.debugMode;
    if (this.tileCount == 0) return;
    if (rowEnd == -1) rowEnd = this.tileCount - 1;
    if (Config.buildImages && (!Config.checkFormatFlags || (this.flags & 0x1000008) != 0)) {
      if (fallback >= 0) {
        for (int ti = rowStart; ti <= rowEnd; ti++) {
          if (Config.allowRawPixels && (this.runtimeFlags & 1) != 0) this.slotPixelsA[palette][ti] = this.slotPixelsA[fallback][ti];
          else                                                       this.slotImages[palette][ti] = this.slotImages[fallback][ti];
        }
      } else {
        int savedSlot = this.paletteIndex;
        this.paletteIndex = palette;
        boolean shared = TileMap.sharedState;
        for (int ti = rowStart; ti <= rowEnd; ti++) {
          if (Config.useModuleShapes && (this.cellModes != null ? this.cellModes[ti] : 0) != 0) continue;
          int w, h;
          if (Config.useShortModuleSize) { w = this.glyphWidths[ti] & 0xffff; h = this.glyphHeights[ti] & 0xffff; }
          else                           { w = this.glyphWidthsSmall[ti] & 255; h = this.glyphHeightsSmall[ti] & 255; }
          if (w <= 0 || h <= 0) continue;
          int[] raw = resolvePixels(ti);
          if (raw == null) continue;
          boolean debugInner = TileMap.debugMode;
          int outW = w, outH = h;
          if (GLLib.effectsEnabled && (GLLib.effectFlags & 0x3f7e0) != 0) {
            raw = GLLib.applyEffects(null, raw, 0, 0, w, h, 0, this.hasAlpha, this.hasSemiAlpha, false);
            outW = GLLib.effectOutWidth; outH = GLLib.effectOutHeight;
          }
          int area = outW * outH;
          if (!Config.allowRawPixels || (this.runtimeFlags & 1) == 0) {
            boolean visible = false;
            int vi = 0;
            while (vi < area) {
              if ((raw[vi] & 0xff000000) != 0xff000000) { visible = true; break; }
              ++vi;
            }
            this.slotImages[palette][ti] = Image.createRGBImage(raw, outW, outH, visible);
          } else {
            if (this.slotPixelsA[palette][ti] == null || this.slotPixelsA[palette][ti].length != area) {
              this.slotPixelsA[palette][ti] = new int[area];
            }
            System.arraycopy(raw, 0, this.slotPixelsA[palette][ti], 0, area);
          }
        }
        boolean sharedAfter = TileMap.sharedState;
        this.paletteIndex = savedSlot;
      }
    }
    boolean sharedEnd = TileMap.sharedState;
  }

  final void fillPixels(int cell, int idx, int offsetY, int[] out, int offsetX, boolean empty) {
    if (!Config.useFrameRects) return;
    int position = this.frameIndexShorts[cell] + idx;
    int rawX;
    if (Config.useShortAnimModuleIndex && (this.flags & 2097152) != 0) rawX = this.paletteShorts[position];
    else                                                               rawX = this.paletteBytes[position] & 255;
    if (Config.useExtendedAnimIndex && (!Config.useShortAnimModuleIndex || (this.flags & 2097152) == 0)) rawX |= (this.flipFlags[position] & 192) << 2;
    fetchColors(rawX, offsetY, out, (int)(this.flipFlags[position] & 15 ^ offsetX));
  }

  final void fetchColors(int cell, int idx, int[] out, int offsetX) {
    if (!Config.useFrameRects || this.tileExtraIndex == null || out == null) return;
    int start = (int) this.tileExtraIndex[cell];
    int count = this.tileExtraIndex[cell + 1] - start;
    if (count <= 0 || idx >= count) {
      out[0] = 0; out[1] = 0; out[2] = 0; out[3] = 0;
      return;
    }
    int k = (start + idx) << 2;
    if (Config.useShortOffsets && (this.flags & 1024) != 0) {
      if (this.tileExtraShorts != null) {
        out[0] = this.tileExtraShorts[k];
        out[1] = this.tileExtraShorts[k + 1];
        out[2] = this.tileExtraShorts[k + 2] & 65535;
        out[3] = this.tileExtraShorts[k + 3] & 65535;
      }
    } else if (this.tileExtraBytes != null) {
      out[0] = this.tileExtraBytes[k];
      out[1] = this.tileExtraBytes[k + 1];
      out[2] = this.tileExtraBytes[k + 2] & 255;
      out[3] = this.tileExtraBytes[k + 3] & 255;
    }
    if ((offsetX & 1) != 0) out[0] = -out[0] - out[2];
    if ((offsetX & 2) != 0) out[1] = -out[1] - out[3];
  }

  final void copyFrom(TileMap other) {
    if (Config.useCharMap) {
      this.charMap = other.charMap;
      this.charMapSize = other.charMapSize;
      return;
    }
    byte[] src = other.charWidths;
    if (!Config.useCharMap) {
      this.charWidths = src;
      computeSpaceWidth();
      loadCellWidth();
      loadLineHeight();
      loadCellSpacing();
    }
  }

  final void measureText(String text, char[] number) {
    if (text == null && number == null) return;
    textWidth = 0;
    textHeight = getLineSpacing();
    boolean hasString = text != null;
    int start = TileMap.textStart >= 0 ? TileMap.textStart : 0;
    int len = hasString ? (TileMap.textEnd >= 0 ? TileMap.textEnd : text.length()) : (TileMap.textEnd >= 0 ? TileMap.textEnd : number.length);
    boolean bold = this.underlineMode;
    int cx = 0;
    for (int si = start; si < len; si++) {
      char ch = hasString ? text.charAt(si) : number[si];
      if (Config.useTextEscapes && ch == 92) {
        ch = hasString ? text.charAt(++si) : number[++si];
        if (ch == 94) bold = !bold;
        continue;
      }
      int cell;
      if (ch > ' ' && !(Config.useSeparatorChar && ch == separatorChar)) cell = Config.useCharMap ? glyphIndexOf(ch) : this.charWidths[ch] & 0xff;
      else if (ch == ' ' || (Config.useSeparatorChar && ch == separatorChar)) {
        if (!Config.useSeparatorChar || ch == ' ') cx = scaledCellWidth() + cx;
        continue;
      } else if (ch == ' ') {
        cx += scaledCellWidth();
        continue;
      } else if (ch == '\n') {
        if (cx > TileMap.textWidth) TileMap.textWidth = cx;
        TileMap.textHeight += getLineHeight() + getLineSpacing();
        cx = 0;
        continue;
      } else if (ch == 1) { ++si; continue; }
      else if (ch == 2) { cell = hasString ? text.charAt(++si) : number[++si]; }
      else continue;
      if (Config.useCharMap) {
        cx += charAdvance(cell) + scaledCellSpacing();
      } else {
        cx += charAdvance(cell) + scaledCellSpacing();
      }
      if (bold) cx++;
    }
    if (cx > TileMap.textWidth) TileMap.textWidth = cx;
    if (Config.useCharMap) {
      if (TileMap.textWidth > 0) TileMap.textWidth -= scaledCellSpacing();
    } else if (TileMap.textWidth > 0) {
      TileMap.textWidth -= scaledCellSpacing();
    }
  }

  final void drawSimple(javax.microedition.lcdui.Graphics g, int cell, int index, int x, int y, int flip, int slot) {
    drawRepeat(g, cell, index, x, y, flip, slot);
  }

  final void drawFrame(javax.microedition.lcdui.Graphics g, int cell, int anchor, int x, int y, int flip, int slot, int count) {
    if (Config.useFlipTables) {
      int position = this.frameIndexShorts[cell] + anchor;
      int rawX;
      if (Config.useShortAnimModuleIndex && (this.flags & 2097152) != 0) rawX = this.paletteShorts[position];
      else                                                               rawX = this.paletteBytes[position] & 255;
      if (Config.useExtendedAnimIndex && (!Config.useShortAnimModuleIndex || (this.flags & 2097152) == 0)) rawX |= (this.flipFlags[position] & 192) << 2;
      int dx = getFrameX(position);
      int dy = getFrameY(position);
      int mode = this.flipFlags[position] & 15;
      if ((flip & 1) != 0) { mode = flipTableB[mode & 7] | mode & ~7; dx = -dx; }
      if ((flip & 2) != 0) { mode = flipTableC[mode & 7] | mode & ~7; dy = -dy; }
      if ((flip & 4) != 0) {
        mode = flipTableD[mode & 7] | mode & ~7;
        if (!Config.useRotation || (GLLib.effectFlags & 0x10000) == 0) { int tmp = dx; dx = -dy; dy = tmp; }
      }
      if (Config.useScaling && (GLLib.effectFlags & 0x2000) != 0) {
        int sx = GLLib.getScaleX(), sy = GLLib.getScaleY();
        dx = dx * sx / 100;
        dy = dy * sy / 100;
      }
      drawSimple(g, rawX, x + dx, y + dy, mode, 0, 0);
      return;
    }
    int position = this.frameIndexShorts[cell] + anchor;
    int rawX;
    if (Config.useShortAnimModuleIndex && (this.flags & 2097152) != 0) rawX = this.paletteShorts[position];
    else                                                               rawX = this.paletteBytes[position] & 255;
    if (Config.useExtendedAnimIndex && (!Config.useShortAnimModuleIndex || (this.flags & 2097152) == 0)) rawX |= (this.flipFlags[position] & 192) << 2;
    int dx, dy;
    if (Config.handleFlippedOffsets) {
      if ((flip & 1) != 0) dx = getFrameX(position) + 0;
      else                 dx = 0 - getFrameX(position);
      if ((flip & 2) != 0) dy = getFrameY(position) + 0;
      else                 dy = 0 - getFrameY(position);
    } else {
      dx = 0 - getFrameX(position);
      dy = 0 - getFrameY(position);
    }
    drawSimple(g, rawX, x - dx, y - dy, flip ^ this.flipFlags[position] & 15, dx, dy);
  }

  final void drawText(javax.microedition.lcdui.Graphics g, String text, int x, int y, int align) {
    drawTextLine(g, text, x, y, align, true);
  }

  final void drawPage(javax.microedition.lcdui.Graphics g, String text, short[] frames, int x, int y, int startLine, int visibleLines, int align, int direction, boolean draw) {
    int total = (int) frames[0];
    int lh = getLineSpacing();
    if (visibleLines == -1) visibleLines = total;
    if (startLine + visibleLines > total) visibleLines = total - startLine;
    int rowOffset = getLineHeight() + lh;
    if ((align & 32) != 0) y -= (visibleLines - 1) * rowOffset;
    else if ((align & 2) != 0) y -= ((visibleLines - 1) * rowOffset) >> 1;
    savedPalette = this.paletteIndex;
    boolean origBold = this.underlineMode;
    boolean origColor = this.boldMode;
    int clipTopY = GLLib.getClipY(g, true);
    int clipHeight = GLLib.getClipHeight(g, true) + clipTopY;
    int minY = clipTopY - rowOffset;
    int maxY = clipHeight + rowOffset;
    if (draw) {
      int k = total - 1;
      int idx = 0;
      while (k >= startLine && idx <= visibleLines - 1) {
        TileMap.textStart = (int) (k > 0 ? frameOffsetX(frames, k - 1) : 0);
        TileMap.textEnd = (int) frameOffsetX(frames, k);
        if (TileMap.textStart < text.length() && text.charAt(TileMap.textStart) == '\n') ++TileMap.textStart;
        int lineY = y + idx * rowOffset;
        if (lineY >= minY) {
          if (lineY > maxY) break;
          int lineX = x;
          if ((align & 43) != 0) {
            if (Config.useScaling && this.scaleFactor >= 0) {
              if ((align & 8) != 0)      lineX = x - ((frameWidthAt(frames, k) * this.scaleFactor) >> 8);
              else if ((align & 1) != 0) lineX = x - ((frameWidthAt(frames, k) * this.scaleFactor) >> 9);
            } else {
              if ((align & 8) != 0)      lineX = x - frameWidthAt(frames, k);
              else if ((align & 1) != 0) lineX = x - (frameWidthAt(frames, k) >> 1);
            }
            if ((align & 32) != 0) {
              if (!Config.useCharMap) lineY -= (Config.useShortModuleSize ? glyphHeights[1] & 0xffff : glyphHeightsSmall[1] & 0xff);
              else                    lineY -= getLineSpacing();
            } else if ((align & 2) != 0) {
              if (!Config.useCharMap) lineY -= ((Config.useShortModuleSize ? glyphHeights[1] & 0xffff : glyphHeightsSmall[1] & 0xff) >> 1);
              else                    lineY -= getLineSpacing() >> 1;
            }
          }
          if (Config.storeLineStyle) {
            int attr = (int) frameFlagsAt(frames, k);
            this.underlineMode = (attr & 4096) != 0;
            this.boldMode = (attr & 8192) != 0;
            setPalette(attr & 4095);
          }
          drawTextLine(g, text, lineX, lineY, 0, false);
        }
        --k;
        ++idx;
      }
    } else {
      int i = startLine;
      int idx = 0;
      while (i < total && idx <= visibleLines - 1) {
        TileMap.textStart = (int) (i > 0 ? frameOffsetX(frames, i - 1) : 0);
        TileMap.textEnd = (int) frameOffsetX(frames, i);
        if (TileMap.textStart < text.length() && text.charAt(TileMap.textStart) == '\n') ++TileMap.textStart;
        int lineY = y + idx * rowOffset;
        if (lineY >= minY) {
          if (lineY > maxY) break;
          int lineX = x;
          if ((align & 43) != 0) {
            if (Config.useScaling && this.scaleFactor >= 0) {
              if ((align & 8) != 0)      lineX = x - ((frameWidthAt(frames, i) * this.scaleFactor) >> 8);
              else if ((align & 1) != 0) lineX = x - ((frameWidthAt(frames, i) * this.scaleFactor) >> 9);
            } else {
              if ((align & 8) != 0)      lineX = x - frameWidthAt(frames, i);
              else if ((align & 1) != 0) lineX = x - (frameWidthAt(frames, i) >> 1);
            }
            if ((align & 32) != 0) {
              if (!Config.useCharMap) lineY -= (Config.useShortModuleSize ? glyphHeights[1] & 0xffff : glyphHeightsSmall[1] & 0xff);
              else                    lineY -= getLineSpacing();
            } else if ((align & 2) != 0) {
              if (!Config.useCharMap) lineY -= ((Config.useShortModuleSize ? glyphHeights[1] & 0xffff : glyphHeightsSmall[1] & 0xff) >> 1);
              else                    lineY -= getLineSpacing() >> 1;
            }
          }
          if (Config.storeLineStyle) {
            int attr = (int) frameFlagsAt(frames, i);
            this.underlineMode = (attr & 4096) != 0;
            this.boldMode = (attr & 8192) != 0;
            setPalette(attr & 4095);
          }
          drawTextLine(g, text, lineX, lineY, 0, false);
        }
        ++i;
        ++idx;
      }
    }
    TileMap.textStart = -1;
    TileMap.textEnd = -1;
    TileMap.textLimit = -1;
    this.paletteIndex = savedPalette;
    if (Config.storeLineStyle) {
      this.underlineMode = origBold;
      this.boldMode = origColor;
    }
  }

  final void loadData(byte[] data, int dataSize) {
    if (data == null) return;
    try {
      boolean shared = TileMap.sharedState;
      this.flags = (data[2] & 255) + ((data[3] & 255) << 8) + ((data[4] & 255) << 16) + ((data[5] & 255) << 24);
      int pos = 8;
      this.tileCount = (short) (((data[7] & 255) << 8) + (data[6] & 255));
      if (this.tileCount > 0) {
        if (Config.useModuleOffsets && (!Config.checkFormatFlags || (this.flags & 32) != 0)) {
          this.tileUShorts = new short[this.tileCount];
          this.tileVShorts = new short[this.tileCount];
        }
        if (Config.useShortModuleSize) {
          this.glyphWidths = new short[this.tileCount];
          this.glyphHeights = new short[this.tileCount];
        } else {
          this.glyphWidthsSmall = new byte[this.tileCount];
          this.glyphHeightsSmall = new byte[this.tileCount];
        }
        if (Config.useModuleShapes && (this.flags & 4) != 0) this.cellAlphas = new byte[this.tileCount];
        // These flags keep their value when a module tag is not recognised.
        int hasColor = 0;
        int hasOffsets = 0;
        int hasSize = 0;
        short[][] modeTable = null;
        int extraShorts = 0;
        int shapeCount = 0;
        for (int ti = 0; ti < this.tileCount; ti++) {
          int hasArc = 0, hasTriangle = 0, hasGradient = 0;
          if (Config.useModuleShapes) {
            int modeTag = data[pos] & 255;
            if (modeTag == 0) {
              pos++;
              if ((this.flags & 4) != 0) this.cellAlphas[ti] = data[pos++];
              hasOffsets = 1; hasColor = 0; hasSize = 1;
            } else if (modeTag == 255) {
              ensureBuffers(this.tileCount); this.cellModes[ti] = 1; hasOffsets = 0; hasColor = 1; hasSize = 1; pos++;
            } else if (modeTag == 254) {
              ensureBuffers(this.tileCount); this.cellModes[ti] = 2; hasOffsets = 0; hasColor = 1; hasSize = 1; pos++;
            } else if (modeTag == 253) {
              ensureBuffers(this.tileCount); this.cellModes[ti] = 5; hasOffsets = 0; hasColor = 0; hasSize = 1; pos++;
            } else if (modeTag == 252) {
              ensureBuffers(this.tileCount); this.cellModes[ti] = 3; hasOffsets = 0; hasColor = 1; hasArc = 1; hasSize = 1; pos++;
            } else if (modeTag == 251) {
              ensureBuffers(this.tileCount); this.cellModes[ti] = 4; hasOffsets = 0; hasColor = 1; hasArc = 1; hasSize = 1; pos++;
            } else if (modeTag == 250) {
              ensureBuffers(this.tileCount); this.cellModes[ti] = 6; hasOffsets = 0; hasColor = 1; hasTriangle = 1; hasSize = 0; pos++;
            } else if (modeTag == 249) {
              ensureBuffers(this.tileCount); this.cellModes[ti] = 7; hasOffsets = 0; hasColor = 1; hasTriangle = 1; hasSize = 0; pos++;
            } else if (modeTag == 248) {
              ensureBuffers(this.tileCount); this.cellModes[ti] = 8; hasOffsets = 0; hasColor = 1; hasSize = 1; pos++;
            } else if (modeTag == 247) {
              ensureBuffers(this.tileCount); this.cellModes[ti] = 9; hasOffsets = 0; hasColor = 1; hasGradient = 1; hasSize = 1; pos++;
            }
          } else if ((data[pos] & 255) == 0) {
            hasOffsets = 1; hasColor = 0; hasSize = 1; pos++;
          }
          if (Config.useModuleShapes) {
            if (hasColor != 0) {
              int rid = (data[pos++] & 255);
              rid += ((data[pos++] & 255) << 8);
              rid += ((data[pos++] & 255) << 16);
              rid += ((data[pos++] & 255) << 24);
              this.cellColors[ti] = rid;
            }
            if (hasGradient != 0) {
              if (modeTable == null) modeTable = new short[this.tileCount][];
              short[] region = new short[3];
              int v = data[pos++] & 255;
              v += ((data[pos++] & 255) << 8);
              v += ((data[pos++] & 255) << 16);
              v += ((data[pos++] & 255) << 24);
              region[0] = (short) v;
              region[1] = (short) (v >> 16);
              region[2] = (short) data[pos++];
              modeTable[ti] = region;
              ++shapeCount;
              extraShorts += 3;
            }
          }
          if (hasOffsets != 0 && Config.useModuleOffsets && (!Config.checkFormatFlags || (this.flags & 32) != 0)) {
            this.tileUShorts[ti] = (short) ((data[pos++] & 255) + ((data[pos++] & 255) << 8));
            this.tileVShorts[ti] = (short) ((data[pos++] & 255) + ((data[pos++] & 255) << 8));
          }
          if (hasSize != 0) {
            if (Config.useShortModuleSize) {
              if (Config.checkFormatFlags && (this.flags & 16) == 0) {
                this.glyphWidths[ti] = (short) (data[pos++] & 255);
                this.glyphHeights[ti] = (short) (data[pos++] & 255);
              } else {
                this.glyphWidths[ti] = (short) ((data[pos++] & 255) + ((data[pos++] & 255) << 8));
                this.glyphHeights[ti] = (short) ((data[pos++] & 255) + ((data[pos++] & 255) << 8));
              }
            } else {
              this.glyphWidthsSmall[ti] = data[pos++];
              this.glyphHeightsSmall[ti] = data[pos++];
            }
          }
          if (Config.useModuleShapes) {
            if (hasArc != 0) {
              if (modeTable == null) modeTable = new short[this.tileCount][];
              short[] region = new short[2];
              region[0] = (short) ((data[pos++] & 255) + ((data[pos++] & 255) << 8));
              region[1] = (short) ((data[pos++] & 255) + ((data[pos++] & 255) << 8));
              modeTable[ti] = region;
              ++shapeCount;
              extraShorts += 2;
            }
            if (hasTriangle != 0) {
              if (modeTable == null) modeTable = new short[this.tileCount][];
              short[] region = new short[4];
              for (int fi = 0; fi < 4; fi++) region[fi] = (short) ((data[pos++] & 255) + ((data[pos++] & 255) << 8));
              modeTable[ti] = region;
              ++shapeCount;
              extraShorts += 4;
            }
          }
        }
        if (Config.useModuleShapes && shapeCount > 0) {
          this.animData = new short[extraShorts];
          this.animIndex = new short[shapeCount << 1];
          int w = 0;
          int ptr = 0;
          for (short ti = 0; ti < this.tileCount; ti++) {
            int n;
            if (this.cellModes[ti] == 3 || this.cellModes[ti] == 4) n = 2;
            else if (this.cellModes[ti] == 6 || this.cellModes[ti] == 7) n = 4;
            else if (this.cellModes[ti] == 9) n = 3;
            else n = -1;
            if (n > 0) {
              this.animIndex[w << 1] = ti;
              this.animIndex[(w << 1) + 1] = (short) ptr;
              for (int i = 0; i < n; i++) {
                this.animData[ptr] = modeTable[ti][i];
                ptr++;
                ptr = (short) ptr;
              }
              modeTable[ti] = null;
              ++w;
            }
          }
        }
      }
      short cellCount = (short) ((data[pos++] & 255) + ((data[pos++] & 255) << 8));
      if (cellCount > 0) {
        if (Config.useShortModuleIndex && (this.flags & 1048576) != 0) this.cellIndexShorts = new short[cellCount];
        else                                                           this.cellIndexBytes = new byte[cellCount];
        if (Config.useShortOffsets && (this.flags & 1024) != 0) {
          this.cellXShorts = new short[cellCount];
          this.cellYShorts = new short[cellCount];
        } else {
          this.cellXBytes = new byte[cellCount];
          this.cellYBytes = new byte[cellCount];
        }
        this.cellFlags = new byte[cellCount];
        if (Config.usePerModulePalette && (!Config.checkFormatFlags || (this.flags & 16384) != 0)) this.cellLayers = new byte[cellCount];
        int i = 0;
        while (i < cellCount) {
          if (Config.useShortModuleIndex && (this.flags & 1048576) != 0) {
            this.cellIndexShorts[i] = (short) ((data[pos++] & 255) + ((data[pos++] & 255) << 8));
          } else this.cellIndexBytes[i] = data[pos++];
          if (Config.useShortOffsets && (this.flags & 1024) != 0) {
            if (!Config.useShortOffsets && Config.checkFormatFlags && (this.flags & 1024) == 0) {
              this.cellXShorts[i] = (short) data[pos++];
              this.cellYShorts[i] = (short) data[pos++];
            } else {
              this.cellXShorts[i] = (short) ((data[pos++] & 255) + ((data[pos++] & 255) << 8));
              this.cellYShorts[i] = (short) ((data[pos++] & 255) + ((data[pos++] & 255) << 8));
            }
          } else {
            this.cellXBytes[i] = data[pos++];
            this.cellYBytes[i] = data[pos++];
          }
          if (Config.usePerModulePalette && (!Config.checkFormatFlags || (this.flags & 16384) != 0)) this.cellLayers[i] = data[pos++];
          this.cellFlags[i] = data[pos++];
          ++i;
        }
      }
      if (Config.useFrameRects && (this.flags & 32768) != 0) {
        short eCount = (short) ((data[pos++] & 255) + ((data[pos++] & 255) << 8));
        if ((this.flags & 1024) == 0) {
          this.tileExtraBytes = new byte[eCount << 2];
          System.arraycopy(data, pos, this.tileExtraBytes, 0, eCount << 2);
          pos += (eCount << 2);
        } else {
          this.tileExtraShorts = new short[eCount << 2];
          pos = decodeRow(data, pos, this.tileExtraShorts, 0, eCount << 2, false);
        }
      }
      short frameTotal = (short) ((data[pos++] & 255) + ((data[pos++] & 255) << 8));
      if (frameTotal > 0) {
        this.tileIds = new byte[frameTotal];
        this.cellStart = new short[frameTotal];
        if (Config.useFrameRects && (this.flags & 32768) != 0) this.tileExtraIndex = new short[frameTotal + 1];
        short pack = 0;
        int i = 0;
        while (i < frameTotal) {
          this.tileIds[i] = data[pos++];
          this.cellStart[i] = (short) ((data[pos++] & 255) + ((data[pos++] & 255) << 8));
          if (Config.useFrameRects && (this.flags & 32768) != 0 && (this.flags & 32768) != 0) {
            this.tileExtraIndex[i] = pack;
            pack += data[pos++];
          }
          ++i;
        }
        if (Config.useFrameRects && (this.flags & 32768) != 0) this.tileExtraIndex[this.tileExtraIndex.length - 1] = pack;
        if ((this.flags & 4096) == 0) {
          if (Config.cacheFrameBounds) {
            int s = frameTotal << 2;
            if ((this.flags & 1024) == 0) {
              this.frameBytes = new byte[s];
              i = 0;
              while (i < s) {
                this.frameBytes[i] = data[pos++];
                ++i;
              }
            } else {
              this.frameShorts = new short[s];
              i = 0;
              while (i < s) {
                this.frameShorts[i] = (short) ((data[pos++] & 255) + ((data[pos++] & 255) << 8));
                ++i;
              }
            }
          } else if ((this.flags & 1024) == 0) {
            pos += (frameTotal << 2);
          } else {
            pos += (frameTotal << 3);
          }
        }
      }
      short animFrameCount = (short) ((data[pos++] & 255) + ((data[pos++] & 255) << 8));
      if (animFrameCount > 0) {
        if (Config.useShortAnimModuleIndex && (this.flags & 2097152) != 0) this.paletteShorts = new short[animFrameCount];
        else                                                               this.paletteBytes = new byte[animFrameCount];
        this.paletteIndexBytes = new byte[animFrameCount];
        if (Config.useShortAnimOffsets && (this.flags & 262144) != 0) {
          this.frameXShorts = new short[animFrameCount];
          this.frameYShorts = new short[animFrameCount];
        } else {
          this.frameXBytes = new byte[animFrameCount];
          this.frameYBytes = new byte[animFrameCount];
        }
        this.flipFlags = new byte[animFrameCount];
        int i = 0;
        while (i < animFrameCount) {
          if (Config.useShortAnimModuleIndex && (this.flags & 2097152) != 0) {
            this.paletteShorts[i] = (short) ((data[pos++] & 255) + ((data[pos++] & 255) << 8));
          } else this.paletteBytes[i] = data[pos++];
          this.paletteIndexBytes[i] = data[pos++];
          if (Config.useShortAnimOffsets && (this.flags & 262144) != 0) {
            if (Config.checkFormatFlags && (this.flags & 262144) == 0) {
              this.frameXShorts[i] = (short) data[pos++];
              this.frameYShorts[i] = (short) data[pos++];
            } else {
              this.frameXShorts[i] = (short) ((data[pos++] & 255) + ((data[pos++] & 255) << 8));
              this.frameYShorts[i] = (short) ((data[pos++] & 255) + ((data[pos++] & 255) << 8));
            }
          } else {
            this.frameXBytes[i] = data[pos++];
            this.frameYBytes[i] = data[pos++];
          }
          this.flipFlags[i] = data[pos++];
          ++i;
        }
      }
      short animCount = (short) ((data[pos++] & 255) + ((data[pos++] & 255) << 8));
      if (animCount > 0) {
        this.frameIndexBytes = new byte[animCount];
        this.frameIndexShorts = new short[animCount];
        int i = 0;
        while (i < animCount) {
          this.frameIndexBytes[i] = data[pos++];
          this.frameIndexShorts[i] = (short) ((data[pos++] & 255) + ((data[pos++] & 255) << 8));
          ++i;
        }
      }
      if (this.tileCount <= 0) {
        boolean sharedEmpty = TileMap.sharedState;
      } else {
        if (Config.buildImages && (!Config.checkFormatFlags || (this.flags & 16777216) != 0) && (!Config.checkFormatFlags || (this.flags & 16777216) != 0) && pos < data.length) {
          short palTag = (short) ((data[pos++] & 255) + ((data[pos++] & 255) << 8));
          byte popCount;
          if ((this.flags & 1073741824) != 0) popCount = data[pos++];
          else popCount = 1;
          if (this.depthBits == null) this.depthBits = new int[popCount];
          for (int idx = 0; idx < popCount; idx++) {
            int map = data[pos++] & 255;
            int previousCount = this.paletteCount;
            this.paletteCount = map;
            int depth = data[pos++] & 255;
            if ((Config.supports8Bit || Config.supportsSignedRle || Config.supportsMixedRleAlpha) && depth == 0) depth = 256;
            this.depthBits[idx] = depth;
            if (this.pixelCache == null) this.pixelCache = new int[popCount][Config.maxPalettes][];
            for (int li = 0; li < this.paletteCount; li++) {
              this.pixelCache[idx][li] = new int[depth];
              int[] pixels = this.pixelCache[idx][li];
              if (Config.supportsArgb8888 && palTag == -30584) {
                for (int pi = 0; pi < depth; pi++) {
                  int color = data[pos++] & 255;
                  color += ((data[pos++] & 255) << 8);
                  color += ((data[pos++] & 255) << 16);
                  color += ((data[pos++] & 255) << 24);
                  if ((~0xffffff & color) != -16777216) {
                    this.hasAlpha = true;
                    if ((~0xffffff & color) != 0) this.hasSemiAlpha = true;
                  }
                  pixels[pi] = color;
                }
              } else if (Config.supportsArgb1555 && palTag == 21781) {
                for (int pi = 0; pi < depth; pi++) {
                  short c = (short) ((data[pos++] & 255) + ((data[pos++] & 255) << 8));
                  int alpha = -16777216;
                  if ((0x8000 & c) != 32768) {
                    alpha = 0;
                    this.hasAlpha = true;
                  }
                  int rgb = alpha | (c & 0x7c00) << 9 | (c & 0x3e0) << 6 | (c & 0x1f) << 3;
                  if (rgb == 16253176) rgb = 16711935;
                  pixels[pi] = rgb;
                }
              } else if (Config.supportsRgb565 && palTag == 25861) {
                for (int pi = 0; pi < depth; pi++) {
                  short c = (short) ((data[pos++] & 255) + ((data[pos++] & 255) << 8));
                  int alpha = -16777216;
                  if ((0xffff & c) == 63519) {
                    alpha = 0;
                    this.hasAlpha = true;
                  }
                  int rgb = alpha | (0xf800 & c) << 8 | (c & 0x7e0) << 5 | (c & 0x1f) << 3;
                  if (rgb == 16253176) rgb = 16711935;
                  pixels[pi] = rgb;
                }
              }
            }
          }
          this.formatCode = (short) ((data[pos++] & 255) + ((data[pos++] & 255) << 8));
          if (Config.supportsMaskedRleAlpha && this.formatCode == -22976 || Config.supportsRleAlpha && this.formatCode == -24281
              || Config.supportsMixedRleAlpha && this.formatCode == -23978 || Config.supports6BitAlpha && this.formatCode == -24476
              || Config.supportsAlpha8Bit && this.formatCode == -23198) {
            this.hasAlpha = true;
            this.hasSemiAlpha = true;
          }
          if ((Config.supportsMaskedRle || Config.supportsMaskedRleAlpha) && (this.formatCode == 25840 || this.formatCode == -22976)) {
            if (this.decodeMask == null) {
              this.decodeMask = new int[popCount];
              this.decodeShift = new int[popCount];
            }
            for (int di = 0; di < popCount; di++) {
              int masked = this.depthBits[di] - 1;
              this.decodeMask[di] = 1;
              this.decodeShift[di] = 0;
              while (masked != 0) {
                masked >>= 1;
                this.decodeMask[di] <<= 1;
                this.decodeShift[di]++;
              }
              this.decodeMask[di]--;
            }
          }
          if (this.tileCount > 0) {
            this.dataOffsets = new int[this.tileCount];
            int tileDataOffset = 0;
            int scan = pos;
            int ti = 0;
            while (ti < this.tileCount) {
              int ts;
              if ((this.flags & 128) != 0) {
                ts = (data[scan++] & 255);
                ts += ((data[scan++] & 255) << 8);
                ts += ((data[scan++] & 255) << 16);
                ts += ((data[scan++] & 255) << 24);
              } else {
                ts = (short) ((data[scan++] & 255) + ((data[scan++] & 255) << 8));
              }
              this.dataOffsets[ti] = tileDataOffset;
              tileDataOffset += ts;
              scan += ts;
              ++ti;
            }
            this.tileData = new byte[tileDataOffset];
            ti = 0;
            while (ti < this.tileCount) {
              int ts;
              if ((this.flags & 128) != 0) {
                ts = (data[pos++] & 255);
                ts += ((data[pos++] & 255) << 8);
                ts += ((data[pos++] & 255) << 16);
                ts += ((data[pos++] & 255) << 24);
              } else {
                ts = (short) ((data[pos++] & 255) + ((data[pos++] & 255) << 8));
              }
              System.arraycopy(data, pos, this.tileData, tableOffset(ti), ts);
              pos += ts;
              ++ti;
            }
          }
        }
        int paletteTotal = this.paletteCount;
        if (Config.useModuleRemap) {
          this.activeRemap = -1;
          if ((this.extFlags & 131072) != 0) {
            if (Config.useModuleRemap) {
              short maxCount = GLLib.readShort(data, pos);
              pos += 2;
              this.cellRemap = new short[maxCount][];
              if ((this.extFlags & 262144) != 0) {
                if ((this.extFlags & 524288) != 0) this.cellColorsShort = new short[maxCount][];
                else                                this.cellColorsByte = new byte[maxCount][];
              }
              int ri = 0;
              while (ri < maxCount) {
                if (this.cellRemap[ri] == null) {
                  this.cellRemap[ri] = new short[this.tileCount];
                  for (int k = 0; k < this.tileCount; k++) this.cellRemap[ri][k] = (short) k;
                }
                if ((this.extFlags & 262144) != 0) {
                  if ((this.extFlags & 524288) != 0) this.cellColorsShort[ri] = new short[this.tileCount << 1];
                  else                                this.cellColorsByte[ri] = new byte[this.tileCount << 1];
                }
                short entries = GLLib.readShort(data, pos);
                pos += 2;
                int k = 0;
                while (k < entries) {
                  short key = GLLib.readShort(data, pos);
                  pos += 2;
                  short value = GLLib.readShort(data, pos);
                  pos += 2;
                  this.cellRemap[ri][key] = (short) value;
                  if ((this.extFlags & 262144) != 0) {
                    if ((this.extFlags & 524288) != 0) {
                      short offX = GLLib.readShort(data, pos);
                      pos += 2;
                      short offY = GLLib.readShort(data, pos);
                      pos += 2;
                      this.cellColorsShort[ri][key << 1] = (short) offX;
                      this.cellColorsShort[ri][(key << 1) + 1] = (short) offY;
                    } else {
                      this.cellColorsByte[ri][key << 1] = data[pos++];
                      this.cellColorsByte[ri][(key << 1) + 1] = data[pos++];
                    }
                  }
                  ++k;
                }
                ++ri;
              }
            }
          } else {
            this.cellRemap = new short[Config.remapCount][];
          }
        }
        if (Config.cacheFrameBounds && (this.flags & 4096) != 0) {
          int frCount = getCodeCount();
          if (frCount > 0) {
            if ((this.flags & 1024) == 0 && (this.runtimeFlags & 4) == 0) {
              this.frameBytes = new byte[frCount << 2];
              int b = 0;
              int i = 0;
              while (i < frCount) {
                measureBounds(scratchBounds, i, 0, 0, 0, false);
                this.frameBytes[b++] = (byte) scratchBounds[0];
                this.frameBytes[b++] = (byte) scratchBounds[1];
                this.frameBytes[b++] = (byte)(scratchBounds[2] - scratchBounds[0]);
                this.frameBytes[b++] = (byte)(scratchBounds[3] - scratchBounds[1]);
                ++i;
              }
            } else {
              this.frameShorts = new short[frCount << 2];
              int b = 0;
              int i = 0;
              while (i < frCount) {
                measureBounds(scratchBounds, i, 0, 0, 0, false);
                this.frameShorts[b++] = (short) scratchBounds[0];
                this.frameShorts[b++] = (short) scratchBounds[1];
                this.frameShorts[b++] = (short)(scratchBounds[2] - scratchBounds[0]);
                this.frameShorts[b++] = (short)(scratchBounds[3] - scratchBounds[1]);
                ++i;
              }
            }
          }
        } else if ((this.runtimeFlags & 4) != 0 && Config.cacheFrameBounds) {
          this.runtimeFlags &= ~4;
        }
        boolean sharedEnd = TileMap.sharedState;
      }
    }
    catch (Exception exception) {}
  }

  final void measureBounds(int[] bounds, int w, int h, int cx, int cy, boolean flag) {
    boolean cached = Config.cacheFrameBounds;
    TileMap.clipLeft = Integer.MAX_VALUE;
    TileMap.clipTop = Integer.MAX_VALUE;
    TileMap.clipRight = Integer.MIN_VALUE;
    TileMap.clipBottom = Integer.MIN_VALUE;
    TileMap.clipMode = 1;
    drawSimple(null, w, h, cx, cy, 0, 0);
    TileMap.clipMode = 0;
    bounds[0] = TileMap.clipLeft;
    bounds[1] = TileMap.clipTop;
    bounds[2] = TileMap.clipRight;
    bounds[3] = TileMap.clipBottom;
  }

  final void setData(short[] nodes) {
    if (!Config.useCharMap) return;
    this.charMapSize = nodes[0];
    this.charMap = new short[this.charMapSize][];
    int pos = 1;
    int k = 0;
    while (k < this.charMapSize) {
      this.charMap[k] = new short[2];
      this.charMap[k][0] = nodes[pos++];
      this.charMap[k][1] = nodes[pos++];
      ++k;
    }
    // Extra entries append colliding characters to their hash bucket.
    while (pos < nodes.length) {
      short parent = nodes[pos++];
      short l = nodes[pos++];
      short[] row = new short[(l << 1) + 2];
      row[0] = this.charMap[parent][0];
      row[1] = this.charMap[parent][1];
      k = 0;
      while (k < l) {
        row[(k << 1) + 2] = nodes[pos++];
        row[(k << 1) + 3] = nodes[pos++];
        ++k;
      }
      this.charMap[parent] = row;
    }
    recompute();
  }

  final int[] getOpaquePoints(int cell, int[] buffer, int offsetY, int offsetX) {
    if (!Config.useModuleShapes) return null;
    int transparent = 0;
    if (Config.useModuleShapes) {
      int k = codeAt(cell);
      int i = 0;
      while (i < k) {
        int tile = getCodeValue(cell, i);
        if ((getFlag(cell, i) & 16) == 0) {
          int mode = Config.useModuleShapes && this.cellModes != null ? this.cellModes[tile] : 0;
          if (mode == 5) {
            if (-1 != -1) {
              if (!Config.useModuleShapes) tile = -1;
              if (-1 != tile) { ++i; continue; }
            }
            ++transparent;
          }
        }
        ++i;
      }
    }
    if (transparent <= 0) return null;
    int[] points = new int[transparent << 1];
    int k = codeAt(cell);
    int offset = 0;
    int i = 0;
    while (i < k) {
      int tile = getCodeValue(cell, i);
      if ((getFlag(cell, i) & 16) == 0) {
        int mode = Config.useModuleShapes && this.cellModes != null ? this.cellModes[tile] : 0;
        if (mode == 5) {
          points[offset] = frameRawX(cell, i);
          points[offset + 1] = frameRawY(cell, i);
          offset += 2;
        }
      }
      ++i;
    }
    return points;
  }

  // Splits text into lines no wider than maxWidth; slot 0 holds the line count, then per line
  // the end index, the width and, with line styles, the packed palette/bold/underline state.
  final short[] wrapString(String text, int maxWidth, boolean guarded) {
    if (TileMap.glyphBuffer == null) TileMap.glyphBuffer = new short[Config.lineBufferSize];
    int textLen = text.length();
    short out = 1;
    short breakPos = 0;
    boolean lineUnderline = this.underlineMode;
    boolean lineBold = this.boldMode;
    int linePalette = this.paletteIndex;
    int afterSpace = 0;
    short wordWidth = 0;
    boolean curUnderline = this.underlineMode;
    boolean curBold = this.boldMode;
    int curPalette = this.paletteIndex;
    int lineStyle = Config.storeLineStyle ? (curBold ? 8192 : 0) | (curPalette & 0xfff | (curUnderline ? 4096 : 0)) : 0;
    short lineWidth = 0;
    for (int i = 0; i < textLen; i++) {
      char ch = text.charAt(i);
      if (ch != ' ' && (!Config.useSeparatorChar || ch != separatorChar)) {
        if (Config.useTextEscapes && ch == '\\') {
          ch = text.charAt(++i);
          if (ch == '^') {
            curUnderline = !curUnderline;
          } else if (Config.storeLineStyle) {
            if (ch == '_') {
              curBold = !curBold;
            } else {
              int pi = (ch & 0xFF) - 48;
              if (pi < this.paletteCount) curPalette = pi;
            }
          }
        } else if (ch == '\n') {
          TileMap.glyphBuffer[out++] = (short) i;
          TileMap.glyphBuffer[out++] = lineWidth;
          if (Config.storeLineStyle) {
            TileMap.glyphBuffer[out] = (short) lineStyle;
            lineStyle = curPalette & 0xfff | (curUnderline ? 4096 : 0) | (curBold ? 8192 : 0);
            out++;
          }
          wordWidth = 0;
          lineWidth = 0;
          afterSpace = 0;
        } else {
          int cell;
          if (ch < ' ') {
            if (ch == '\u0001') { ++i; continue; }
            if (ch != '\u0002') continue;
            cell = text.charAt(++i);
          } else if (Config.useCharMap) {
            cell = glyphIndexOf(ch);
          } else {
            cell = this.charWidths[ch] & 255;
          }
          int advance;
          if (Config.useCharMap) {
            if (cell > getCodeCount()) cell = 0;
            advance = charAdvance(cell) + scaledCellSpacing();
          } else {
            if (cell >= codeAt(0)) cell = 0;
            advance = charAdvance(cell) + scaledCellSpacing();
          }
          if (curUnderline) ++advance;
          wordWidth = (short) ((short) advance + wordWidth);
          lineWidth += (short) advance;
          if (lineWidth > maxWidth) {
            boolean breakHere = guarded || afterSpace == 0;
            if (breakHere) {
              lineWidth -= (short) advance;
              breakPos = (short) (i - 1);
            }
            for (int k = breakPos; k >= 0 && (text.charAt(k) == ' ' || Config.useSeparatorChar && text.charAt(k) == separatorChar); k--) {
              if (!Config.useSeparatorChar || text.charAt(k) == ' ') lineWidth -= (short) scaledCellWidth();
            }
            if (breakHere) {
              wordWidth = 0;
              linePalette = curPalette;
              lineBold = curBold;
            } else {
              curUnderline = lineUnderline;
            }
            TileMap.glyphBuffer[out++] = (short) (breakPos + 1);
            TileMap.glyphBuffer[out++] = (short) (lineWidth - wordWidth);
            if (Config.storeLineStyle) {
              TileMap.glyphBuffer[out++] = (short) lineStyle;
              lineStyle = (lineBold ? 8192 : 0) | (linePalette & 0xfff | (curUnderline ? 4096 : 0));
              curPalette = linePalette;
              curBold = lineBold;
            }
            lineUnderline = curUnderline;
            i = breakPos;
            afterSpace = 0;
            lineWidth = 0;
          }
        }
      } else {
        if (!Config.useSeparatorChar || ch == ' ') lineWidth += (short) scaledCellWidth();
        breakPos = (short) i;
        if (Config.storeLineStyle) {
          linePalette = curPalette;
          lineBold = curBold;
        }
        if (lineWidth > maxWidth && !guarded) {
          for (int k = breakPos; k >= 0 && (text.charAt(k) == ' ' || Config.useSeparatorChar && text.charAt(k) == separatorChar); k--) {
            if (!Config.useSeparatorChar || text.charAt(k) == ' ') lineWidth -= (short) scaledCellWidth();
          }
          for (; breakPos < textLen && (text.charAt(breakPos) == ' ' || Config.useSeparatorChar && text.charAt(breakPos) == separatorChar); breakPos++) {}
          breakPos--;
          TileMap.glyphBuffer[out++] = (short) (breakPos + 1);
          TileMap.glyphBuffer[out++] = lineWidth;
          if (Config.storeLineStyle) {
            TileMap.glyphBuffer[out] = (short) lineStyle;
            lineStyle = (lineBold ? 8192 : 0) | (linePalette & 0xfff | (curUnderline ? 4096 : 0));
            curPalette = linePalette;
            out++;
            curBold = lineBold;
          }
          lineWidth = 0;
          wordWidth = 0;
          i = breakPos;
          lineUnderline = curUnderline;
          afterSpace = 0;
        } else {
          wordWidth = 0;
          lineUnderline = curUnderline;
          afterSpace = 1;
        }
      }
    }
    TileMap.glyphBuffer[out++] = (short) textLen;
    TileMap.glyphBuffer[out++] = lineWidth;
    if (Config.storeLineStyle) TileMap.glyphBuffer[out++] = (short) lineStyle;
    TileMap.glyphBuffer[0] = (short) (out / (Config.storeLineStyle ? 3 : 2));
    return TileMap.glyphBuffer;
  }

  final int getFlipBits(int morph, int frame) {
    return this.flipFlags[this.frameIndexShorts[morph] + frame] & 15;
  }

  final void drawPixels(javax.microedition.lcdui.Graphics g, int cell, int x, int y, int flip) {
    int cw = Config.useShortModuleSize ? glyphWidths[cell] & 0xffff : glyphWidthsSmall[cell] & 255;
    int ch = Config.useShortModuleSize ? glyphHeights[cell] & 0xffff : glyphHeightsSmall[cell] & 255;
    scratchBounds[0] = cw;
    scratchBounds[1] = ch;
    drawCell(g, cell, x, y, flip, scratchBounds);
  }

  final void drawRepeat(javax.microedition.lcdui.Graphics g, int cell, int index, int x, int y, int typeA, int typeB) {
    if (Config.profileDraw && TileMap.clipMode == 0) {
      int slot = this.paletteIndex;
      if (Config.useModuleRemap) {
        int rm = this.activeRemap;
      }
    }
    int count = codeAt(cell);
    if (count > 0) {
      int i = 0;
      while (i < count) {
        drawPixelsSimple(g, cell, i, index, x, y, typeA, typeB);
        ++i;
      }
    }
  }

  final void clearAll(boolean keepBanks) {
    this.tempBytes = null;
    this.animCache = null;
    this.pixelCache = null;
    this.tileData = null;
    this.dataOffsets = null;
    boolean shared = TileMap.sharedState;
  }

  final void ignoreBuffer(int[] buf) {
  }

  final int getOffsetX(int morph, int frame) {
    return getFrameX(this.frameIndexShorts[morph] + frame);
  }

  final void drawModule(javax.microedition.lcdui.Graphics g, int cell, int x, int y, int flip, int w, int h) {
    scratchBounds[0] = w;
    scratchBounds[1] = h;
    drawCell(g, cell, x, y, flip, scratchBounds);
  }

  final void enableFlagA(boolean value) {
    if (Config.allowRawPixels) this.runtimeFlags |= 1;
  }

  final int getOffsetY(int morph, int frame) {
    return getFrameY(this.frameIndexShorts[morph] + frame);
  }

  final void enableFlagB(boolean value) {
    if (Config.usePerModulePalette) this.runtimeFlags = value ? this.runtimeFlags | 16 : this.runtimeFlags & ~16;
  }

  final int getCodeValue(int cell, int index) {
    int position = this.cellStart[cell] + index;
    int mode = this.cellFlags[position] & 255;
    int tile;
    if (Config.useShortModuleIndex && (this.flags & 1048576) != 0) tile = this.cellIndexShorts[position];
    else                                                           tile = this.cellIndexBytes[position] & 255;
    if (Config.useExtendedModuleIndex && (!Config.useShortModuleIndex || (this.flags & 1048576) == 0)) tile |= (mode & 192) << 2;
    return tile;
  }

  final int frameRawY(int cell, int index) {
    return cellAdvanceB(this.cellStart[cell] + index);
  }

  final int getTileValue(int cell) {
    return this.frameIndexBytes[cell] & 255;
  }

  final int getAnimFrameId(int cell, int index) {
    int slot = this.frameIndexShorts[cell] + index;
    int rawX;
    if (Config.useShortAnimModuleIndex && (this.flags & 2097152) != 0) rawX = this.paletteShorts[slot];
    else                                                               rawX = this.paletteBytes[slot] & 255;
    if (Config.useExtendedAnimIndex && (!Config.useShortAnimModuleIndex || (this.flags & 2097152) == 0)) rawX |= (this.flipFlags[slot] & 192) << 2;
    return rawX;
  }

  // Index of the first marker module (mode 5) in the frame shown at step frame of anim, or -1.
  final int getFrameMarker(int anim, int frame) {
    int cell = getAnimFrameId(anim, frame);
    int k = codeAt(cell);
    int i = 0;
    while (i < k) {
      if ((getFlag(cell, i) & 16) == 0) {
        int mode = Config.useModuleShapes && this.cellModes != null ? this.cellModes[getCodeValue(cell, i)] : 0;
        if (mode == 5) return i;
      }
      ++i;
    }
    return -1;
  }

  final int getFrameX(int cell) {
    if (Config.useShortAnimOffsets && (this.flags & 262144) != 0) return this.frameXShorts[cell];
    return this.frameXBytes[cell];
  }

  final void loadText(String text) {
    this.hasText = true;
    this.textSource = new GlyphFont(text);
    loadCellWidth();
    loadLineHeight();
    computeSpaceWidth();
    loadCellSpacing();
    this.scrollY = 0;
    this.viewHeight = GLLib.screen.getHeight();
  }

  final int getFrameY(int cell) {
    if (Config.useShortAnimOffsets && (this.flags & 262144) != 0) return this.frameYShorts[cell];
    return this.frameYBytes[cell];
  }

  final void setTextBounds(int width, int height) {
    this.scrollY = 0;
    this.viewHeight = height;
  }

  final void applyAlpha(int morph, int level) {
    boolean aFlag = this.hasAlpha;
    boolean bFlag = this.hasSemiAlpha;
    int[] pixels = (int[]) getObject(0, morph);
    int length = pixels.length;
    if (bFlag) {
      for (int i = length - 1; i >= 0; i--) pixels[i] = (((pixels[i] >>> 24) * level) >> 8 & 255) << 24 | pixels[i] & 16777215;
    } else if (aFlag) {
      int alpha = (level & 255) << 24;
      for (int i = length - 1; i >= 0; i--) {
        if ((pixels[i] & 16777215) != 16711935 && pixels[i] >> 24 != 0) pixels[i] = pixels[i] & 16777215 | alpha;
      }
    } else {
      int alpha = (level & 255) << 24;
      for (int i = length - 1; i >= 0; i--) pixels[i] = pixels[i] & 16777215 | alpha;
    }
  }

  final void mergeAlpha(int morph, int layer) {
    this.hasAlpha = true;
    this.hasSemiAlpha = true;
    int[] dst = (int[]) getObject(0, morph);
    int[] src = (int[]) getObject(0, layer);
    for (int i = 0; i < dst.length; i++) {
      if ((dst[i] & 16777215) == 16711935 || dst[i] >> 24 == 0) continue;
      dst[i] &= 0xffffff;
      dst[i] |= (src[i] & 16711680) << 8;
    }
  }

  final int frameWidth(int index) {
    if (Config.cacheFrameBounds) {
      if ((this.flags & 1024) != 0 || (this.runtimeFlags & 4) != 0) return this.frameShorts[(index << 2) + 2] & 65535;
      return this.frameBytes[(index << 2) + 2] & 255;
    }
    measureBounds(scratchBounds, index, 0, 0, 0, false);
    return scratchBounds[2] - scratchBounds[0];
  }

  final int frameHeight(int index) {
    if (Config.cacheFrameBounds) {
      if ((this.flags & 1024) != 0 || (this.runtimeFlags & 4) != 0) return this.frameShorts[(index << 2) + 3] & 65535;
      return this.frameBytes[(index << 2) + 3] & 255;
    }
    measureBounds(scratchBounds, index, 0, 0, 0, false);
    return scratchBounds[3] - scratchBounds[1];
  }

  final int frameLeft(int index) {
    if (Config.cacheFrameBounds) {
      if ((this.flags & 1024) != 0 || (this.runtimeFlags & 4) != 0) return this.frameShorts[index << 2];
      return this.frameBytes[index << 2];
    }
    measureBounds(scratchBounds, index, 0, 0, 0, false);
    return scratchBounds[0];
  }

  final int frameTop(int index) {
    if (Config.cacheFrameBounds) {
      if ((this.flags & 1024) != 0 || (this.runtimeFlags & 4) != 0) return this.frameShorts[(index << 2) + 1];
      return this.frameBytes[(index << 2) + 1];
    }
    measureBounds(scratchBounds, index, 0, 0, 0, false);
    return scratchBounds[1];
  }

  final int countNested(int morph) {
    int k = codeAt(morph);
    int count = k;
    int i = 0;
    while (i < k) {
      int tile = getCodeValue(morph, i);
      if ((getFlag(morph, i) & 16) != 0) {
        --count;
        count += countNested(tile);
      }
      ++i;
    }
    return count;
  }
}
