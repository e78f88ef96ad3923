/*
 * Feeds raw byte frames to the two meter decoders and checks which commands come out, collecting
 * them through each decoder's listener. Two screen flows follow. One is a blood pressure error
 * frame and then a timeout on AiBloodTestActivity. The other is a listed GPRS reading handed from
 * one family member to another and back.
 */
package com.prinoro.smart;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.oblavex.smartdevice.protocol.HexUtil2;
import com.prinoro.smart.activity.MainActivity;
import com.prinoro.smart.activity.aiaole.AiBloodTestActivity;
import com.prinoro.smart.bussiness.device.xinbiao.XBADecoder;
import com.prinoro.smart.bussiness.device.xinbiao.XBDecoder;
import com.prinoro.smart.bussiness.device.xinbiao.command.XBRevCommand;
import com.prinoro.smart.bussiness.device.xinbiao.command.XBpErrCmd;
import com.prinoro.smart.bussiness.device.xinbiao.command.XBpResultCmd;
import com.prinoro.smart.bussiness.device.xinbiao.command.v1.XBAGlucoseResultCmd;
import com.prinoro.smart.bussiness.device.xinbiao.command.v1.XBARevCommand;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DeviceRulesTest extends AppTest {
    /**
     * Turns hex text into bytes through HexUtil2.hexToBytes.
     */
    private static byte[] hex(String s) {
        return HexUtil2.hexToBytes(s);
    }

    /** A v1 frame with its 3-byte checksum as the app checks it: the sum mod 256, then 00 00. */
    private static String v1(String body) {
        // Sums the bytes as unsigned values (x & 0xFF), keeps the sum mod 256 as two hex digits
        // and appends two zero bytes; a sum of 377 gives the ending "790000".
        byte[] b = hex(body);
        int sum = 0;
        for (byte x : b) {
            sum += x & 0xFF;
        }
        return body + String.format("%02x0000", sum % 256);
    }

    @Test
    public void bpFramesDecodeWholeSplitOrAfterABadOneAndErrorsCarryTheirCode() {
        List<XBRevCommand> got = new ArrayList<>();
        // got::add records every command in decode order, so the indexes below follow the order of
        // the frames.
        XBDecoder.getInstance().setOnDecodeListener(got::add);
        XBDecoder.getInstance().importData(hex("550f000a00010000640000000000d5"));
        // a result frame split in two, after a frame whose checksum is wrong
        XBDecoder.getInstance().importData(hex("55040500550e031a0c110a1e00"));
        XBDecoder.getInstance().importData(hex("80005246df"));
        XBDecoder.getInstance().importData(hex("5505ee034d"));
        // Three commands come out: the first frame, the joined result and the error; the frame
        // with the wrong checksum yields none.
        assertEquals(3, got.size());
        assertEquals(0, got.get(0).cmd);
        XBpResultCmd result = (XBpResultCmd) got.get(1);
        assertEquals(Arrays.asList(128, 82, 70), Arrays.asList(result.heigh, result.low, result.pulse));
        assertEquals(3, ((XBpErrCmd) got.get(2)).errCode);
    }

    @Test
    public void glucoseFramesCheckTheSumMod256AndReadFromTheirHead() {
        List<XBARevCommand> got = new ArrayList<>();
        XBADecoder.getInstance().setOnDecodeListener(got::add);
        XBADecoder.getInstance().importData(hex("550e03110b021206003200ce0000"));
        // junk before the head, and a sum of 256 or more
        XBADecoder.getInstance().importData(hex("0102" + v1("550e031a0c110a1e00b400")));
        // the full sum (0x179) in its three bytes does not pass
        XBADecoder.getInstance().importData(hex("550e031a0c110a1e00b400" + "790100"));
        // Only the first and the prefixed frame decode, giving the strings "2.8" and "10.0".
        assertEquals(2, got.size());
        assertEquals("2.8", ((XBAGlucoseResultCmd) got.get(0)).glucose);
        assertEquals("10.0", ((XBAGlucoseResultCmd) got.get(1)).glucose);
    }

    @Test
    public void aBpErrorFrameOrNoResultShowsFailure() {
        cloud.addUser("13200000011", "pw0011", "李爸");
        login("13200000011", "pw0011");
        phone.start(new Intent(RuntimeEnvironment.getApplication(), AiBloodTestActivity.class));
        phone.waitFor("the meter", 5000, () -> "设备已连接".equals(phone.text("tvStepTip")));
        // The meter is set to answer the start with error 2, which must show 血压测量失败.
        device("bp error 2");
        phone.tap("btStart");
        phone.waitFor("the failure", 5000, () -> "血压测量失败".equals(phone.text("tvStepTip")));
        phone.tap("btStart");
        // A second start with nothing queued; after 41 seconds the screen must show its timeout
        // text.
        phone.elapse(41 * 1000);
        assertEquals("测量超时，请重试", phone.text("tvStepTip"));
    }

    @Test
    public void aListedGprsReadingCanBeGivenTwice() {
        cloud.addUser("13200000012", "pw0012", "周爸");
        cloud.addUser("13200000013", "pw0013", "周妈");
        // BM0012 is bound to the head, and joining 周妈 into the family gives the reading another
        // member to go to.
        cloud.addFamily("13200000012", "周家");
        cloud.joinFamily("13200000012", "13200000013", "周妈", "2");
        cloud.bindMeter("13200000012", "BM0012");
        device("gprs BM0012 150 95 80");
        device("gprs BM0012 128 82 70");
        login("13200000012", "pw0012");
        phone.tap("tvDeviceArmBp");
        phone.waitFor("the older reading listed", 5000, () -> phone.shows("150"));
        // Tapping the listed measurer and then another member hands the reading over; afterwards
        // only 周妈 must show.
        phone.tap("周爸");
        phone.tap("周妈");
        phone.waitFor("given", 5000, () -> phone.shows("周妈") && !phone.shows("周爸"));
        phone.tap("周妈");
        phone.tap("周爸");
        phone.waitFor("given back", 5000, () -> phone.shows("周爸"));
        phone.back();
        phone.waitForTop(MainActivity.class, 2000);
        phone.tap("tvDeviceArmBp");
        // After the screen is reopened, the reading lists 周爸 again with its 150 value, so handing
        // it back was kept by the cloud.
        phone.waitFor("the record's measurer kept", 5000, () -> phone.shows("周爸") && phone.shows("150"));
    }
}
