/*
 * Reads a bitmap font resource into per-character arrays: loadFont parses a little-endian header,
 * then one record per character, and joins all pixel bytes into pixelData, with dataOffsets
 * marking where each character's bytes start and end. loaded turns true only after every record
 * reads in full; a missing resource, short read or exception while reading leaves it false. Each
 * instance takes a 1-based id from the shared totalInstances counter.
 */
package com.solsatra.android.GAND.GloftMOUN.S800x480;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public final class GlyphFont {

    private static int instanceCount = 0;
    private static int totalInstances = 0;
    
    private int bitDepth;
    private int charCount;
    private char chars[];
    private String text;
    int spacing;
    private byte charWidths[];
    private int glyphSize;
    private boolean loaded;
    private byte pixelData[];
    private int dataOffsets[];
    private int depthShift;
    private boolean antialias;
    private int outlineColor;
    private int shadowColor;
    private int pixelMask;
    private int pixelStep;
    private int pixelBase;
    private int instanceId;
    private int glyphPixels[];
    byte state;

    public GlyphFont()
    {
        loaded = false;
        state = 0;
        totalInstances++;
        instanceId = totalInstances;
    }

    public GlyphFont(String s)
    {
        loaded = false;
        state = 0;
        totalInstances++;
        instanceId = totalInstances;
        loadFont(s);
    }

    private boolean loadFont(String s)
    {
        boolean result = false;
        int red = 0, green = 0;
        // These defaults are set before the read, so they hold even when loading fails.
        shadowColor = -16777216;
        outlineColor = -16777216;
        antialias = true;
        bitDepth = 1;
        spacing = 6;
        String fileName;
        InputStream inputStream = null;
        // The name gets a leading '/' if it lacks one; an empty name throws from charAt before the
        // try, so that error reaches the caller.
        if(s.charAt(0) != '/')
            fileName = new StringBuffer("/").append(s).toString();
        else
            fileName = s;
        try
        {
            inputStream = GLLib.openResource(fileName);
            if(inputStream == null)
                return false;
            charCount = inputStream.read();
            if(charCount == -1)
                return result;
            green = inputStream.read();
            if(green == -1)
                return result;
            // The count is two bytes, low byte first: 0x2C then 0x01 give 300 characters.
            charCount = charCount | green << 8;
            chars = new char[charCount];
            charWidths = new byte[charCount];
            glyphSize = inputStream.read();
            if(glyphSize == -1)
                return result;
            glyphPixels = new int[(glyphSize * glyphSize) << 1];
            bitDepth = inputStream.read();
            // depthShift equals the shift the record size below uses; any depth other than 1 takes
            // the second mask, step and base set.
            depthShift = 4 - bitDepth;
            if(bitDepth == 1)
            {
                pixelMask = 7;
                pixelStep = 1;
                pixelBase = 0;
            } else
            {
                pixelMask = 3;
                pixelStep = 3;
                pixelBase = 1;
            }
            dataOffsets = new int[charCount + 1];
            dataOffsets[0] = 0;
            ByteArrayOutputStream pixelDataStream = new ByteArrayOutputStream();
            byte tempBuffer[] = new byte[2];
            // A record needing more than 1000 bytes makes the read throw, which the catch turns
            // into a false result.
            byte pixelBuffer[] = new byte[1000];
            for(int i = 0; i < charCount; i++)
            {
                if(readFully(inputStream, tempBuffer, 2) != 2)
                    return result;
                chars[i] = (char)(tempBuffer[0] & 0xff | (tempBuffer[1] & 0xff) << 8);
                red = inputStream.read();
                if(red == -1)
                    return result;
                charWidths[i] = (byte)red;
                // Bytes for a width-by-glyphSize glyph at bitDepth bits a pixel, plus one: width
                // 10, size 16, depth 1 gives (160 >> 3) + 1 = 21; depth 2 gives (160 >> 2) + 1 =
                // 41.
                int dataSize = ((charWidths[i] * glyphSize) >> (4 - bitDepth)) + 1;
                green = readFully(inputStream, pixelBuffer, dataSize);
                dataOffsets[i + 1] = dataOffsets[i] + dataSize;
                pixelDataStream.write(pixelBuffer, 0, dataSize);
                if(green != dataSize)
                    return result;
            }

            inputStream.close();
            pixelData = pixelDataStream.toByteArray();
            pixelDataStream.close();
            String charString = new String(chars);
            text = charString;
            loaded = true;
            result = true;
        }
        catch (Exception exception)
        {
            return result;
        }
        finally
        {
            if(inputStream != null)
            {
                try
                {
                    inputStream.close();
                }
                catch (Exception closeException)
                {
                }
            }
        }
        return result;
    }

    /**
     * Loops because one read may return fewer bytes than asked; the result is below len only at
     * end of stream.
     */
    private static int readFully(InputStream in, byte buf[], int len) throws java.io.IOException
    {
        int n = 0;
        while(n < len)
        {
            int r = in.read(buf, n, len - n);
            if(r == -1)
                break;
            n += r;
        }
        return n;
    }
}
