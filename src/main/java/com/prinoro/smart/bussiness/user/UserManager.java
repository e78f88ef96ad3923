/*
 * Keeps the signed-in account's session, cached profile and latest health readings in one shared
 * object, and wraps the cloud calls for accounts, families, members, health archives and AI
 * blood-pressure devices. Each request method checks its required inputs, then either builds a
 * JSONObject or passes a request bean to CloudAPI.request or CloudAPI.requestWithFile with a
 * numeric request code. It forwards the outcome to an OnCallback: code 1000 with the parsed
 * response on success, and the error code and message on failure. Several success paths update
 * shared state before notifying the caller, namely the cached PUserInf here and family data in
 * FamilyManage. Health readings live in a HealthDataBean that the setters create on demand and
 * persist through SharePreferenceManager.
 */
package com.prinoro.smart.bussiness.user;

import android.content.Context;
import android.text.TextUtils;

import com.prinoro.common.OnCallback;
import com.prinoro.common.SharePreferenceManager;
import com.prinoro.common.customview.marqueview.HealthDataBean;
import com.prinoro.common.utils.LogUtils;
import com.prinoro.core.net.beans.PArchieveList;
import com.prinoro.core.net.beans.PCreateFamily;
import com.prinoro.core.net.beans.PFamilyDetail;
import com.prinoro.core.net.beans.PHistoryMeasureList;
import com.prinoro.core.net.beans.PLogin;
import com.prinoro.core.net.beans.PNewMeasure;
import com.prinoro.core.net.beans.PRequestAiGprsBp;
import com.prinoro.core.net.beans.PRequestOcuAllData;
import com.prinoro.core.net.beans.PUserInf;
import com.prinoro.core.net.beans.PValidAddMember;
import com.prinoro.core.net.beans.RAddArchieve;
import com.prinoro.core.net.beans.RAddMemberInf;
import com.prinoro.core.net.beans.RModifyPassword;
import com.prinoro.core.net.beans.RModifyUserInf;
import com.prinoro.core.net.beans.RRegist;
import com.prinoro.core.net.frame.CloudAPI;
import com.prinoro.core.net.frame.OnResultCallback;
import com.prinoro.smart.bussiness.family.FamilyManage;
import com.prinoro.smart.main.OcuHealthApplication;
import com.ta.utdid2.android.utils.PhoneInfoUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton whose session fields are public and mutable, so other code reads uid, token, user and
 * mUserInf directly rather than through getters.
 */
public class UserManager {

    /**
     * Log tag used by addArchieve's LogUtils call.
     */
    public static final String TAG = "UserManager";

    /**
     * Static holder filled on the first getInstance call, so every caller shares the same session
     * and cached data.
     */
    private static UserManager instance = null;

    /**
     * Whole login response, set only in login's success callback; createMarketUrl reads store_url,
     * uid and token from it.
     */
    public PLogin mPLogin;
    /**
     * Account id from login; updateUserInfOnDetailFamily matches family members against it to find
     * the current user's entry.
     */
    public String uid;
    /**
     * Set from the login response together with uid and user.
     */
    public String token;
    public String user;
    /**
     * Cached profile, created lazily by the updateUserInf methods and replaced with an empty
     * instance by exit.
     */
    public PUserInf mUserInf;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    /**
     * 退出
     */
    public void exit() {
        // Only the cached profile is reset; uid, token, user, mPLogin and mHealthData keep their
        // values.
        mUserInf = new PUserInf();
    }

    /*****************健康数据********************/
    HealthDataBean mHealthData;
    /**
     * Replaces any existing health snapshot with one filled from the given measurement; unlike the
     * setters below, it does not write the bean to SharePreferenceManager.
     */
    public void updateHealthAfterLogin(Context context, PNewMeasure newMeasure){
        mHealthData = new HealthDataBean();
        mHealthData.setHealthData(newMeasure);
    }

    /**
     * Returns null until a setter or updateHealthAfterLogin has created the bean.
     */
    public HealthDataBean getHealthData(){
        return mHealthData;
    }

    /**
     * Every setter follows the same order: ensure the bean exists, write one field, then persist
     * the whole bean. Integer pressures are stored as text, so heigh 120 and low 80 become "120"
     * and "80".
     */
    public void updateHealthBp(int heigh, int low){
        attempHealthNull();
        mHealthData.bloodPressureHeigh = heigh + "";
        mHealthData.bloodPressureLow = low + "";
        saveHealth();
    }

    /**
     * The argument is stored as given in the glucose field, and the full bean is then saved.
     */
    public void updateGlucose(String bp){
        attempHealthNull();
        mHealthData.glucose = bp;
        saveHealth();
    }

    /**
     * Same ensure, write and save sequence as updateGlucose, applied to the oxygen field.
     */
    public void updateOxygen(String bp){
        attempHealthNull();
        mHealthData.oxygen = bp;
        saveHealth();
    }

    /**
     * Same sequence, writing bloodVelocity.
     */
    public void updateBloodVelocity(String bp){
        attempHealthNull();
        mHealthData.bloodVelocity = bp;
        saveHealth();
    }

    /**
     * Same sequence, writing temperature.
     */
    public void updateTemper(String bp){
        attempHealthNull();
        mHealthData.temperature = bp;
        saveHealth();
    }

    /**
     * Same sequence, writing heartRate.
     */
    public void updateHeartRate(String bp){
        attempHealthNull();
        mHealthData.heartRate = bp;
        saveHealth();
    }

    /**
     * Passes empty height and weight, which the five-argument version treats as leave-unchanged,
     * so only name, avatar and phone can change.
     */
    public void updateUserInf(String u_username, String headImgFull, String u_mphone){
        updateUserInf(u_username, headImgFull, u_mphone, "", "");
    }

    /**
     * Merge update: an empty or null argument keeps the existing field, so callers pass only the
     * values they have. For example, ("nick", "", "", "", "") changes only u_username. Note that
     * the u_mphone argument is written to u_phone.
     */
    public void updateUserInf(String u_username, String headImgFull, String u_mphone, String u_height, String u_weight){
        if (mUserInf == null){
            mUserInf = new PUserInf();
        }
        if (!TextUtils.isEmpty(u_username)){
            mUserInf.u_username = u_username;
        }

        if (!TextUtils.isEmpty(headImgFull)){
            mUserInf.headImgFull = headImgFull;
        }
        if (!TextUtils.isEmpty(u_mphone)){
            mUserInf.u_phone = u_mphone;
        }
        if (!TextUtils.isEmpty(u_height)){
            mUserInf.u_height = u_height;
        }
        if (!TextUtils.isEmpty(u_weight)){
            mUserInf.u_weight = u_weight;
        }
    }

    public void updateUserInfOnDetailFamily(PFamilyDetail familyDetail){
        // Returns early when there is no detail or its member list is empty, leaving the cached
        // profile as it was.
        if (familyDetail == null || familyDetail.list.size() <= 0){
            return;
        }
        if (mUserInf == null){
            mUserInf = new PUserInf();
        }
        // Scans every member and copies name and phone from each entry whose u_uid equals the uid
        // stored at login. If several entries match, the last one wins.
        for (int i = 0; i < familyDetail.list.size(); i++){
            if (familyDetail.list.get(i).u_uid.equals(uid)){
                mUserInf.u_username = familyDetail.list.get(i).u_username;
                mUserInf.u_phone = familyDetail.list.get(i).u_phone;
            }
        }
    }

    /**
     * Lazily creates the bean so the health setters work even before any login snapshot exists.
     */
    private void attempHealthNull(){
        if (mHealthData == null){
            mHealthData = new HealthDataBean();
        }
    }

    /**
     * Persists the whole current bean through the application context, so it does not depend on a
     * caller's Context.
     */
    private void saveHealth() {
        SharePreferenceManager.getInstance().saveHealthBean(OcuHealthApplication.getContext(), mHealthData);
    }

    /**
     * Builds the store link from the login response by appending uid and token as query
     * parameters, choosing the separator by whether store_url already has a query. For example,
     * "shop/home" gives "shop/home?uid=7&token=t", while "shop/home?a=1" gives
     * "shop/home?a=1&uid=7&token=t". Returns null when mPLogin is null or has no store_url.
     */
    public String createMarketUrl(){
        StringBuilder url = new StringBuilder();
        if (mPLogin != null && !TextUtils.isEmpty(mPLogin.store_url)){
            url.append(mPLogin.store_url);
            if (!mPLogin.store_url.contains("?")){
                url.append("?");
            }else {
                url.append("&");
            }

            // uid and token are read from mPLogin rather than from the uid and token fields; login
            // sets both from the same response.
            url.append("uid=" + mPLogin.uid);
            url.append("&token=" + mPLogin.token);
            return url.toString();
        }
        return null;
    }

    public void login(String phone, String password, final OnCallback<PLogin> cb) {
        // An empty phone or password returns without calling cb, so the caller gets no reply in
        // that case.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)) {
            return;
        }
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("phone", phone);
            requestJson.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // On success, the session fields and cached profile are filled before cb runs, so the
        // callback can already read uid, token and mUserInf.
        CloudAPI.request(11, requestJson,
                new PLogin(), new OnResultCallback<PLogin>() {
                    @Override
                    public void onSuccess(PLogin response) {
                        if (response != null){
                            uid = response.uid;
                            token = response.token;
                            user = response.username;
                            mPLogin = response;
                            // The avatar value is the server base img_url joined directly with
                            // userimg. This three-argument overload leaves height and weight
                            // unchanged.
                            updateUserInf(response.username, response.img_url + response.userimg, response.phone);
                        }
                        // cb receives code 1000 even when response is null; in that case no
                        // session field is touched.
                        cb.onCallback(1000, "", response);
                    }

                    @Override
                    public void onError(int code, Exception e) {
                        cb.onCallback(code, e.getMessage(), null);
                    }
                });
    }

    /**
     *  请求注册验证码
     *  @param phone 手机号
     *  @param cb    请求回调
     */
    public void requestRegistVerfiCode(String phone,final OnCallback<String> cb) {
        // An empty phone returns without calling cb.
        if (TextUtils.isEmpty(phone)){
            return;
        }
        // The device id is sent as imei. A fixed literal is used when none is available, so the
        // field is never empty.
        String deviceid = PhoneInfoUtils.getUniqueID();
        if (TextUtils.isEmpty(deviceid)){
            deviceid = "123456789";
        }
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("phone", phone);
            requestJson.put("imei", deviceid);
            // This method and requestModifyPasswordVerfiCode build the same body and differ only
            // in this type value and the request code.
            requestJson.put("type", "1");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        CloudAPI.request(13, requestJson,
                new String(), new OnResultCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        // The server body is discarded; cb gets only the success code and a null
                        // result.
                        cb.onCallback(1000, "", null);
                    }

                    @Override
                    public void onError(int code, Exception e) {
                        cb.onCallback(code, e.getMessage(), null);
                    }
                });

    }

    /**
     * 注册用户
     * @param regist    注册的信息
     * @param cb        需要使用的回调
     */
    public void regist(RRegist regist,final OnCallback<String> cb){
        // Only a non-null request with a non-empty password is sent; otherwise the method returns
        // and cb is never called.
        if (regist == null || TextUtils.isEmpty(regist.password)){
            return;
        }
        CloudAPI.request(14, regist, new String(),
                new OnResultCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        cb.onCallback(1000, "", null);
                    }

                    @Override
                    public void onError(int code, Exception e) {
                        cb.onCallback(code, e.getMessage(), null);
                    }
                });
    }

    /**
     *  请求更改密码的验证码
     *  @param phone 手机号
     *  @param cb    请求回调
     */
    public void requestModifyPasswordVerfiCode(String phone,final OnCallback<String> cb) {
        if (TextUtils.isEmpty(phone)){
            return;
        }
        String deviceid = PhoneInfoUtils.getUniqueID();
        if (TextUtils.isEmpty(deviceid)){
            deviceid = "123456789";
        }
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("phone", phone);
            requestJson.put("imei", deviceid);
            requestJson.put("type", "2");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        CloudAPI.request(15, requestJson,
                new String(), new OnResultCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        cb.onCallback(1000, "", null);
                    }

                    @Override
                    public void onError(int code, Exception e) {
                        cb.onCallback(code, e.getMessage(), null);
                    }
                });
    }

    /**
     * Same guard as regist: the call is skipped silently when the request or its password is
     * missing.
     */
    public void modifyPassword(RModifyPassword modifyPassword,final OnCallback<String> cb) {
        if (modifyPassword == null || TextUtils.isEmpty(modifyPassword.password)){
            return;
        }
        CloudAPI.request(16, modifyPassword, new String(),
                new OnResultCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        cb.onCallback(1000, "", null);
                    }

                    @Override
                    public void onError(int code, Exception e) {
                        cb.onCallback(code, e.getMessage(), null);
                    }
                });
    }

    public void modifyUserInf(RModifyUserInf modifyUserInf, final OnCallback<PUserInf> cb) {
        if (modifyUserInf == null){
            return;
        }
        CloudAPI.request(24, modifyUserInf, new PUserInf(),
                new OnResultCallback<PUserInf>() {
                    @Override
                    public void onSuccess(PUserInf response) {
                        // The returned profile is not passed on, and the local cache is not
                        // updated here; requestUserInf refreshes the cache.
                        cb.onCallback(1000, "", null);
                    }

                    @Override
                    public void onError(int code, Exception e) {
                        // Unlike the other methods, only the error code is forwarded, with an
                        // empty message.
                        cb.onCallback(code, "", null);
                    }
                });
    }

    /**
     * Sends no body. On success it merges name, avatar, phone, height and weight into the cache
     * through the five-argument updateUserInf before cb sees the response.
     */
    public void requestUserInf(final OnCallback<PUserInf> cb) {
        CloudAPI.request(23, null, new PUserInf(),
                new OnResultCallback<PUserInf>() {
                    @Override
                    public void onSuccess(PUserInf response) {
                        // Any field that comes back empty keeps its cached value, because
                        // updateUserInf skips empty input.
                        updateUserInf(response.u_username, response.img_url + response.u_userimg, response.u_phone, response.u_height, response.u_weight);
                        cb.onCallback(1000, "", response);
                    }

                    @Override
                    public void onError(int code, Exception e) {
                        cb.onCallback(code, e.getMessage(), null);
                    }
                });
    }


    /**
     * 查询家庭成员最新数据
     * @param cb    使用的回调
     */
    public void queryMemberMeasureData(int pageIndex, String uid,final OnCallback<PRequestOcuAllData> cb){
        JSONObject obj = new JSONObject();
        try {
            // A positive pageIndex is sent as a number, while 0 or a negative value is replaced by
            // the string "1". For example, 3 is sent as 3 and 0 is sent as "1".
            if (pageIndex > 0){
                obj.put("pageIndex", pageIndex);
            }else {
                obj.put("pageIndex", "1");
            }
            obj.put("type", "0");
            obj.put("member_uid", uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CloudAPI.request(72, obj, new PRequestOcuAllData(),
                new OnResultCallback<PRequestOcuAllData>() {
                    @Override
                    public void onSuccess(PRequestOcuAllData response) {
                        cb.onCallback(1000, "", response);
                    }

                    @Override
                    public void onError(int code, Exception e) {
                        cb.onCallback(code, e.getMessage(), null);
                    }
                });
    }

    public void queryNewMeasure(final OnCallback<PNewMeasure> cb){
        // No request body is sent; the parsed measurement goes to cb unchanged.
        CloudAPI.request(73, null, new PNewMeasure(),
                new OnResultCallback<PNewMeasure>() {
                    @Override
                    public void onSuccess(PNewMeasure response) {
                        cb.onCallback(1000, "", response);
                    }

                    @Override
                    public void onError(int code, Exception e) {
                        cb.onCallback(code, e.getMessage(), null);
                    }
                });
    }

    public void createFamily(String name, String path, final OnCallback<PCreateFamily> cb){

        // A name is required. The optional image path becomes a single-file upload under the "img"
        // field.
        if (TextUtils.isEmpty(name)) {
            return;
        }

        JSONObject obj = new JSONObject();
        try {
            obj.put("name", name);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // An empty path sets files to null, so the request carries no file part rather than an
        // entry with an empty path.
        String[] files = {path};
        if (TextUtils.isEmpty(path)){
            files = null;
        }
        CloudAPI.requestWithFile(81, obj, files, "img",
                new PCreateFamily(), new OnResultCallback<PCreateFamily>() {
                    @Override
                    public void onSuccess(PCreateFamily response) {
                        cb.onCallback(1000, "", response);
                    }

                    @Override
                    public void onError(int code, Exception e) {
                        cb.onCallback(code, e.getMessage(), null);
                    }
                });
    }

    /**
     * 编辑家庭
     * @param name
     * @param address
     * @param path
     * @param cb
     */
    public void editFamily(String name,String address, String path, final OnCallback<PCreateFamily> cb){

        // Same flow as createFamily with an address field added. Only name is checked; address is
        // put as given.
        if (TextUtils.isEmpty(name)) {
            return;
        }

        JSONObject obj = new JSONObject();
        try {
            obj.put("name", name);
            obj.put("address", address);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        String[] files = {path};
        if (TextUtils.isEmpty(path)){
            files = null;
        }
        CloudAPI.requestWithFile(87, obj, files, "img",
                new PCreateFamily(), new OnResultCallback<PCreateFamily>() {
                    @Override
                    public void onSuccess(PCreateFamily response) {
                        cb.onCallback(1000, "", response);
                    }

                    @Override
                    public void onError(int code, Exception e) {
                        cb.onCallback(code, e.getMessage(), null);
                    }
                });
    }

    /**
     * set功能发送验证码给对方
     * @param queryName
     * @param cb
     */
    public void sendValidOnAddMember(String queryName, final OnCallback<String> cb){

        // The queryName argument is sent under the "phone" key together with the device id.
        if(TextUtils.isEmpty(queryName)) {
            return;
        }

        String deviceid = PhoneInfoUtils.getUniqueID();
        if (TextUtils.isEmpty(deviceid)){
            deviceid = "123456789";
        }

        JSONObject obj = new JSONObject();
        try {
            obj.put("phone", queryName);
            obj.put("imei", deviceid);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }


        CloudAPI.request(82, obj, new String(),
                new OnResultCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        cb.onCallback(1000, "", response);
                    }

                    @Override
                    public void onError(int code, Exception e) {
                        cb.onCallback(code, e.getMessage(), null);
                    }
                });
    }

    /**
     * set功能中验证对方
     * @param phone         待添加的手机号码
     * @param code          验证码
     * @param relationShip  与待添加成员的关系
     * @param cb
     */
    public void validOnAddMember(String phone, String code, String relationShip,
                                 final OnCallback<PValidAddMember> cb){
        // Only phone is checked; code and relation are sent as given.
        if(TextUtils.isEmpty(phone)) {
            return;
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("phone", phone);
            obj.put("vcode", code);
            // The family id is read from FamilyManage at call time, so the current family must
            // already be set there.
            obj.put("familyId", FamilyManage.getInstance().getFamilyId());
            obj.put("relation", relationShip);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        CloudAPI.request(83, obj, new PValidAddMember(),
                new OnResultCallback<PValidAddMember>() {
                    @Override
                    public void onSuccess(PValidAddMember response) {
                        cb.onCallback(1000, "", response);
                    }

                    @Override
                    public void onError(int code, Exception e) {
                        cb.onCallback(code, e.getMessage(), null);
                    }
                });
    }

    /**
     * @param addMemberInf  成员信息
     * @param head
     * @param cb
     */
    public void addMemberInf(final RAddMemberInf addMemberInf, final String head, final OnCallback<String> cb){
        // head, when non-empty, is uploaded as the "userimg" file alongside the member bean.
        if(addMemberInf == null) {
            return;
        }

        String[] files = {head};
        if (TextUtils.isEmpty(head)){
            files = null;
        }
        CloudAPI.requestWithFile(86, addMemberInf, files, "userimg",
                new String(), new OnResultCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        // The local profile and FamilyManage are refreshed only for the current
                        // user's own record. An empty uid counts as the user's own record, as does
                        // a uid that FamilyManage.isMe accepts.
                        if (TextUtils.isEmpty(addMemberInf.uid)
                                || FamilyManage.getInstance().isMe(addMemberInf.uid)){
                            // head is the same path that was uploaded, so headImgFull holds that
                            // path here rather than the img_url-based value that login and
                            // requestUserInf build.
                            updateUserInf(addMemberInf.username, head, addMemberInf.phone, addMemberInf.height, addMemberInf.weight);
                            FamilyManage.getInstance().renewMember(addMemberInf);
                        }
                        cb.onCallback(1000, "", response);
                    }

                    @Override
                    public void onError(int code, Exception e) {
                        cb.onCallback(code, e.getMessage(), null);
                    }
                });
    }

    public void quitFamily(String member_uid, final OnCallback<String> cb){
        // Only member_uid is checked; the family id is taken from FamilyManage.
        if(TextUtils.isEmpty(member_uid)) {
            return;
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("member_uid", member_uid);
            obj.put("user_family_id", FamilyManage.getInstance().getFamilyId());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        CloudAPI.request(84, obj, new String(),
                new OnResultCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        cb.onCallback(1000, "", response);
                    }

                    @Override
                    public void onError(int code, Exception e) {
                        cb.onCallback(code, e.getMessage(), null);
                    }
                });
    }

    public void detailFamily(String name, final OnCallback<PFamilyDetail> cb){
        JSONObject obj = new JSONObject();
        try {
            // The body holds only the current family id from FamilyManage.
            obj.put("user_family_id", FamilyManage.getInstance().getFamilyId());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        CloudAPI.request(88, obj, new PFamilyDetail(),
                new OnResultCallback<PFamilyDetail>() {
                    @Override
                    public void onSuccess(PFamilyDetail response) {
                        // The detail is stored in FamilyManage first and then merged into the
                        // cached profile, so code run from cb can already read both.
                        FamilyManage.getInstance().setmFamilyDetail(response);
                        updateUserInfOnDetailFamily(response);
                        // cb may be null here, which allows a refresh with no listener; the other
                        // methods call cb without checking.
                        if (cb != null) {
                            cb.onCallback(1000, "", response);
                        }
                    }

                    @Override
                    public void onError(int code, Exception e) {
                        if (cb != null) {
                            cb.onCallback(code, e.getMessage(), null);
                        }
                    }
                });
    }

    /**
     * Requires a non-empty name and forwards the parsed history list to cb.
     */
    private void queryMemberDetail(String queryName,final OnCallback<PHistoryMeasureList> cb){
        if (TextUtils.isEmpty(queryName)){
            return;
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("name", queryName);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        CloudAPI.request(81, obj, new PHistoryMeasureList(),
                new OnResultCallback<PHistoryMeasureList>() {
                    @Override
                    public void onSuccess(PHistoryMeasureList response) {
                        cb.onCallback(1000, "", response);
                    }

                    @Override
                    public void onError(int code, Exception e) {
                        cb.onCallback(code, e.getMessage(), null);
                    }
                });
    }
    /***********健康档案***************/
    public void queryArchieveList(String queryName, String pageIndex,
                                  final OnCallback<PArchieveList> cb){
        // pageIndex is sent as given. query_name is added only when non-empty, so an empty query
        // omits the key entirely.
        JSONObject obj = new JSONObject();
        try {
            obj.put("pageIndex", pageIndex);
            if (!TextUtils.isEmpty(queryName)){
                obj.put("query_name", queryName);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        CloudAPI.request(130, obj, new PArchieveList(),
                new OnResultCallback<PArchieveList>() {
                    @Override
                    public void onSuccess(PArchieveList response) {
                        cb.onCallback(1000, "", response);
                    }

                    @Override
                    public void onError(int code, Exception e) {
                        cb.onCallback(code, e.getMessage(), null);
                    }
                });

    }

    /**
     * Sends the addArchieve bean as the body and uploads every path in imgs under the "imgs[]"
     * field.
     */
    public void addArchieve(RAddArchieve addArchieve, String[] imgs, final OnCallback<String> cb){
        if (addArchieve == null){
            LogUtils.d(TAG, "");
        }
        CloudAPI.requestWithFile(132, addArchieve, imgs, "imgs[]",
                new String(), new OnResultCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        cb.onCallback(1000, "", response);
                    }

                    @Override
                    public void onError(int code, Exception e) {
                        cb.onCallback(code, e.getMessage(), null);
                    }
                });
    }

    /**
     * The category_id argument is sent under the key health_record_id; an empty id returns without
     * calling cb.
     */
    public void delArchieve(String category_id, final OnCallback<String> cb){
        if (TextUtils.isEmpty(category_id)){
            return;
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("health_record_id", category_id);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        CloudAPI.request(133, obj, new String(),
                new OnResultCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        cb.onCallback(1000, "", response);
                    }

                    @Override
                    public void onError(int code, Exception e) {
                        cb.onCallback(code, e.getMessage(), null);
                    }
                });
    }

    /**
     * AI
     * @param deviceNum
     * @param cb
     */
    public void bindAiBpDevice(String deviceNum,final OnCallback<String> cb){
        // Requires a device number, which is sent under the key "number".
        if (TextUtils.isEmpty(deviceNum)){
            return;
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("number", deviceNum);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        CloudAPI.request(170, obj, new String(),
                new OnResultCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        cb.onCallback(1000, "", response);
                    }

                    @Override
                    public void onError(int code, Exception e) {
                        cb.onCallback(code, e.getMessage(), null);
                    }
                });
    }

    public void queryAiBpMeasureList(final OnCallback<PRequestAiGprsBp> cb){
        JSONObject obj = new JSONObject();
        // The request is sent with no body, and the parsed list goes to cb.
        CloudAPI.request(173, null, new PRequestAiGprsBp(),
                new OnResultCallback<PRequestAiGprsBp>() {
                    @Override
                    public void onSuccess(PRequestAiGprsBp response) {
                        cb.onCallback(1000, "", response);
                    }

                    @Override
                    public void onError(int code, Exception e) {
                        cb.onCallback(code, e.getMessage(), null);
                    }
                });
    }

    public void bindAiBpMeasure(String user_health_id, String member_uid, final OnCallback<String> cb){
        // Both ids are required; if either is empty, the method returns without notifying cb.
        if (TextUtils.isEmpty(user_health_id) || TextUtils.isEmpty(member_uid)){
            return;
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("user_health_id", user_health_id);
            obj.put("member_uid", member_uid);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        CloudAPI.request(174, obj, new String(),
                new OnResultCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        cb.onCallback(1000, "", response);
                    }

                    @Override
                    public void onError(int code, Exception e) {
                        cb.onCallback(code, e.getMessage(), null);
                    }
                });
    }

}
