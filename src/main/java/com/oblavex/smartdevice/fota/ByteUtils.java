/*
 * Converts bytes to uppercase hexadecimal text and splits an int into four little-endian bytes;
 * Frame uses both to build and print its wire bytes.
 */
package com.oblavex.smartdevice.fota;

import java.text.SimpleDateFormat;

public class ByteUtils
{
    protected final static char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();
    private static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    public static String toHex(byte[] bytes)
    {
        return toHexSeparated(bytes, 0, bytes.length, (char)0);
    }

    /**
     * Renders len bytes starting at start as two hex digits each. A separator of (char)0 means
     * none; any other separator goes between pairs but not after the last one. For example, {0x1A,
     * 0x2B} with ':' gives count 2*3-1 = 5 and "1A:2B".
     */
    public static String toHexSeparated(byte[] bytes, int start, int len, char separator)
    {
        int count = len;

        char[] hexChars;
        int step = 2;

        if (separator > 0)
        {
            count = len * 3 - 1;
            step++;
        }
        else
            count = len * step;

        hexChars = new char[count];

        for (int j = 0; j < count; j += step)
        {
            // j walks output chars in steps of 2 or 3, so start + j / step is the byte index.
            int v = bytes[start + j / step] & 0xFF;
            hexChars[j] = HEX_CHARS[v >>> 4];
            hexChars[j + 1] = HEX_CHARS[v & 0x0F];
            if (separator > 0 && (j + 2) < count)
                hexChars[j + 2] = separator;
        }

        return new String(hexChars);
    }

    /**
     * Byte 0 holds the lowest 8 bits, so 0x12345678 becomes {0x78, 0x56, 0x34, 0x12}.
     */
    public static byte[] toLittleEndianBytes(int digit)
    {
        final byte[] digitEntry = new byte[4];

        digitEntry[0] = (byte)(digit & 0xFF);
        digitEntry[1] = (byte)((digit >> 8) & 0xFF);
        digitEntry[2] = (byte)((digit >> 16) & 0xFF);
        digitEntry[3] = (byte)((digit >> 24) & 0xFF);

        return digitEntry;
    }
}
