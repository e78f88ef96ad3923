/*
 * Recognises a battery report as any string containing "DLZT" and reads the level from it.
 */
package com.prinoro.smart.bussiness.ysdevice.command;

public class BatteryCommand implements Cloneable{

	public int battery;
	
	final String CMD_BATTERY = "DLZT";
	
	public boolean attemptyBatteryCommand(String strCmd){
		if( strCmd.contains(CMD_BATTERY)){
			// Reads the three characters at indices 6 to 8, so "085" there yields 85; a
			// non-numeric value falls back to 5, and a string shorter than 9 characters throws
			// StringIndexOutOfBoundsException.
			String sVal = strCmd.substring(6, 9);
			try{
				battery = Integer.parseInt(sVal);
			}catch(NumberFormatException e){
				battery = 5;
			}
			
			return true;
		}
		return false;
	}
	

    @Override
    protected Object clone() throws CloneNotSupportedException {
        try {
            BatteryCommand ysCommand = (BatteryCommand) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return super.clone();
    }
	 @Override
	    public String toString() {
	        return "BatteryCommand{" +
	                 ", battery=" + battery +
	                '}';
	    }
}
