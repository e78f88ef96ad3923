/*
 * Classifies health readings given as text into normal, low or high codes by comparing them with
 * fixed thresholds. Each method parses its input and returns HEALTH_STATUS_NORMAL when parsing
 * fails, so a null or malformed reading never throws but reads as normal.
 */
package com.prinoro.common.utils;

public class HealthUtils {
	public static final int HEALTH_STATUS_NORMAL = 1; // 正常
	public static final int HEALTH_STATUS_LOW = 2; // 低
	public static final int HEALTH_STATUS_HEIGH = 3;// 高;

	public static final int GLUCOSE_TYPE_EMPTY = 1; // 空腹
	public static final int GLUCOSE_TYPE_HOUR2 = 2; // 餐后

	/**
	 * In every two-sided check below, a reading is normal only when DOWN < value ≤ UP. Anything
	 * above UP is high, and anything at or below DOWN is low.
	 */
	final static int LOW_BP_DOWN = 60;
	final static int LOW_BP_UP = 90;

	final static int HEIGH_BP_DOWN = 90;
	final static int HEIGH_BP_UP = 140;

	final static float HEMOLOGBIN_DOWN = 110f;
	final static float HEMOLOGBIN_UP = 160f;

	final static float EMPTY_GLUCOSE_DOWN = 3.8f;
	final static float EMPTY_GLUCOSE_UP = 6.1f;

	final static float HOUR_2_GLUCOSE_UP = 7.8f;

	final static float OXYGEN_DOWN = 95.0f;

	final static float BLOOD_VELOCITY_DOWN = 200f;

	final static float HEART_RATE_DOWN = 55f;
	final static float HEART_RATE_UP = 75f;

	/**
	 * Parsed with Integer.parseInt, so "120.5" fails to parse and counts as normal. "140" is
	 * normal, "141" is high and "90" is low.
	 */
	public static int statusHeighBp(String data) {
		int value = -1;
		try {
			value = Integer.parseInt(data);
		} catch (Exception e) {
			e.printStackTrace();
			return HEALTH_STATUS_NORMAL;
		}
		if (value > HEIGH_BP_UP) {
			return HEALTH_STATUS_HEIGH;
		} else if (value > HEIGH_BP_DOWN) {
			return HEALTH_STATUS_NORMAL;
		}
		return HEALTH_STATUS_LOW;
	}

	public static int statusLowBp(String data) {
		int value = -1;
		try {
			value = Integer.parseInt(data);
		} catch (Exception e) {
			e.printStackTrace();
			return HEALTH_STATUS_NORMAL;
		}
		if (value > LOW_BP_UP) {
			return HEALTH_STATUS_HEIGH;
		} else if (value > LOW_BP_DOWN) {
			return HEALTH_STATUS_NORMAL;
		}
		return HEALTH_STATUS_LOW;
	}

	/**
	 * Any type other than GLUCOSE_TYPE_EMPTY uses the after-meal rule, which raises only the upper
	 * limit. So 7.0 is high when fasting but normal after a meal, while 3.8 is low in both cases.
	 */
	public static int statusGlugocse(String data, int type) {
		float value = -1;
		try {
			value = Float.parseFloat(data);
			if (type == GLUCOSE_TYPE_EMPTY) { // 空腹
				if (value > EMPTY_GLUCOSE_UP) {
					return HEALTH_STATUS_HEIGH;
				} else if (value > EMPTY_GLUCOSE_DOWN) {
					return HEALTH_STATUS_NORMAL;
				}
				return HEALTH_STATUS_LOW;
			} else {
				if (value > HOUR_2_GLUCOSE_UP) {
					return HEALTH_STATUS_HEIGH;
				} else if (value > EMPTY_GLUCOSE_DOWN) {
					return HEALTH_STATUS_NORMAL;
				}
				return HEALTH_STATUS_LOW;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return HEALTH_STATUS_NORMAL;
		}
	}

	/**
	 * This check can only return low or normal. "NaN" parses but fails the < test, so it reads as
	 * normal.
	 */
	public static int statusOxygen(String data) {
		float value = -1;
		try {
			value = Float.valueOf(Float.parseFloat(data));
		} catch (Exception e) {
			e.printStackTrace();
			return HEALTH_STATUS_NORMAL;
		}
		if (value < OXYGEN_DOWN) {
			return HEALTH_STATUS_LOW;
		}
		return HEALTH_STATUS_NORMAL;
	}

	/**
	 * Same one-sided rule: 199.9 is low, and 200 or above is normal.
	 */
	public static int statusBloodVelocity(String data) {
		float value = -1;
		try {
			value = Float.valueOf(Float.parseFloat(data));
		} catch (Exception e) {
			e.printStackTrace();
			return HEALTH_STATUS_NORMAL;
		}
		if (value < BLOOD_VELOCITY_DOWN) {
			return HEALTH_STATUS_LOW;
		}
		return HEALTH_STATUS_NORMAL;
	}

	/**
	 * Values just above 55 up to 75 are normal; 55 itself is low and 75.1 is high.
	 */
	public static int statusHeartRate(String data) {
		float value = -1;
		try {
			value = Float.parseFloat(data);
			if (value > HEART_RATE_UP) {
				return HEALTH_STATUS_HEIGH;
			} else if (value > HEART_RATE_DOWN) {
				return HEALTH_STATUS_NORMAL;
			}
			return HEALTH_STATUS_LOW;
		} catch (Exception e) {
			e.printStackTrace();
			return HEALTH_STATUS_NORMAL;
		}
	}

	public static int statusHemoglobin(String data) {
		float value = -1;
		try {
			value = Float.parseFloat(data);
		} catch (Exception e) {
			e.printStackTrace();
			return HEALTH_STATUS_NORMAL;
		}
		if (value > HEMOLOGBIN_UP) {
			return HEALTH_STATUS_HEIGH;
		} else if (value > HEMOLOGBIN_DOWN) {
			return HEALTH_STATUS_NORMAL;
		}
		return HEALTH_STATUS_LOW;
	}
}
