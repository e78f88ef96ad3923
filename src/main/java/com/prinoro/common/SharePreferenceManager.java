/*
 * Stores app state in one private SharedPreferences file named "test", reached through a lazily
 * created shared instance. The state covers a user name, password and id, device MAC values,
 * registration and trial timestamps, update-check flags, schedule data, body measurements and a
 * serialized health object. Each getter reads one key with a fixed default that stands for "never
 * saved", and each setter writes one key and commits synchronously. The health object goes through
 * setObjectToShare and getObject, which turn a Serializable object into Base64 text and back.
 * Because every method uses the same file, cleanUserInf erases all of these values, not only the
 * user fields.
 */
package com.prinoro.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.prinoro.common.beans.UserBean;
import com.prinoro.common.customview.marqueview.HealthDataBean;
import com.prinoro.common.utils.DateUtils;
import com.prinoro.common.utils.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SharePreferenceManager {

    /**
     * Created on the first getInstance call; the object holds no other state, so all data lives in
     * the preferences file and each method takes its own Context.
     */
    static SharePreferenceManager instance;

    /**
     * Key names inside the "test" file; renaming one makes values already saved under the old name
     * unreachable, and the getter then returns its default.
     */
    private final String KEY_USERNAME = "userName";
    private final String KEY_PASSWORD = "passWord";
    private final String KEY_ID = "id";
    private final String KEY_LAST_TEST_VALUE = "lastTestValue";
    private final String KEY_LAST_TEST_TIME = "lastTestTime";
    private final String KEY_BK_CODE = "bkCode";
    private final String KEY_BK_REGIST_DAY = "registDay";
    private final String KEY_BS_MAC = "bsMac";
    private final String KEY_BS_MAC_IS_SEND = "bsMacIsSend";
    private final String KEY_LAST_VALUE = "lastValue";
    private final String KEY_TIME_BOUND = "timeBound";
    private final String KEY_TRIAL_TIME = "trialTime";
    private final String KEY_LAST_CHECK_UPDATE_TIME = "updateCheckTime";
    private final String KEY_LAST_CHECK_UPDATE_MUST = "updateCheckMust";
    private final String KEY_LAST_CHECK_IS_UPDATE = "isUpdate";
    private final String kEY_LAST_CHECK_NEW_IS_LOOK = "isUpdateLook";
    private final String KEY_GT_DEVICE_MAC = "gtDeviceMac";
    private final String KEY_YS_DEVICE_MAC = "ysDeviceMac";
    private final String KEY_HEALTH = "healthBean";
    private final String KEY_CUR_FAMILY_ID = "curFamilyId";
    private final String KEY_SCHEDULE = "schedule";
    private final String KEY_SCHEDULE_NEW_ID = "scheduleNewId";

    /**
     * Body keys carry a share_ prefix unlike the others; BMI is stored as a float while height and
     * weight are stored as strings.
     */
    private final String KEY_BMI = "share_bmi"; //bmi
    private final String KEY_HEIGHT = "share_height";
    private final String KEY_WEIGHT = "share_weight";

    /**
     * Creates the instance on first call and returns that same object on every later call.
     */
    public static SharePreferenceManager getInstance() {
        if (instance == null) {
            instance = new SharePreferenceManager();
        }
        return instance;
    }

    /**
     * Stores the object as Base64 text of its Java serialization under key and returns commit's
     * result. A null object removes the key instead, so getObject then returns null for it. If
     * writeObject throws an IOException, for example a NotSerializableException for a field type
     * that is not Serializable, it returns false before touching the stored value.
     */
    protected boolean setObjectToShare(Context context, Object object, String key) {
        SharedPreferences sp = context.getSharedPreferences("test", Context.MODE_PRIVATE);
        if (object == null) {//如果没有对象信息，则清空保存该对象的sp
            return sp.edit().remove(key).commit();
        }
        //将对象转换为Byte信息写入sp
        ByteArrayOutputStream baos;
        ObjectOutputStream oos;
        try {
            baos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(baos);
            oos.writeObject(object);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        // Base64.DEFAULT wraps the text into lines; getObject decodes with the same flag, so the
        // two calls must keep matching flags.
        String objectBase64 = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
        try {
            // A failure while closing is only logged, because the encoded string already exists
            // and the write can go on.
            baos.close();
            oos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        SharedPreferences.Editor edit = sp.edit();
        edit.putString(key, objectBase64);
        return edit.commit();
    }


    /**
     * Reverses setObjectToShare: reads the string, decodes the Base64 and deserializes one object.
     * It returns null for a missing or empty key and also when any step throws, such as malformed
     * Base64 or a stored class that can no longer be loaded, so a caller cannot tell absence from
     * a decode failure.
     */
    protected static Object getObject(Context context, String key) {


        SharedPreferences sp = context.getSharedPreferences("test", Context.MODE_PRIVATE);
        try {
            String objectBase64 = sp.getString(key, "");
            if (objectBase64 == null || objectBase64.equals("")) {
                return null;
            }
            byte[] base64Bytes = Base64.decode(objectBase64.getBytes(), Base64.DEFAULT);


            //将byte形式的信息转换为对象信息
            ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
            ObjectInputStream ois = new ObjectInputStream(bais);
            Object object = ois.readObject();
            bais.close();
            ois.close();
            return object;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 保存用户信息
     *
     * @param context
     * @param userName
     * @param passWord
     * @param id
     */
    public void saveUserInf(Context context, String userName, String passWord, String id) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("test", context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(KEY_USERNAME, userName);
        edit.putString(KEY_PASSWORD, passWord);
        edit.putString(KEY_ID, id);
        edit.commit();
    }

    /**
     * 获得用户信息
     *
     * @param context
     * @return
     */
    public UserBean getUserInf(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("test", context.MODE_PRIVATE);


        UserBean bean = new UserBean();
        bean.userName = sharedPreferences.getString(KEY_USERNAME, "");
        bean.passWord = sharedPreferences.getString(KEY_PASSWORD, "");
        bean.id = sharedPreferences.getString(KEY_ID, "");
        return bean;
    }

    /**
     * 清除所有保存的信息
     *
     * @param context
     */
    public void cleanUserInf(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("test", context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.clear();
        edit.commit();
    }


    /**
     * Returns -1 when no value was saved, so -1 marks "no earlier test"; a value of -1 that was
     * actually saved reads back the same.
     */
    public float getLastTestValue(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("test", context.MODE_PRIVATE);
        float aLong = sharedPreferences.getFloat(KEY_LAST_TEST_VALUE, -1);

        return aLong;
    }

    public void saveTestValue(Context context, float value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("test", context.MODE_PRIVATE);
        sharedPreferences.edit().putFloat(KEY_LAST_TEST_VALUE, value).commit();
    }


    /**
     * Also -1 when never saved; saveLastTestTime stores whatever long it receives, without a
     * check.
     */
    public long getLastTestTime(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("test", context.MODE_PRIVATE);
        long aLong = sharedPreferences.getLong(KEY_LAST_TEST_TIME, -1);


        return aLong;
    }

    public void saveLastTestTime(Context context, long time) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("test", context.MODE_PRIVATE);
        sharedPreferences.edit().putLong(KEY_LAST_TEST_TIME, time).commit();
    }

    /**
     * 体验开始时间记录   当前时间
     *
     * @param context
     */
    public void saveTrialDay(Context context) {
        // Stamps the trial start as the current time in milliseconds and replaces any earlier
        // value.
        SharedPreferences sp = context.getSharedPreferences("test", context.MODE_PRIVATE);
        sp.edit().putLong(KEY_TRIAL_TIME, System.currentTimeMillis()).commit();
    }

    /**
     * 体验开始时间记录  指定的时间
     *
     * @param context
     */
    public void saveTrialDay(Context context, String timeAsString) {
        long time = DateUtils.getTimeFromeFormatDate(timeAsString);
        // Only a result of exactly 0 falls back to now; any other result, negative ones included,
        // is stored as returned.
        if (time == 0) {//解析失败 则保存为当前时间
            time = System.currentTimeMillis();
        }
        SharedPreferences sp = context.getSharedPreferences("test", context.MODE_PRIVATE);
        sp.edit().putLong(KEY_TRIAL_TIME, time).commit();
    }

    /**
     * 体验开始时间获取
     *
     * @param context
     * @return
     */
    public long getTrialDay(Context context) {
        // Defaults to 0; neither save overload stores 0, since the String one replaces a 0 result
        // with now, so 0 here means no trial start was saved.
        SharedPreferences sp = context.getSharedPreferences("test", context.MODE_PRIVATE);
        long registDay = sp.getLong(KEY_TRIAL_TIME, 0);
        return registDay;
    }


    /**
     * 获取bk code
     *
     * @param context
     * @return
     */
    public int getBkCode(Context context) {
        // Returns -1 when no code was saved.
        SharedPreferences sharedPreferences = context.getSharedPreferences("test", context.MODE_PRIVATE);
        int aLong = sharedPreferences.getInt(KEY_BK_CODE, -1);
        return aLong;
    }

    /**
     * 保存bk code
     *
     * @param context
     * @param code
     */
    public void saveBkCode(Context context, int code) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("test", context.MODE_PRIVATE);
        sharedPreferences.edit().putInt(KEY_BK_CODE, code).commit();
    }

    /**
     * 保存bs 获取的mac
     *
     * @param context
     * @param mac
     */
    public void saveBsMac(Context context, String mac) {
        // An empty MAC is skipped rather than stored, so an earlier MAC stays; within this class
        // only cleanUserInf removes it.
        if (StringUtils.isEmpty(mac)) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("test", context.MODE_PRIVATE);
        sharedPreferences.edit().putString(KEY_BS_MAC, mac).commit();
    }

    /**
     * 获得bs 设备mac
     *
     * @param context
     * @return
     */
    public String getBsMac(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("test", context.MODE_PRIVATE);
        // Empty string when no MAC was saved.
        String mac = sharedPreferences.getString(KEY_BS_MAC, "");
        return mac;
    }

    /**
     * 记录mac已发送成功
     *
     * @param context
     */
    public void saveSendMacSuccc(Context context) {
        // Only ever writes true; within this class the flag goes back to false only through
        // cleanUserInf.
        SharedPreferences sharedPreferences = context.getSharedPreferences("test", context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean(KEY_BS_MAC_IS_SEND, true).commit();
    }

    /**
     * 获得mac是否已发送成功
     *
     * @param context
     * @return
     */
    public Boolean getIsSendMacSucc(Context context) {
        // The primitive read defaults to false, so the boxed Boolean returned here is never null.
        SharedPreferences sharedPreferences = context.getSharedPreferences("test", context.MODE_PRIVATE);
        boolean mac = sharedPreferences.getBoolean(KEY_BS_MAC_IS_SEND, false);
        return mac;
    }


    /**
     * 注册日期记录   当前时间
     *
     * @param context
     */
    public void saveRegistDay(Context context) {
        // All three saveRegistDay overloads write the same key, so whichever runs last sets the
        // value.
        SharedPreferences sp = context.getSharedPreferences("test", context.MODE_PRIVATE);
        sp.edit().putLong(KEY_BK_REGIST_DAY, System.currentTimeMillis()).commit();
    }

    /**
     * 注册日期记录  指定的时间
     *
     * @param context
     */
    public void saveRegistDay(Context context, String timeAsString) {
        long time = DateUtils.getTimeFromeFormatDate(timeAsString);
        // As in saveTrialDay, only exactly 0 is replaced; a negative result is stored unchanged
        // here, unlike the long overload.
        if (time == 0) {//解析失败 则保存为当前时间
            time = System.currentTimeMillis();
        }
        SharedPreferences sp = context.getSharedPreferences("test", context.MODE_PRIVATE);
        sp.edit().putLong(KEY_BK_REGIST_DAY, time).commit();
    }

    /**
     * 注册日期获取
     *
     * @param context
     * @return
     */
    public long getRegistDay(Context context) {
        SharedPreferences sp = context.getSharedPreferences("test", context.MODE_PRIVATE);
        // Returns 0 when no registration day was saved; none of the save overloads stores 0.
        long registDay = sp.getLong(KEY_BK_REGIST_DAY, 0);
        return registDay;
    }

    /**
     * 注册日期记录  时间戳
     *
     * @param context
     */
    public void saveRegistDay(Context context, long timeInMillis) {
        long time = timeInMillis;
        // Zero and negative timestamps are both replaced with now, a wider test than the
        // exact-zero test of the String overload; for example -5 becomes the current time here.
        if (time <= 0) {//无效时间 则保存为当前时间
            time = System.currentTimeMillis();
        }
        SharedPreferences sp = context.getSharedPreferences("test", context.MODE_PRIVATE);
        sp.edit().putLong(KEY_BK_REGIST_DAY, time).commit();
    }


    /**
     * Stores the given timestamp without a check; getLastUpdate returns 0 until it is first saved.
     */
    public void saveLastUpdate(Context context, long aLong) {
        SharedPreferences sp = context.getSharedPreferences("test", context.MODE_PRIVATE);
        sp.edit().putLong(KEY_LAST_CHECK_UPDATE_TIME, aLong).commit();
    }

    public long getLastUpdate(Context context) {
        SharedPreferences sp = context.getSharedPreferences("test", context.MODE_PRIVATE);
        long userName = sp.getLong(KEY_LAST_CHECK_UPDATE_TIME, 0);
        return userName;
    }

    /**
     * Read back by getLastUpdateMust, which returns false until a value is saved.
     */
    public void saveLastUpdateMust(Context context, boolean must) {
        SharedPreferences sp = context.getSharedPreferences("test", context.MODE_PRIVATE);
        sp.edit().putBoolean(KEY_LAST_CHECK_UPDATE_MUST, must).commit();
    }

    public boolean getLastUpdateMust(Context context) {
        SharedPreferences sp = context.getSharedPreferences("test", context.MODE_PRIVATE);
        boolean userName = sp.getBoolean(KEY_LAST_CHECK_UPDATE_MUST, false);
        return userName;
    }

    /**
     * app 是否有更新
     *
     * @param context
     * @param isNew
     */
    public void setAppIsUpgrade(Context context, boolean isNew) {
        // Overwrites the stored flag on each call with a synchronous commit.
        SharedPreferences sp = context.getSharedPreferences("test", context.MODE_PRIVATE);
        sp.edit().putBoolean(KEY_LAST_CHECK_IS_UPDATE, isNew).commit();
    }

    /**
     * 更新已查看
     *
     * @param context
     * @param isNew
     */
    public void setNewIsLooked(Context context, boolean isNew) {
        // The key constant for this flag keeps its lowercase k, so any other code reading the
        // value has to use the same string.
        SharedPreferences sp = context.getSharedPreferences("test", context.MODE_PRIVATE);
        sp.edit().putBoolean(kEY_LAST_CHECK_NEW_IS_LOOK, isNew).commit();
    }

    /**
     * 保存gt设备的mac
     *
     * @param mac
     */
    public void saveGtDevMac(Context context, String mac) {
        // An empty MAC is ignored, so an earlier value survives the call.
        if (StringUtils.isEmpty(mac)) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("test", context.MODE_PRIVATE);
        sharedPreferences.edit().putString(KEY_GT_DEVICE_MAC, mac).commit();
    }

    public String getGtDevMac(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("test", context.MODE_PRIVATE);
        // Empty string when no MAC was saved.
        String mac = sharedPreferences.getString(KEY_GT_DEVICE_MAC, "");
        return mac;
    }

    /**
     * 保存ys设备的mac
     *
     * @param mac
     */
    public void saveYsDevMac(Context context, String mac) {
        // An empty MAC is ignored here as well, keeping any stored value.
        if (StringUtils.isEmpty(mac)) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("test", context.MODE_PRIVATE);
        sharedPreferences.edit().putString(KEY_YS_DEVICE_MAC, mac).commit();
    }

    public String getYsDevMac(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("test", context.MODE_PRIVATE);
        String mac = sharedPreferences.getString(KEY_YS_DEVICE_MAC, "");
        return mac;
    }

    /**
     * Goes through setObjectToShare, so a null bean removes the stored one and a serialization
     * failure keeps the old one; the boolean result is dropped.
     */
    public void saveHealthBean(Context context, HealthDataBean healthDataBean) {
        setObjectToShare(context, healthDataBean, KEY_HEALTH);
    }

    /**
     * Returns an untyped Object that the caller has to cast; null when nothing is stored or
     * decoding fails.
     */
    public Object getHealthBean(Context context) {
        return getObject(context, KEY_HEALTH);
    }

    public void saveCurFamilyId(Context context, String familyId) {
        // An empty id is ignored, so the stored family id changes only to a non-empty value.
        if (StringUtils.isEmpty(familyId)) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("test", context.MODE_PRIVATE);
        sharedPreferences.edit().putString(KEY_CUR_FAMILY_ID, familyId).commit();
    }

    public String getCurFamilyId(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("test", context.MODE_PRIVATE);
        String mac = sharedPreferences.getString(KEY_CUR_FAMILY_ID, "");
        return mac;
    }

    /**
     * 保存计划
     *
     * @param context
     * @param scheduleCache
     */
    public void saveSchedule(Context context, String scheduleCache) {
        // Only null is skipped; an empty string is stored and replaces the previous schedule,
        // after which getSchedule returns the same empty string it gives when nothing was saved.
        if (scheduleCache == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("test", context.MODE_PRIVATE);
        sharedPreferences.edit().putString(KEY_SCHEDULE, scheduleCache).commit();
    }

    public String getSchedule(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("test", context.MODE_PRIVATE);
        String mac = sharedPreferences.getString(KEY_SCHEDULE, "");
        return mac;
    }

    /**
     * 新的计划id，
     *
     * @param context
     * @param scheduleCache
     */
    public void saveNewScheduleId(Context context, long scheduleCache) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("test", context.MODE_PRIVATE);
        // Stores the id as given, with no check.
        sharedPreferences.edit().putLong(KEY_SCHEDULE_NEW_ID, scheduleCache).commit();
    }

    public long getNewScheduleId(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("test", context.MODE_PRIVATE);
        // Defaults to 1 rather than 0 when no id has been saved.
        long mac = sharedPreferences.getLong(KEY_SCHEDULE_NEW_ID, 1);
        return mac;
    }

    public void saveBMI(Context context, float bmi) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("test", context.MODE_PRIVATE);
        sharedPreferences.edit().putFloat(KEY_BMI, bmi).commit();
    }

    public float getBMI(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("test", context.MODE_PRIVATE);
        // Returns 0 when no BMI was saved.
        float bsMac = sharedPreferences.getFloat(KEY_BMI, 0);
        return bsMac;
    }

    /**
     * 身高
     *
     * @param context
     * @param height
     */
    public void saveHeight(Context context, String height) {
        // Height is stored exactly as given, with no empty or null check, unlike the MAC and
        // family-id setters.
        SharedPreferences sharedPreferences = context.getSharedPreferences("test", context.MODE_PRIVATE);
        sharedPreferences.edit().putString(KEY_HEIGHT, height).commit();
    }

    public String getHeight(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("test", context.MODE_PRIVATE);
        // Empty string when no height was saved.
        String bsMac = sharedPreferences.getString(KEY_HEIGHT, "");
        return bsMac;
    }

    /**
     * 体重
     *
     * @param context
     * @param weight
     */
    public void saveWeight(Context context, String weight) {
        // Weight is stored exactly as given, with no check.
        SharedPreferences sharedPreferences = context.getSharedPreferences("test", context.MODE_PRIVATE);
        sharedPreferences.edit().putString(KEY_WEIGHT, weight).commit();
    }

    public String getWeight(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("test", context.MODE_PRIVATE);
        // Empty string when no weight was saved.
        String bsMac = sharedPreferences.getString(KEY_WEIGHT, "");
        return bsMac;

    }
}
