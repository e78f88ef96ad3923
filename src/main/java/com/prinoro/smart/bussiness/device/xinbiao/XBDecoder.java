package com.prinoro.smart.bussiness.device.xinbiao;

import com.prinoro.common.utils.LogUtils;
import com.prinoro.smart.bussiness.device.xinbiao.command.XBRevCommand;
import com.prinoro.smart.bussiness.device.xinbiao.command.XBpErrCmd;
import com.prinoro.smart.bussiness.device.xinbiao.command.XBpProcessCmd;
import com.prinoro.smart.bussiness.device.xinbiao.command.XBpResultCmd;
import com.prinoro.smart.bussiness.device.xinbiao.interfaces.OnXBDecodeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Frames of the Bioland blood-pressure meter: head 0x55, total length, command, data, and a last
 * byte equal to the sum of the bytes before it plus 2 (mod 256). Bytes are buffered until a whole
 * frame is there; a frame that fails its check is skipped from its head.
 */
public class XBDecoder {
    private static final String TAG = "XBDecoder";
    private static final int TAG_HEAD = 0x55;
    private static final int MIN_LENGTH = 4;
    private static final int MAX_BUFFER = 80;
    private static XBDecoder instance;

    private final List<Integer> mData = new ArrayList<Integer>();
    private OnXBDecodeListener mOnDecodeListener;

    public static synchronized XBDecoder getInstance() {
        if (instance == null) {
            instance = new XBDecoder();
        }
        return instance;
    }

    public void setOnDecodeListener(OnXBDecodeListener listener) {
        mOnDecodeListener = listener;
    }

    public synchronized void importData(byte[] data) {
        for (byte b : data) {
            mData.add(b & 0xFF);
        }
        while (mData.size() > MAX_BUFFER) {
            mData.remove(0);
        }
        int start = 0;
        while (start < mData.size()) {
            if (mData.get(start) != TAG_HEAD) {
                start++;
                continue;
            }
            if (start + 1 >= mData.size()) {
                break;
            }
            int length = mData.get(start + 1);
            if (length < MIN_LENGTH) {
                start++;
                continue;
            }
            if (start + length > mData.size()) {
                break;
            }
            if (!checksum(start, length)) {
                start++;
                continue;
            }
            XBRevCommand cmd = create(mData.get(start + 2));
            cmd.parse(mData, start);
            cmd.length = length;
            LogUtils.d(TAG, "decoded cmd " + cmd.cmd);
            mData.subList(0, start + length).clear();
            start = 0;
            if (mOnDecodeListener != null) {
                mOnDecodeListener.onDecode(cmd);
            }
        }
        mData.subList(0, Math.min(start, mData.size())).clear();
    }

    private boolean checksum(int start, int length) {
        int sum = 0;
        for (int i = start; i < start + length - 1; i++) {
            sum += mData.get(i);
        }
        return ((sum + 2) & 0xFF) == mData.get(start + length - 1);
    }

    private static XBRevCommand create(final int cmd) {
        switch (cmd) {
            case XBRevCommand.CMD_WORD_PROCESS:
                return new XBpProcessCmd();
            case XBRevCommand.CMD_WORD_RESULT:
                return new XBpResultCmd();
            case XBRevCommand.CMD_WORD_ERR:
                return new XBpErrCmd();
            default:
                XBRevCommand plain = new XBRevCommand() {
                    @Override
                    public void parseData(List<Integer> codes, int start) {
                    }
                };
                plain.cmd = cmd;
                return plain;
        }
    }
}
