/*
 * Walks an advertisement byte array as a run of length-prefixed fields and fills a two-slot string
 * array. Slot 0 gets a 16-bit value from a type 0x03 field as four hex digits. Slot 1 gets a
 * 32-bit value from a type 0x05 field as eight hex digits. A slot whose field never appears stays
 * null.
 */
package com.oblavex.smartdevice.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AdvertisementParser {

    public static String[] parseAdvertisement(byte[] advData) {
        ByteBuffer buffer = ByteBuffer.wrap(advData).order(ByteOrder.LITTLE_ENDIAN);

        String[] advDataInfo = new String[2];
        // Runs only while at least three bytes remain: a length, a type and one data byte.
        while (buffer.remaining() > 2) {
            byte length = buffer.get();
            // A zero length ends parsing and returns whatever slots are already filled.
            if (length == 0x00) {
                return advDataInfo;
            }
            // where the next field starts: fields of other types are skipped whole
            int next = Math.min(buffer.position() + (length & 0xFF), buffer.limit());

            switch (buffer.get()) {
                case 0x03:
                    short entitiesRunIds = buffer.getShort();
                    advDataInfo[0] = String.format("%04x", entitiesRunIds);
                    break;
                case 0x05:
                    long entitiesBlob = buffer.getInt();
                    String keyId = String.format("%08x", entitiesBlob);
                    // getInt sign-extends into the long, so a negative value formats to sixteen
                    // digits. For example, 0xFFFFFFFE becomes "fffffffffffffffe", and keeping the
                    // last eight gives "fffffffe".
                    if (keyId.length() > 8) {
                        keyId = keyId.substring(keyId.length() - 8, keyId.length());
                    }
                    advDataInfo[1] = keyId;
                    break;
            }
            buffer.position(next);
        }
        return advDataInfo;
    }
}
