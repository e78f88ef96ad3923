/*
 * Parses text frames from the measuring device into readings and keeps them as public string
 * fields for display. pushCmd is called once per frame, and each recognised command fills only its
 * own fields, leaving the rest as earlier frames set them, so one instance gathers the values of a
 * whole test across several calls. isFinish turns true on a CSZS frame and false again on a CSZY
 * or CSZE frame, and toString dumps the gathered values.
 */
package com.prinoro.smart.bussiness.ysdevice.command;

import android.text.TextUtils;

import com.prinoro.common.utils.LogUtils;

import java.io.Serializable;
import java.text.DecimalFormat;

/**
 * 设备收集的数据信息
 */

public class YsResult implements Serializable, Cloneable {
    
    private static final long serialVersionUID = -733232592934888965L;

    /**
     * 检测是否成功
     */
    public boolean               isSuccess;
    
    /**
     * 指套温度状态
     */
    public String                fingerTemperatureStatus;
    
    /**
     * 灯光错码
     */
    public String                errCodeLight;

    /**
     * 错码
     */
    public int errCode;

    /**
     * 血糖
     */
    public String                glucose;

    /**
     * 血氧
     */
    public String oxygen;

    /**
     * 血红蛋白
     */
    public String hemoglobin;

    /**
     * 血流速度
     */
    public String bloodVelocity;

    /**
     * 环境温度
     */
    public String ambientTemperature;

    /**
     * 环境湿度
     */
    public String ambientHumidity;
    
    /**
     * 体表温度
     */
    public String bodyTemperature;
    
    /**
     * 体表湿度
     */
    public String                bodyHumidity;
    
    /**
     * 脉率
     */
    public String                pulseRate;
    
    /**
     * 电量
     */
    public String                batteryStatus;
    
    /**
     * 是否检测完成
     */
    public boolean isFinish;
    
   
    /**
     * Checks the "DD" prefix, takes the four characters after it as the command and parses the
     * fixed-width decimal digit fields that follow by position. Returns true when the command is
     * one handled here, and false for a frame shorter than six characters, a frame without the
     * prefix or an unknown command. Lengths are not checked per command, so a frame too short for
     * its fields throws StringIndexOutOfBoundsException and non-digit text throws
     * NumberFormatException; neither is caught here.
     */
    public boolean pushCmd(String data) {
        // 数据不正确的情况
        if (TextUtils.isEmpty(data) || data.length() < 6 || !data.substring(0, 2).equals("DD")) {
            // pushCmd clears isSuccess on a malformed frame and never sets it back to true.
            isSuccess = false;
            return false;
        }
        
        String cmd = data.substring(2, 6);
        if (cmd.equals("CSZY")) {
            //测试值一
            DecimalFormat df = new DecimalFormat("0.0");
            // The digit counts fix where each field sits. For "DDCSZY095981350120", glucose "095"
            // becomes "9.5", oxygen "98" stays "98", hemoglobin "1350" becomes "135.0" and blood
            // velocity "120" stays "120". DecimalFormat uses the default locale, so the decimal
            // separator may be a comma.
            glucose = df.format(Integer.parseInt(data.substring(6, 9)) / 10F);
            oxygen = "" + Integer.parseInt(data.substring(9, 11));
            hemoglobin = df.format(Integer.parseInt(data.substring(11, 15)) / 10F);
            bloodVelocity = "" + Integer.parseInt(data.substring(15, 18));
            isFinish = false;
        } else if (cmd.equals("CSZE")) {
            //环境温湿度与体表温湿度
            DecimalFormat df = new DecimalFormat("0.0");
            ambientTemperature = df.format(Integer.parseInt(data.substring(6, 9)) / 10F);
            ambientHumidity = df.format(Integer.parseInt(data.substring(9, 12)) / 10F);
            bodyTemperature = df.format(Integer.parseInt(data.substring(12, 15)) / 10F);
            // Unlike the other fields, body humidity is read from index 15 to the end of the
            // frame, so any trailing characters become part of the number.
            bodyHumidity = df.format(Integer.parseInt(data.substring(15)) / 10F);
            isFinish = false;
        } else if (cmd.equals("CSZS")) {
            //测试值三
            pulseRate = "" + Integer.parseInt(data.substring(6, 9));
            batteryStatus = "" + Integer.parseInt(data.substring(6, 9));
            // Only this command sets isFinish to true.
            isFinish = true;
        } else if (cmd.equals("FXCS")) {
            LogUtils.d("result", "finish");
        } else if (cmd.equals("CWHM")) {
            //错码结果
            int code = Integer.parseInt(data.substring(6, 8));
            DecimalFormat df = new DecimalFormat("0.0");
            // The two-digit code is kept both as an int and as a one-decimal string: "23" gives
            // errCode 23 and errCodeLight "2.3".
            errCodeLight = df.format(code / 10F);
            errCode = code;
        } else if (cmd.equals("GLUS")) {
            //血糖
            float ys = Integer.parseInt(data.substring(6, 9));
            DecimalFormat df = new DecimalFormat("0.0");
            glucose = df.format(ys / 10F);
        } else if (cmd.equals("XYBH")) {
            //血氧饱和
            oxygen = "" + Integer.parseInt(data.substring(6, 8));
        } else if (cmd.equals("XHDB")) {
            //血红蛋白
            float ys = Integer.parseInt(data.substring(6, 10));
            DecimalFormat df = new DecimalFormat("0.0");
            hemoglobin = df.format(ys / 10F);
        } else if (cmd.equals("XLSD")) {
            //血流速度
            bloodVelocity = "" + Integer.parseInt(data.substring(6, 9));
        } else if (cmd.equals("HJWD")) {
            //环境温度
            float ys = Integer.parseInt(data.substring(6, 9));
            DecimalFormat df = new DecimalFormat("0.0");
            ambientTemperature = df.format(ys / 10F);
        } else if (cmd.equals("HJSD")) {
            //环境湿度
            float ys = Integer.parseInt(data.substring(6, 9));
            DecimalFormat df = new DecimalFormat("0.0");
            ambientHumidity = df.format(ys / 10F);
        } else if (cmd.equals("TBWD")) {
            //体表温度
            float ys = Integer.parseInt(data.substring(6, 9));
            DecimalFormat df = new DecimalFormat("0.0");
            bodyTemperature = df.format(ys / 10F);
        } else if (cmd.equals("TBSD")) {
            //体表湿度
            float ys = Integer.parseInt(data.substring(6, 9));
            DecimalFormat df = new DecimalFormat("0.0");
            bodyHumidity = df.format(ys / 10F);
        } else if (cmd.equals("XTMB")) {
            //脉搏
            pulseRate = ("" + Integer.parseInt(data.substring(6, 9)));
        } else {
            // An unknown command changes no field.
            return false;
        }
        return true;
    }
    
    @Override
    protected Object clone() throws CloneNotSupportedException {
        YsResult ysResult;
        try {
            ysResult = (YsResult) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        
        return super.clone();
    }

    @Override
    public String toString() {
        // errCode and isFinish are not part of this text.
        return "YsResult [isSuccess=" + isSuccess + ", fingerTemperatureStatus=" + fingerTemperatureStatus
                + ", errCodeLight=" + errCodeLight + ", glucose=" + glucose + ", oxygen=" + oxygen + ", hemoglobin=" + hemoglobin
                + ", bloodVelocity=" + bloodVelocity + ", ambientTemperature=" + ambientTemperature + ", ambientHumidity=" + ambientHumidity
                + ", bodyTemperature=" + bodyTemperature + ", bodyHumidity=" + bodyHumidity + ", pulseRate=" + pulseRate + ", batteryStatus=" + batteryStatus + "]";
    }

}
