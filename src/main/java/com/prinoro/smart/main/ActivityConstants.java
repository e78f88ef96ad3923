/*
 * Defines the string keys and integer codes that screens share, grouped by screen area in the
 * block comments below. All are static final String or int literals, so the compiler copies their
 * values into each class that uses them, and changing a value means recompiling those classes too.
 * A few names carry equal values, so code that tells entries apart by value cannot rely on them
 * being distinct.
 */
package com.prinoro.smart.main;

public class ActivityConstants {
	
	public static final String SPLITE_CHAR = ",";
	public static final String KEY_ARCHIEVE = "archieve";
	
	public static final String KEY_DOCTOR_DETAIL = "doctor";
	public static final String KEY_DOCTOR_LIST = "departMentId";
	public static final String KEY_CHAT_DOCTORID = "doctorId";
	public static final String KEY_SPECIAL_KIND = "specialKind";
	public static final String KEY_FAMILY_MEMBER_ID = "familyMemberId";
	public static final String KEY_MEMBER_RELATIONSHIP = "memberRealtionShip";
	public static final String KEY_MEMBER_INF = "memberInf";
	public static final String KEY_MEMBER_VALID = "memberValid";
	public static final String KEY_MEMBER_DATA_UID = "memberUid";
	public static final String KEY_FAMILY_INF = "familyInf";
	public static final String KEY_FAMILY_JOIN_FAMILY_ID = "familyId";
	public static final String KEY_FAMILY_RELATION_INDEX = "relationShipIndex";
	public static final String KEY_MEMBER_MEDCINE_SET_INDEX = "medcineId";

	
	/**************************
	 *
	 *		访问界面
	 *
	 **************************/
	//城市选择
	public static final String KEY_CITY_SELECT_PROVINCE_NAME = "province";
	public static final String KEY_CITY_SELECT_CITY_NAME = "city";
	public static final String KEY_CITY_SELECT_DISTRICT_NAME = "district";
	public static final String KEY_CITY_SELECT_CODE_ZHONE = "zone";
	public static final String KEY_CITY_SELECT_ADDRESS = "address";
	public static final int CODE_CITY_SELECT = 100;
	//家庭成员选择
	public static final String KEY_FAMILY_SELECT_FAMILY_ID = "familyId";
	public static final int CODE_FAMILY_SELECT = 1002;	
	//加入家庭
	public static final int CODE_FAMILY_JOIN = 1003;
	
	/**************************
	 *
	 *		营养设置的界面
	 *
	 **************************/
	public static final String KEY_YS_UID_SELECT = "ysUidSel";
	public static final String KEY_YS_BMI = "ysbmi";
	//营养保健 血压设备扫描界面
	public static final String KEY_YSBLESCAN_MAC = "ysBleMac";
	public static final String KEY_YS_RESULT_CONTENT = "ysResultContent";
	public static final String KEY_YS_RESULT_TIME = "ysResultTime";
	/**
	 * Shares 1201 with CODE_MEDCINE_SET, and CODE_YS_BMI_EDIT shares 1202 with CODE_TEST_SET; a
	 * comparison against these values gives the same result for both members of each pair.
	 */
	public static final int CODE_YSBLESCAN = 1201;
	public static final int CODE_YS_BMI_EDIT = 1202;

	

	
	/**************************
	 *
	 *		治疗设置
	 *
	 **************************/	
	public static final String KEY_MEDCINE_SET_ID = "medcineSetId";
	public static final int CODE_MEDCINE_SET = 1201;
	
	public static final String KEY_MEDCINE_TIMEPOINT_SCHEDULE_DAY_INDEX = "medcineTimeIndex";
	public static final String KEY_MEDCINE_TIMEPOINT_SCHEDULE_DAY_OBJ = "medcineTimeObj";
	public static final int CODE_MEDCINE_TIMEPOINT_SCHEDULE_DAY = 1101;
	
	public static final String KEY_TEST_SET_ID = "testSetId";
	public static final int CODE_TEST_SET = 1202;
	
	public static final String KEY_NOTIFY_MEDCINE_MSG = "notifyMedcineMsg";
	public static final String KEY_BP_NOTIFY = "bpNotifyData";

	
}
