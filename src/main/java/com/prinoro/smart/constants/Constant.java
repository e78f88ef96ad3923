/*
 * Shared keys and codes: Intent extra keys, the family-member picker request code, meal-time test
 * types 1 to 7 and the three test section types.
 */
package com.prinoro.smart.constants;

public class Constant {

    public static final String KEY_EXTRACT_KNOWLEDGE       = "knowledge";

    /** 用于获取提取特定的家庭成员 **/
    public static final String KEY_EXTRACT_FAMILY_MEMBER   = "member";

    public static final String KEY_EXTRACT_UPGRADE_VERSION = "appVersion";

    public static final int REQUEST_CODE_FAMILY_SELECT = 1;

    /**
     * Test types run in meal order from 1 to 7; they are separate codes from the section types
     * below, which reuse the values 1 to 3.
     */
    public static final int TEST_TYPE_BREAKFAST_BEFORE = 1; // 早餐前

    public static final int TEST_TYPE_BREAKFAST_AFTER = 2; // 早餐后

    public static final int TEST_TYPE_LUNCH_BEFORE = 3; // 午餐前

    public static final int TEST_TYPE_LUNCH_AFTER = 4; // 午餐后

    public static final int TEST_TYPE_DINNER_BEFORE = 5; // 晚餐前

    public static final int TEST_TYPE_DINNER_AFTER = 6; // 晚餐后

    public static final int TEST_TYPE_SLEEP = 7; // 睡前

    public static final int TEST_SECTION_TYPE_BEFORE_DINNER = 1; // 餐前

    public static final int TEST_SECTION_TYPE_AFTER_DINNER = 2; // 餐后

    public static final int TEST_SECTION_TYPE_BEFORE_SLEEP = 3; // 睡前

}
