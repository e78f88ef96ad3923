/*
 * Classifies one text frame from the device and fills the matching sub-parser. A frame must start
 * with "CC" or "DD"; any such frame containing "JSOK" becomes TYPE_OK. A DD frame is then tried as
 * a result, an environment report and a battery report in that order, and a CC frame as a device
 * status. The four sub-parser objects are created once and written to by each parse, and clone()
 * gives the copy its own instances of all four.
 */
package com.prinoro.smart.bussiness.ysdevice.command;

import android.text.TextUtils;
import android.util.Log;

import com.prinoro.common.utils.LogUtils;

public class YsCommand implements Cloneable {
    private static final String TAG = "ysCommmand";
    public String strCmd;
    public static final int TYPE_CC = 1;
    public static final int TYPE_DD = 2;
    public static final int TYPE_OK = 3;
    public static final int TYPE_RESUlT = 4;
    public static final int TYPE_ENV = 5;
    public static final int TYPE_SATUS = 6;
    public static final int TYPE_BATTERY = 7;
    
    public int type;
    final String TAG_OK = "JSOK";
    final String TAG_DD = "DD";
    final String TAG_CC = "CC";
    
    public boolean isValid;

    public YsResult ysResult;
    public EnvCommand envCommand;
    public BatteryCommand batteryCommand;
    public DevStatusCommand devStatusCommand;

    public YsCommand() {
        isValid = false;
        ysResult = new YsResult();
        envCommand = new EnvCommand();
        batteryCommand = new BatteryCommand();
        devStatusCommand = new DevStatusCommand();
    }

    /**
     * 解析以 CC 或 DD 开头的命令字符串
     */
    public boolean parseData(String strCmd) {
    	this.strCmd = strCmd;
    	// strCmd is stored before this check, so even a rejected input is kept; null, empty and
    	// two-character inputs such as "CC" return false.
    	if(TextUtils.isEmpty(strCmd) ||  strCmd.length() <= 2){
    		return false;
    	}
    	if( strCmd.substring(0, 2).equals(TAG_CC) ||  strCmd.substring(0, 2).equals(TAG_DD)){
    		
    	}else
    		return false;
    	// Checked before the prefix-specific parsers, so a frame containing "JSOK" is never
    	// offered to them.
    	if( strCmd.contains(TAG_OK)){
    		type=TYPE_OK;
    		isValid = true;
    		return true;
    	}
    	
    	// The first parser that accepts the frame decides the type; a DD frame that
    	// ysResult.pushCmd accepts is TYPE_RESUlT even if it also contains "HJER" or "DLZT".
    	if( this.strCmd.substring(0, 2).equals(TAG_DD)){
    		if(ysResult.pushCmd(strCmd)){
    			type = TYPE_RESUlT;
    			isValid = true;
    			return true;
    		}
	       	if(envCommand.attemptyEnvCommand(strCmd) ){
	    		type=TYPE_ENV;
	    		isValid = true;
	    		return true;
	    	}
	       	boolean isBattery = batteryCommand.attemptyBatteryCommand(strCmd);
	       	LogUtils.d(TAG,"ysCommand:  isBattery:" + isBattery);
	       	if(isBattery){
	    		type=TYPE_BATTERY;
	    		isValid = true;
	    		return true;
	    	}
	       	Log.d(TAG, strCmd);
	       	return false;
    	}
    	
    	if( this.strCmd.substring(0, 2).equals(TAG_CC)){
    		if(devStatusCommand.attemptParse(strCmd) ){
    			type = TYPE_SATUS;
    			isValid = true;
    			return true;
    		}
    	}
    	
        // Reached only by CC frames with no status marker, since every DD path returns above.
        isValid = false;
        return false;
    }
    


    @Override
    public Object clone() throws CloneNotSupportedException {
        YsCommand ysCommand = null;
        try {
             ysCommand = (YsCommand) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        // Object.clone shares the sub-objects, so each one is replaced by its own clone here;
        // without this the copy and this instance would read and write the same parser objects.
        ysCommand.ysResult = (YsResult)ysResult.clone();
        ysCommand.envCommand = (EnvCommand) envCommand.clone();
        ysCommand.batteryCommand = (BatteryCommand) batteryCommand.clone();
        ysCommand.devStatusCommand = (DevStatusCommand) devStatusCommand.clone();

        return ysCommand;
    }

    @Override
    public String toString() {
        return "YsCommand [strCmd=" + strCmd + ", type=" + type
                + ", isValid=" + isValid + ", ysResult=" + ysResult.toString()
                + ", envCommand=" + envCommand.toString() + ", devStatusCommand="
                + devStatusCommand.toString()
                +", "+" batteryCommand="+ batteryCommand.toString()
                + "]";
    }
}
