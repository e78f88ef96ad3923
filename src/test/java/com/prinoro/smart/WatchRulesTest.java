/*
 * Unit checks on the watch protocol helpers, run on the Robolectric runner without the app
 * harness. HexUtil2.parseResponse splits a reply frame into its fields, AdvertisementParser reads
 * an advertising record, and BtUtils converts ECG codes to millivolts.
 */
package com.prinoro.smart;

import static org.junit.Assert.assertEquals;

import com.oblavex.smartdevice.protocol.AdvertisementParser;
import com.oblavex.smartdevice.protocol.HexUtil2;
import com.prinoro.smart.activity.oblavex.test.BtUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WatchRulesTest {
    /**
     * Expects byte 0 to be the command, byte 1 the frame's total length, and bytes 2–5 a
     * little-endian Unix time in seconds within 5 s of now.
     */
    private static void assertHeader(byte[] frame, int command) {
        assertEquals(command, frame[0] & 0xFF);
        assertEquals(frame.length, frame[1] & 0xFF);
        // Masking with 0xFFL makes each byte unsigned before the shift, so a byte of 0x80 adds 128
        // rather than a negative value.
        long token = (frame[2] & 0xFFL) | (frame[3] & 0xFFL) << 8 | (frame[4] & 0xFFL) << 16 | (frame[5] & 0xFFL) << 24;
        assertEquals(System.currentTimeMillis() / 1000, token, 5);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void replyFramesSplitIntoAlgorithmFeatureTimeAndData() {
        Map<String, Object> r = HexUtil2.parseResponse(new byte[]{0x05, 0x0B, 0x10, 0x20, 0x30, 0x40, 0x00, 125, 80, 70, 40});
        assertEquals(5, r.get("algorithm_id"));
        assertEquals(0, r.get("feature_id"));
        // The bytes 10 20 30 40, read little-endian, give 0x40302010.
        assertEquals(0x40302010L, r.get("timestamp"));
        // The remaining four bytes come back as uppercase hex: 125 → 7D, 80 → 50, 70 → 46, 40 →
        // 28.
        assertEquals(Arrays.asList("7D", "50", "46", "28"), r.get("data"));
        Map<String, Object> shortFrame = HexUtil2.parseResponse(new byte[]{0x05, 0x05, 0x10});
        // A frame shorter than its header gives no data entry.
        assertEquals(null, shortFrame.get("data"));
    }

    @Test
    public void advertisementsSkipTheFieldsTheyDoNotRead() {
        // The record is a series of length-type fields (flags, then a manufacturer field of four
        // bytes, then a 16-bit UUID list) ended by a zero. The UUID 0x1234 is stored little-endian
        // as 34 12.
        byte[] record = {0x02, 0x01, 0x06, 0x05, (byte) 0xFF, 1, 2, 3, 4, 0x03, 0x03, 0x34, 0x12, 0x00};
        String[] parsed = AdvertisementParser.parseAdvertisement(record);
        assertEquals("1234", parsed[0]);
        // The manufacturer field is skipped, so the second slot stays null.
        assertEquals(null, parsed[1]);
    }

    @Test
    public void ecgCodesBecomeMillivoltsWithTheSignIn23Bits() {
        // 2,097,152 is 2^21 and reads as +166.67 mV; 8,388,608 − 2^21 reads as −166.67 mV, so
        // codes count as signed in 23 bits.
        assertEquals(166.67f, BtUtils.ecgConvertToMv(2097152), 0.01f);
        assertEquals(-166.67f, BtUtils.ecgConvertToMv(8388608 - 2097152), 0.01f);
        assertEquals(0f, BtUtils.ecgConvertToMv(0), 0f);
    }
}
