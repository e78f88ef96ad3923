/*
 * Converts between bytes, hex strings and bit arrays, and splits device replies into named fields.
 * byteToHex and the little-endian helpers produce lowercase hex; intToHexByte, hexDigitChar and
 * bytesToHex produce uppercase. hexToBytes accepts either case. The command builders use these to
 * lay out fields, and parseResponse reads the same header layout back.
 */
package com.oblavex.smartdevice.protocol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HexUtil2 {
    protected static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    public static String byteToHex(byte b) {
        String hexStr = Integer.toHexString(b & 255);
        return hexStr.length() == 1 ? "0" + hexStr : hexStr;
    }

    /**
     * Only the low 8 bits are used; for example, 175 gives "AF" and 256 gives "00".
     */
    public static String intToHexByte(int value) {
        char highNibble = hexDigitChar((value & 240) >> 4);
        char lowNibble = hexDigitChar(value & 15);
        return String.valueOf(highNibble) + String.valueOf(lowNibble);
    }

    /**
     * Byte 0 is the algorithm id, byte 1 the length, bytes 2 to 5 a little-endian timestamp and
     * byte 6 the feature id. Bytes 7 onward are listed as hex strings under "data". A reply
     * shorter than 7 bytes gives an empty map, because index 6 is read before anything is put.
     */
    public static Map<String, Object> parseResponse(byte[] data) {
        Map<String, Object> result = new HashMap();

        try {
            String hexData = bytesToHex(data);
            StringBuffer hexBuffer = new StringBuffer(hexData);

            for (int i = 2; i < hexBuffer.length(); i += 3) {
                hexBuffer.insert(i, ',');
            }

            Logger.logInfoWithTag("ContentValues", "data = " + hexBuffer);

            String[] hexParts = hexBuffer.toString().split(",");
            int algorithmId = Integer.parseInt(hexParts[0], 16);
            int featureId = Integer.parseInt(hexParts[6], 16);
            int length = Integer.parseInt(hexParts[1], 16);

            String timestampHex = hexParts[5] + hexParts[4] + hexParts[3] + hexParts[2];
            long timestamp = Long.parseLong(timestampHex, 16);

            result.put("timestamp", timestamp);
            result.put("algorithm_id", algorithmId);
            result.put("length", length);
            result.put("feature_id", featureId);

            // For algorithm 0x40 with a feature other than 3, bytes 7 to 10 are also read as a
            // second timestamp; they still appear in "data". If the reply ends before byte 10, the
            // catch leaves the map without "timestamp_two" and "data".
            if (algorithmId == 64 && featureId != 3) {
                String timestampHex2 = hexParts[10] + hexParts[9] + hexParts[8] + hexParts[7];
                long timestamp2 = Long.parseLong(timestampHex2, 16);
                result.put("timestamp_two", timestamp2);
            }

            List<String> dataValues = new ArrayList();

            for (int i = 0; i < hexParts.length; ++i) {
                if (i >= 7) {
                    dataValues.add(hexParts[i]);
                }
            }

            result.put("data", dataValues);
        } catch (ArrayIndexOutOfBoundsException e) {
        }

        return result;
    }

    /**
     * Needs an even length; with an odd length, reading i + 1 on the last pair throws
     * StringIndexOutOfBoundsException.
     */
    public static byte[] hexToBytes(String hex) {
        int len = hex.length();
        byte[] data = new byte[len / 2];

        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4) + Character.digit(hex.charAt(i + 1), 16));
        }

        return data;
    }

    public static char hexDigitChar(int value) {
        if (value >= 0 && value <= 9) {
            // 48 is '0', and 10 + 55 is 'A', so the digits come out in uppercase.
            return (char) (value + 48);
        } else if (value >= 10 && value <= 15) {
            return (char) (value + 55);
        } else {
            throw new IllegalArgumentException("error byte:" + value);
        }
    }

    public static final String bytesToHex(byte[] bytes) {
        StringBuffer hexString = new StringBuffer(bytes.length);

        for (int i = 0; i < bytes.length; ++i) {
            String hexStr = Integer.toHexString(255 & bytes[i]);
            if (hexStr.length() < 2) {
                hexString.append(0);
            }

            hexString.append(hexStr.toUpperCase());
        }

        return hexString.toString();
    }

    /**
     * Returns one int per binary digit of the hex value, padded to at least five digits; for
     * example, "05" gives 101, padded to "00101", which returns [0,0,1,0,1]. Null or an odd-length
     * string returns null.
     */
    public static int[] hexToIntArray(String hex) {
        if (hex != null && hex.length() % 2 == 0) {
            String binaryStr = padBinaryString(hex);
            StringBuffer sb = new StringBuffer(binaryStr);

            for (int i = 1; i < sb.length(); i += 2) {
                sb.insert(i, ',');
            }

            String[] parts = sb.toString().split(",");
            int[] result = new int[parts.length];

            for (int i = 0; i < result.length; ++i) {
                result[i] = Integer.parseInt(parts[i]);
            }

            return result;
        } else {
            return null;
        }
    }

    public static String intToLittleEndianHex(int value) {
        // Four bytes, lowest first; for example, 8000 gives "401f0000".
        byte[] bytes = new byte[]{(byte) (value & 255), (byte) (value >> 8 & 255), (byte) (value >> 16 & 255), (byte) (value >> 24 & 255)};
        return byteToHex(bytes[0]) + byteToHex(bytes[1]) + byteToHex(bytes[2]) + byteToHex(bytes[3]);
    }

    /**
     * Always yields 20 bytes. Each of the first 20 characters becomes "3" followed by the
     * character itself, and the unused positions become "00". For a decimal digit this is its
     * ASCII code; for example, '7' gives "37". Characters past the twentieth are dropped.
     */
    public static String encodeStringHex(String input) {
        StringBuffer buffer = new StringBuffer();
        char[] chars = input.toCharArray();

        for (int i = 0; i < 20; ++i) {
            buffer.append(i >= chars.length ? "00" : "3" + chars[i]);
        }

        return buffer.toString();
    }

    public static String shortToLittleEndianHex(int value) {
        byte[] bytes = new byte[]{(byte) (value & 255), (byte) (value >> 8 & 255)};
        return byteToHex(bytes[0]) + byteToHex(bytes[1]);
    }

    /**
     * Pads the binary form to at least five digits; longer strings pass through unchanged.
     */
    private static String padBinaryString(String hex) {
        String binaryStr = Integer.toBinaryString(Integer.valueOf(hex, 16));
        switch (binaryStr.length()) {
            case 1:
                return "0000" + binaryStr;
            case 2:
                return "000" + binaryStr;
            case 3:
                return "00" + binaryStr;
            case 4:
                return "0" + binaryStr;
            default:
                return binaryStr;
        }
    }
}
