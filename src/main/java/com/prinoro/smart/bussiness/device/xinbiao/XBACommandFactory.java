/*
 * Turns one packet inside a list of unsigned byte values into an XBARevCommand. decodeCommand
 * reads the length value after the header, checks bounds and the checksum, picks a command class
 * from the command value, then calls parse and stores the packet length so the caller knows how
 * many values to drop. It returns null when the packet is incomplete or fails the checksum, and
 * the caller keeps the data.
 */
package com.prinoro.smart.bussiness.device.xinbiao;

import com.prinoro.common.utils.LogUtils;
import com.prinoro.smart.bussiness.device.xinbiao.command.v1.XBAGlucoseResultCmd;
import com.prinoro.smart.bussiness.device.xinbiao.command.v1.XBARevCommand;

import java.util.List;

public class XBACommandFactory {

	/**
	 * Offsets from the header index: length at index+1 and command at index+2; a packet needs at
	 * least 6 values.
	 */
	final int MIN_SIZE = 6;
	final int POSITION_LENGTH = 1;
	final int POSITION_CMD = 2;
	int LENGTH_CS = 1;
	int length;
	static final String TAG = "TAG";


	public XBARevCommand decodeCommand(List<Integer> dataList, int index) {
		// XBADecoder's findHead only returns indexes below size-1, so this value exists when
		// called from there.
		length = dataList.get(index + POSITION_LENGTH);
		if (!check(dataList, index, length)) {

			return null;
		}
		printArryByte(dataList, index, (index + length));

		// 计算命令类型
		int cmd = dataList.get(index + POSITION_CMD);
		XBARevCommand object = null;
		// 根据命令类型实例化相应的命令类
		switch (cmd) {
		// Commands 0, 1, 2, 4 and any unknown value get an anonymous command whose parseData is
		// empty and which only records the command value; only 3 gets its own parsing class.
		case 0:
		case 1:
		case 2:
		case 4:
			object = new XBARevCommand() {
				@Override
				public void parseData(List<Integer> dataList, int startIndex) {
					
				}
				
			};
			((XBARevCommand) object).cmd = cmd;
			break;
		case 3:// 血糖命令
			object = new XBAGlucoseResultCmd();
			break;
		default:
			object = new XBARevCommand(){

				@Override
				public void parseData(List<Integer> dataList, int startIndex) {
					
				}
				
			};
			((XBARevCommand) object).cmd = cmd;
			break;
		}

		if (object != null) {
			object.parse(dataList, index);
			// length is assigned after parse, so parse cannot read it from this field.
			object.length = length;
			LogUtils.d(TAG, object.toString());
			return object;
		}

		return null;
	}

	/**
	 * 检测数据包
	 * 
	 * @param dataList
	 * @return
	 */
	private boolean check(List<Integer> dataList, int index, int length) {
		// Example: with index 10 and length 8, the list needs at least 16 values for the minimum
		// and 18 for the whole packet.
		if (dataList.size() < index + MIN_SIZE) {
			return false;
		}

		// A length of 2 or less would not reach past the command value, so it is rejected.
		if (length <= POSITION_CMD) {
			return false;
		}

		if (dataList.size() < index + length) {
			return false;
		}

		if (!crcValid(dataList, index, length)) {
			return false;
		}
		return true;
	}

	/**
	 * Sums each value from the header up to, but not including, the last three, and compares the
	 * sum mod 256 with those three read low byte first as one number. Example: 0x55 0x07 0x03 0x01
	 * 0x60 0x00 0x00 with length 7 sums to 0x60, and the tail is 0x60, so it passes; a nonzero
	 * upper tail byte can never match. Command 0 skips the check.
	 */
	public boolean crcValid(List<Integer> list, int index, int length) {
		// 命令为0时不做校验
		if (list.get(index + POSITION_CMD) == 0x00) {
			return true;
		}
		int sum = 0;
		for (int i = index; i < index + length - 3; i++) {
			sum += list.get(i);
		}
		int last = list.get(index + length - 1) * 0x10000
				+ list.get(index + length - 2) * 0x100
				+ list.get(index + length - 3);

		boolean isValid = sum % 256 == last;

		return isValid;
	}

	// 拼接数据的十六进制字符串
	private void printArryByte(List<Integer> dataList, int index,
			int endIndex) {

		String str = "";
		for (int i = index; i < endIndex + index && i < dataList.size(); i++) {
			int send = dataList.get(i).intValue();
			str += Integer.toHexString(send) + " ";
		}
	}

	/**
	 * @param dataList
	 * @return
	 */
	public String getDataString(List<Integer> dataList) {
		// Joins the values in decimal, each followed by a space; for example [85, 7] gives "85 7
		// ".
		String str = "";
		for (int i = 0; i < dataList.size(); i++) {
			Integer integer = dataList.get(i);
			str += String.valueOf(integer);
			str = str + " ";
		}
		return str;
	}
}
