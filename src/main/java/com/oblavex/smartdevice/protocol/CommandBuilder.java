/*
 * Builds byte frames for a device command set. Each frame is a command byte, then a length byte
 * that equals the frame's byte count in the fixed headers, then a four-byte little-endian seconds
 * token from generateTimeToken, then the payload. Most builders assemble this as a hex string and
 * convert it with HexUtil2.hexToBytes. The colour and alarm builders write their payload bytes
 * straight into the array. frame() works out the length byte from the payload's size. No state is
 * kept between calls, and each call reads the clock afresh for its token.
 */
package com.oblavex.smartdevice.protocol;

import com.oblavex.smartdevice.api.bean.ProfileBean;

public class CommandBuilder {

    /**
     * 命令 (0xC8, 0x06)
     */
    public static byte[] buildTimeSyncGetCommand() {
        String commandHeader = "C806";
        String timeToken = generateTimeToken();
        String commandStr = commandHeader + timeToken;

        return HexUtil2.hexToBytes(commandStr);
    }

    /**
     * 命令 (0xC0, 0x08)，参数为两字节小端
     */
    public static byte[] buildTimeSyncCommand(int timezoneOffset) {
        String commandHeader = "C008";
        String token = generateTimeToken();
        // Two bytes, low first; for example, an offset of 480 (0x01E0) gives "e001", making the
        // frame 6 + 2 = 8 bytes.
        String timezoneHex = HexUtil2.shortToLittleEndianHex(timezoneOffset);

        String commandStr = commandHeader + token + timezoneHex;
        Logger.logInfo("时间 = " + commandStr);

        return HexUtil2.hexToBytes(commandStr);
    }

    /**
     * 命令 (0xC1, 0x08)
     */
    public static byte[] buildVersionCommand(int hardwareVersion, int softwareVersion) {
        String commandHeader = "C108";
        String token = generateTimeToken();
        // Writing "0" before the decimal value forms one byte only for 0 to 9; for example, 3
        // gives "03".
        String hw = "0" + hardwareVersion;
        String sw = "0" + softwareVersion;

        String commandStr = commandHeader + token + hw + sw;
        return HexUtil2.hexToBytes(commandStr);
    }

    /**
     * 命令 (0xD6, 0x0A)，后跟四个字节
     */
    public static byte[] buildColorCommand(int red, int green, int blue, int white) {
        String commandHeader = "D60A";
        String token = generateTimeToken();
        String colorHeader = commandHeader + token;

        byte[] commandBytes = new byte[10];

        // Adding 256 maps -1..-256 onto 255..0; the byte casts below keep only the low 8 bits
        // either way.
        if (red < 0) red = 256 + red;
        if (green < 0) green = 256 + green;
        if (blue < 0) blue = 256 + blue;
        if (white < 0) white = 256 + white;

        byte[] headerBytes = HexUtil2.hexToBytes(colorHeader);
        // The header fills bytes 0 to 5, and the four colour bytes at 6 to 9 make the 0x0A length.
        System.arraycopy(headerBytes, 0, commandBytes, 0, headerBytes.length);

        commandBytes[6] = (byte) red;
        commandBytes[7] = (byte) green;
        commandBytes[8] = (byte) blue;
        commandBytes[9] = (byte) white;

        return commandBytes;
    }

    /**
     * 命令 (0xD0, 0x0b)
     */
    public static byte[] buildUserProfileCommand(ProfileBean profile) {
        String commandHeader = "D00b";
        String token = generateTimeToken();

        // The five decimal strings go out as one byte each, the 0x0b length.
        String commandStr = commandHeader + token
                + HexUtil2.intToHexByte(Integer.parseInt(profile.getAge()))
                + HexUtil2.intToHexByte(Integer.parseInt(profile.getGender()))
                + HexUtil2.intToHexByte(Integer.parseInt(profile.getHeight()))
                + HexUtil2.intToHexByte(Integer.parseInt(profile.getWeight()))
                + HexUtil2.intToHexByte(Integer.parseInt(profile.getArmLength()));

        return HexUtil2.hexToBytes(commandStr);
    }

    /**
     * 命令 (0xD4, 0x0C)
     */
    public static byte[] buildDeviceMacCommand(String bluetoothMac) {
        String commandHeader = "D40C";
        String token = generateTimeToken();

        // A six-byte address with its colons removed gives 6 + 6 = 12 bytes, the 0x0C length.
        String commandStr = commandHeader + token + stripColons(bluetoothMac);
        return HexUtil2.hexToBytes(commandStr);
    }

    /**
     * 命令 (C4 08)
     */
    public static byte[] buildBindCommand(String service, String name) {
        String commandHeader = "C408";
        String token = generateTimeToken();

        // The 0x08 length leaves one byte each: the service, and the last byte of the phone's
        // address that callers pass as name.
        String id = stripColons(name);
        // service is inserted as-is, so it must be two hex digits. An id shorter than two
        // characters is sent as "00".
        String commandStr = commandHeader + token + service + (id.length() < 2 ? "00" : id.substring(id.length() - 2));
        return HexUtil2.hexToBytes(commandStr);
    }

    /**
     * Splits on ':' and joins the pieces, so a string without colons comes back unchanged.
     */
    private static String stripColons(String mac) {
        StringBuffer macWithoutColons = new StringBuffer();
        String[] macParts = mac.split(":");

        for (String part : macParts) {
            macWithoutColons.append(part);
        }

        return macWithoutColons.toString();
    }

    /**
     * 命令 (C9, 07)，标志 02
     */
    public static byte[] buildStartMeasureCommand() {
        String commandHeader = "C907";
        String token = generateTimeToken();
        String measureFlag = "02";

        String commandStr = commandHeader + token + measureFlag;
        return HexUtil2.hexToBytes(commandStr);
    }

    /**
     * 命令 (C2 08)
     */
    public static byte[] buildSettingsCommand(int value) {
        String commandHeader = "C208";
        String token = generateTimeToken();
        // Low byte first; for example, 0x0102 gives "02" then "01".
        String lowByte = HexUtil2.intToHexByte(value & 0xFF);
        String highByte = HexUtil2.intToHexByte((value >> 8) & 0xFF);

        String commandStr = commandHeader + token + lowByte + highByte;
        return HexUtil2.hexToBytes(commandStr);
    }

    /**
     * 命令 (CA2E)
     */
    public static byte[] buildAccountCommand(String deviceId, String imageUrl) {
        String commandHeader = "CA2E";
        String token = generateTimeToken();

        // An empty or null deviceId is replaced by a fixed digit string. Each string is encoded as
        // a 20-byte block, so the frame is 6 + 20 + 20 = 46 bytes, matching 0x2E.
        String commandStr = commandHeader + token
                + HexUtil2.encodeStringHex((deviceId == null || deviceId.equals("")) ? "12345678900" : deviceId)
                + HexUtil2.encodeStringHex(imageUrl);

        return HexUtil2.hexToBytes(commandStr);
    }

    /**
     * 命令 (C9, 07)，标志 01
     */
    public static byte[] buildStopMeasureCommand() {
        String commandHeader = "C907";
        String token = generateTimeToken();
        String measureFlag = "01";

        String commandStr = commandHeader + token + measureFlag;
        return HexUtil2.hexToBytes(commandStr);
    }

    /**
     * 命令 (C6, 0A)
     */
    public static byte[] buildGoalCommand(int goal) {
        String commandHeader = "C60a";
        String token = generateTimeToken();
        // The goal is multiplied by 1000 and sent as four bytes, low first; for example, 8 gives
        // 8000 = 0x1F40, written "401f0000".
        String goalValue = HexUtil2.intToLittleEndianHex(goal * 1000);

        String commandStr = commandHeader + token + goalValue;
        return HexUtil2.hexToBytes(commandStr);
    }

    /**
     * 命令 (D2, 0D)
     */
    public static byte[] buildNameCommand(String deviceName, String bluetoothMac) {
        String commandHeader = "D20D";
        String token = generateTimeToken();

        // deviceName is inserted as raw hex, so the 0x0D length (6 + 6 address bytes + 1) leaves
        // room for exactly two hex digits.
        String commandStr = commandHeader + token + deviceName + stripColons(bluetoothMac);
        return HexUtil2.hexToBytes(commandStr);
    }

    /**
     * 命令 (CA2E)，内容为空
     */
    public static byte[] buildSyncRequestCommand() {
        String commandHeader = "CA2E";
        String token = generateTimeToken();
        // Both blocks are twenty zero bytes, giving the same 46-byte length as
        // buildAccountCommand.
        String emptyDevice = HexUtil2.encodeStringHex("");
        String emptyImage = HexUtil2.encodeStringHex("");

        String commandStr = commandHeader + token + emptyDevice + emptyImage;
        return HexUtil2.hexToBytes(commandStr);
    }

    /**
     * 命令 (CB 07)，值最大 255
     */
    public static byte[] buildAlarmCommand(int minutes) {
        String commandHeader = "CB07";
        String token = generateTimeToken();
        String commandStr = commandHeader + token;

        byte[] commandBytes = new byte[7];
        byte[] headerBytes = HexUtil2.hexToBytes(commandStr);
        System.arraycopy(headerBytes, 0, commandBytes, 0, headerBytes.length);

        // Values above 255 are sent as 255; a negative value keeps only its low 8 bits through the
        // cast, for example -1 becomes 0xFF.
        commandBytes[6] = (byte) ((minutes > 255) ? 255 : minutes);
        return commandBytes;
    }

    /**
     * 命令 (D5 06)
     */
    public static byte[] buildFactoryResetCommand() {
        String commandHeader = "D506";
        String token = generateTimeToken();

        String commandStr = commandHeader + token;
        return HexUtil2.hexToBytes(commandStr);
    }

    /**
     * Takes the first ten decimal digits of the millisecond clock, which are the whole seconds
     * while that clock has thirteen digits. It writes them in hex, splits the hex into two-digit
     * pairs by inserting commas, and returns the pairs in reverse so the low byte goes first. For
     * example, seconds 0x12345678 become "12,34,56,78" and return "78563412", which is four bytes
     * when the hex has eight digits.
     */
    public static String generateTimeToken() {
        long unixTimestamp = Long.parseLong(("" + System.currentTimeMillis()).substring(0, 10));

        String hexTimestamp = Long.toHexString(unixTimestamp);
        StringBuffer sb = new StringBuffer(hexTimestamp);

        for (int i = 2; i < sb.length(); i += 3) {
            sb.insert(i, ',');
        }

        String[] timestampParts = sb.toString().split(",");
        return timestampParts[3] + timestampParts[2] + timestampParts[1] + timestampParts[0];
    }

    /** A frame of this command with the payload's hex, its length byte counting the 6 header bytes. */
    private static byte[] frame(int command, String payload) {
        // The length byte is 6 plus the payload's byte count; for example, a two-byte payload
        // gives 8, so buildTriggerMeasurement starts "C308". intToHexByte keeps only the low 8
        // bits of that sum.
        String commandStr = HexUtil2.intToHexByte(command) + HexUtil2.intToHexByte(6 + payload.length() / 2)
                + generateTimeToken() + payload;
        return HexUtil2.hexToBytes(commandStr);
    }

    /** Starts (1) or stops (0) the measurement whose reply carries this algorithm id (5 BP, 4 HRV). */
    public static byte[] buildTriggerMeasurement(int type, int onOff) {
        return frame(0xC3, HexUtil2.intToHexByte(type) + HexUtil2.intToHexByte(onOff));
    }

    public static byte[] buildValidation(String code) {
        return frame(0xD3, stripColons(code));
    }

    public static byte[] buildSystemInfo() {
        return frame(0xC5, "");
    }

    public static byte[] buildHistoryStep() {
        return frame(0xC7, "01");
    }

    public static byte[] buildHistoryHr() {
        return frame(0xC7, "02");
    }

    public static byte[] buildBpDifference(int nbDiffDBP, int nbDiffSBP, int weightDBP, int weightSBP) {
        // Each value is masked to one byte, so negatives go out as two's complement; for example,
        // -5 is sent as "FB".
        return frame(0xD7, HexUtil2.intToHexByte(nbDiffDBP & 0xFF) + HexUtil2.intToHexByte(nbDiffSBP & 0xFF)
                + HexUtil2.intToHexByte(weightDBP & 0xFF) + HexUtil2.intToHexByte(weightSBP & 0xFF));
    }

    public static byte[] buildBpCalibration() {
        return frame(0xD8, "");
    }

    public static byte[] buildCallMissed(int count) {
        return frame(0xD9, HexUtil2.intToHexByte(count & 0xFF));
    }

    public static byte[] buildCallReminder(String title, String content) {
        // Two 20-byte blocks from encodeStringHex give a 46-byte frame.
        return frame(0xDA, HexUtil2.encodeStringHex(title) + HexUtil2.encodeStringHex(content));
    }

    public static byte[] buildCallReminderCancel() {
        return frame(0xDB, "");
    }

    public static byte[] buildCaloriesGoal(int calories) {
        return frame(0xCE, HexUtil2.intToLittleEndianHex(calories));
    }

    /** The notification and sensor types, each given as two hex digits. */
    public static byte[] buildNotification(String notifyType, String sensorType) {
        return frame(0xDC, notifyType + sensorType);
    }
}
