/*
 * Collects incoming bytes as unsigned ints in a buffer of at most 80 values and extracts packets
 * that start with 0x55. Each importData call appends the bytes, drops the oldest values beyond the
 * cap, then scans for headers and passes each one to XBACommandFactory. A decoded command goes to
 * the listener, and everything up to the end of that packet is removed. switchProtocol stores
 * mProtocol, which nothing in this class reads.
 */
package com.prinoro.smart.bussiness.device.xinbiao;

import com.prinoro.smart.bussiness.device.xinbiao.command.v1.XBARevCommand;
import com.prinoro.smart.bussiness.device.xinbiao.interfaces.OnXBADecodeListener;

import java.util.ArrayList;
import java.util.List;

public class XBADecoder{

	private static final String TAG = "BreastCommandDecoder";
	public static final String ACTION_CMD_DECODE = "cn.hopeliy.breastcare.business.ble.ACTION_CMD_DECODE";
	public static final String NAME_COMMAND = "command";
	List<Integer> dataList = new ArrayList<>();

	private static XBADecoder instance;
	final int TAG_HEAD = 0x55;
	public static final int PROTOCOL_V1_GLUCOSE = 1;
	public static final int PROTOCOL_V2_BP = 4;
	int mProtocol = PROTOCOL_V2_BP;
	OnXBADecodeListener mOnDecodeListener;
	static final int MAX_LENGTH=80;
	XBACommandFactory mXBACommandFactory;
	public XBADecoder(){
		mXBACommandFactory=new XBACommandFactory();
	}

	public static XBADecoder getInstance(){
		if (instance == null) {
			instance = new XBADecoder();
		}
		return instance;
	}
	public void switchProtocol(int protocol) {
		mProtocol = protocol;
	}

	public void setOnDecodeListener(OnXBADecodeListener onDecodeListener) {
		this.mOnDecodeListener = onDecodeListener;
	}

	public void importData(byte[] data) {
		for (int i = 0; i < data.length; i++) {
			// Masking with 0xFF maps signed bytes to 0..255; for example -86 becomes 170.
			dataList.add((int) (data[i]&0xFF));
		}
		if(dataList.size()>MAX_LENGTH){
			// Example: a buffer of 70 plus a 20-byte chunk drops the 10 oldest values.
			remove(0,dataList.size()-MAX_LENGTH);
		}
		decode();
	}

	private void decode() {
		int index = findHead(0);
		while (index >= 0) {
			XBARevCommand cmd = mXBACommandFactory.decodeCommand(dataList, index);
			if (cmd != null) {
				if (mOnDecodeListener != null) {
					mOnDecodeListener.onDecode(cmd);
				}
				// Removes the packet along with any bytes before its header, then searches again
				// from the start.
				remove(0, index + cmd.length);
				index = findHead(0);
			} else {
				// A failed candidate, whether incomplete or corrupt, stays in the buffer; the
				// search moves past it, and the next importData tries it again from index 0.
				index = findHead(index + 1);
			}
		}

	}

	// 查找包头部
	private int findHead(int i) {
		// Stops one short of the end, so a returned header always has its length value after it.
		for (; i < dataList.size() - 1; i++) {
			if(dataList.get(i)==TAG_HEAD){
				return i;
			}
		}
		return -1;
	}

	/**
	 * 移除[start,end) 之间的数据
	 * @param start
	 * @param end
	 */
	private void remove(int start, int end) {
		// Each pass drops the current first value, so end-start values come off the front; every
		// call passes start 0.
		for (int i = start; i < end; i++) {
			dataList.remove(0);
		}
	}
}
