package com.prinoro.core.net.beans;

/**
 * Every reading is text; checkResult is a text summary of the measurement.
 */
public class PNewMeasure {
	public String checkResult;//": "放松状态~",
	public String blood_flow_velocity;//": "血流速度",
	public String high_pressure;//": "高压",
	public String low_tension;//": "低压",
	public String hemoglobin;//": "血红蛋白",
	public String pulse;//": "脉搏",
	public String heart_rate;//": "心率",
	public String blood_oxygen_saturation;//": "血氧饱和度",
	public String blood_glucose;//": "血糖",
	/**
	 * time_to_type holds the measurement type.
	 */
	public String time_to_type;//": "测试类型"

	/**
	 * checkResult": "放松状态~",
	 "blood_flow_velocity": "血流速度",
	 "high_pressure": "高压",
	 "low_tension": "低压",
	 "hemoglobin": "血红蛋白",
	 "pulse": "脉搏",
	 "heart_rate",心率
	 "blood_oxygen_saturation":血氧饱和度
	 "blood_glucose":血糖
	 */
}
