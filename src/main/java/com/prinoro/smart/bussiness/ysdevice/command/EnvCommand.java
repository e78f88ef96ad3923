/*
 * Recognises an environment report, any string containing "HJER", takes a single-digit environment
 * code from it and turns that code into a description.
 */
package com.prinoro.smart.bussiness.ysdevice.command;

public class EnvCommand implements Cloneable{
	public static final int ENV_CODE_NORMAL = 0;
	public static final int ENV_CODE_COOL = 1;//冷
	public static final int ENV_CODE_HOT = 2;//热
	public static final int ENV_CODE_DRY = 3;//干
	public static final int ENV_CODE_WET = 4;//湿
	public static final int ENV_CODE_UNKNOW = -1;//未知
	public int envCode ;
	public int battery;
	public EnvCommand (){
		// Starts as ENV_CODE_UNKNOW (-1), for which getEnvThDsc returns an empty string.
		envCode = ENV_CODE_UNKNOW;
	}
	
	final String CMD_ENV = "HJER";
	
	public boolean attemptyEnvCommand(String strCmd){
		if( strCmd.contains(CMD_ENV)){
			// Takes only the character at index 6, so "7" there gives code 7, which has no
			// description; a non-digit counts as ENV_CODE_NORMAL (0), and a string shorter than 7
			// characters throws StringIndexOutOfBoundsException.
			String sCode = strCmd.substring(6, 7);
			try{
				envCode = Integer.parseInt(sCode);
			}catch(NumberFormatException e){
				envCode = ENV_CODE_NORMAL;
			}
			
			return true;
		}
		return false;
	}
	
	public String getEnvThDsc(){
		String envDsc = "";
		switch(envCode){
		case ENV_CODE_NORMAL:
			envDsc = "环境符合要求";
			break;
		case ENV_CODE_COOL:
			envDsc = "环境温度过冷";
			break;
		case ENV_CODE_HOT:
			envDsc = "环境温度过热";
			break;
		case ENV_CODE_DRY:
			envDsc = "环境湿度过干燥";
			break;
		case ENV_CODE_WET:
			envDsc = "环境湿度过湿润";
			break;
			
		}
		return envDsc;
	}

    @Override
    protected Object clone() throws CloneNotSupportedException {
        try {
            EnvCommand ysCommand = (EnvCommand) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return super.clone();
    }
 @Override
    public String toString() {
        return "EnvCommand{" +
                 "envCode=" + envCode+ 
                '}';
    }
}
