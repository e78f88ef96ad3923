/*
 * Reads a device status string by looking for one of thirteen four-letter markers and records it
 * as a status type plus one code: a test step (1 to 5), a prepare stage (1 to 3) or an error (1 to
 * 5).
 */
package com.prinoro.smart.bussiness.ysdevice.command;

/**
 *
 当工作类型=1
 步骤:1： FRSZ 未开始
 2： BCKS    标测开始
 3： BCJS    标测结束
 4： SJJS     数据计算
 5： STOP 计算结束
 当工作类型=2
 步骤： 1：  ZJWC  自检完成
 2：  WCWC 放气完成
 3：  INOK   可以输入数据
 当工作类型=3  //出错提示需要上报
 1: ERRO  手指脱离
 2：ERTT  接触不良
 3：ERAD  数据采集未完成
 4：ERBW   体温数据错误
 5：ERDY      数据计算错误
 */

public class DevStatusCommand implements Cloneable {

    public static final int STATUS_TYPE_STEP = 1;
    public static final int STATUS_TYPE_PREPARE = 2;
    public static final int STATUS_TYPE_ERR = 3;
    //测试步骤
    public static final int STEP_FINGER = 1;
    public static final int STEP_SAVE_START = 2;
    public static final int STEP_SAVE_FINISH = 3;
    public static final int STEP_DATA_CAL = 4;
    public static final int STEP_FINISH = 5;
    //最终就绪动作
    public static final int PRE_FINAL_CHECK = 1;
    public static final int PRE_FINAL_CORRECT = 2;
	public static final int PRE_FINAL_POWER_ON = 3;
    
	//错误码
	public static final int ERR_CODE_FINGER_OUT = 1;
	public static final int ERR_CODE_CONTACT_UN = 2;
	public static final int ERR_CODE_COLLECT = 3;
	public static final int ERR_CODE_DATA = 4;
	public static final int ERR_CODE_TEMPER = 5;
	
    /**
     * statusType says which of the three fields below was last set; attemptParse writes only that
     * field, so on a reused object the other two keep earlier values.
     */
    public int statusType;
    public int testStep;
    public int finalPrepare;
    public int errCode;

    public DevStatusCommand() {
    
    }

    /**
     * Markers are tested with contains in a fixed order, anywhere in the string, and the first
     * match wins; e.g. text holding both "STOP" and "ERRO" is recorded as step 5. ERBW maps to
     * ERR_CODE_DATA (4) and ERDY to ERR_CODE_TEMPER (5). With no marker it returns false and
     * leaves all fields unchanged.
     */
    public boolean attemptParse(String strCmd){
    	if( strCmd.contains("FRSZ")){
    		statusType = STATUS_TYPE_STEP;
    		testStep = STEP_FINGER;
    	}
    	else if( strCmd.contains("BCKS")){
    		statusType = STATUS_TYPE_STEP;
    		testStep = STEP_SAVE_START;
    	}else if( strCmd.contains("BCJS")){
    		statusType = STATUS_TYPE_STEP;
    		testStep = STEP_SAVE_FINISH;
    	}else if( strCmd.contains("SJJS")){
    		statusType = STATUS_TYPE_STEP;
    		testStep = STEP_DATA_CAL;
    	}else if( strCmd.contains("STOP")){
    		statusType = STATUS_TYPE_STEP;
    		testStep = STEP_FINISH;
    	}
    	else if(strCmd.contains("ZJWC")){
    		statusType = STATUS_TYPE_PREPARE;
    		finalPrepare =PRE_FINAL_CHECK;
    	}
    	else if(strCmd.contains("WCWC")){
    		statusType = STATUS_TYPE_PREPARE;
    		finalPrepare = PRE_FINAL_CORRECT;
    	}else if(strCmd.contains("INOK")){
    		statusType = STATUS_TYPE_PREPARE;
    		finalPrepare = PRE_FINAL_POWER_ON;
    	}else if(strCmd.contains("ERRO")){
    		statusType = STATUS_TYPE_ERR;
    		errCode = ERR_CODE_FINGER_OUT;
    	}else if(strCmd.contains("ERTT")){
    		statusType = STATUS_TYPE_ERR;
    		errCode = ERR_CODE_CONTACT_UN;
    	}else if( strCmd.contains("ERAD")){
    		statusType = STATUS_TYPE_ERR;
    		errCode = ERR_CODE_COLLECT;
    	}else if( strCmd.contains("ERBW")){
    		statusType = STATUS_TYPE_ERR;
    		errCode = ERR_CODE_DATA;
    	}else if(strCmd.contains("ERDY")){
    		statusType = STATUS_TYPE_ERR;
    		errCode = ERR_CODE_TEMPER;
    	}else{
    		return false;
    	}
    	return true;
    }
    

    /**
     * Object.clone copies the four int fields, which is a full copy since the class holds no
     * object references.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        try {
            DevStatusCommand ysCommand = (DevStatusCommand) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return super.clone();
    }

}
