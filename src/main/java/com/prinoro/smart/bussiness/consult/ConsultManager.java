/*
 * Wraps consultation requests to the cloud: each method builds a request body, passes it to
 * CloudAPI.request with a numeric request code and an empty object of the expected result type,
 * and turns the outcome into a single OnCallback call. Success is always reported as code 1000
 * with an empty message and the result; failure passes the error id, the exception's message and a
 * null result. If building the JSON body throws, the method prints the trace and returns, so the
 * callback never fires. getInstance lazily creates one shared instance.
 */
package com.prinoro.smart.bussiness.consult;

import com.prinoro.common.OnCallback;
import com.prinoro.core.net.beans.PConsultLiteList;
import com.prinoro.core.net.beans.PDoctorList;
import com.prinoro.core.net.beans.RDoctorAsk;
import com.prinoro.core.net.frame.CloudAPI;
import com.prinoro.core.net.frame.OnResultCallback;
import com.prinoro.smart.main.OcuHealthApplication;

import org.json.JSONObject;

public class ConsultManager {

    static ConsultManager instance;
    public static ConsultManager getInstance(){
        if(instance == null){
            instance = new ConsultManager();
        }
        return instance;
    }

    /**
     * 获取医生列表
     * @param specialty_id 专科Id
     * @param cb 回调
     */
    public void requestDoctorList(String specialty_id, final OnCallback<PDoctorList> cb){
        JSONObject reqmap = new JSONObject();
        try {
            // A null specialty id is sent as an empty string rather than dropped, and the page
            // index is always the string "0".
            reqmap.put("specialty_id", (specialty_id == null)?"":specialty_id);
            reqmap.put("pageIndex", "0");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // Request code 104 goes with an empty PDoctorList, and onSuccess receives a PDoctorList.
        CloudAPI.request(104, reqmap, new PDoctorList(), new OnResultCallback<PDoctorList>() {
            @Override
            public void onSuccess(PDoctorList result) {
                cb.onCallback(1000, "", result);
            }

            @Override
            public void onError(int errMsgId, Exception e) {
                // e.getMessage() is read directly, so this path needs a non-null exception from
                // CloudAPI.
                cb.onCallback(errMsgId, e.getMessage(), null);
            }
        });
    }

    /**
     * 添加好友医生
     * @param friend_hid 医生的唯一Id
     * @param cb 回调
     */
    public void requeryAddDoctor(String friend_hid, final OnCallback<String> cb){
        JSONObject reqmap = new JSONObject();
        try {
            reqmap.put("friend_hid", friend_hid);
            // The user's own hid comes from the application singleton and is sent next to the
            // doctor's friend_hid.
            reqmap.put("hid", OcuHealthApplication.getInstance().hid);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        CloudAPI.request(105, reqmap, new String(), new OnResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                cb.onCallback(1000, "", result);
            }

            @Override
            public void onError(int errMsgId, Exception e) {
                cb.onCallback(errMsgId, e.getMessage(), null);

            }
        });
    }
    
    
    /**
     * 在线咨询医生
     * @param rDoctorAsk 咨询信息
     * @param cb 回调函数
     */
    public void requeryDoctorAsk(RDoctorAsk rDoctorAsk, final OnCallback<String> cb){
        // A null request returns at once without calling cb, so the caller gets no response.
        if(rDoctorAsk == null) return;

        // The RDoctorAsk object itself is the request body here instead of a JSONObject.
        CloudAPI.request(107, rDoctorAsk, new String(), new OnResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                cb.onCallback(1000, "", result);
            }

            @Override
            public void onError(int errMsgId, Exception e) {
                cb.onCallback(errMsgId, e.getMessage(), null);
            }
        });
    }

    
    /**
     * 获取在线咨询列表
     * @param cb 回调函数
     */
    public void requeryConsultLiteList(final OnCallback<PConsultLiteList> cb){

        JSONObject reqmap = new JSONObject();
        try {
            // Only the page index is sent, fixed at "0"; the method takes no parameter for other
            // pages.
            reqmap.put("pageIndex", "0");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        CloudAPI.request(101, reqmap, new PConsultLiteList(), new OnResultCallback<PConsultLiteList>() {
            @Override
            public void onSuccess(PConsultLiteList result) {
                cb.onCallback(1000, "", result);
            }

            @Override
            public void onError(int errMsgId, Exception e) {
                cb.onCallback(errMsgId, e.getMessage(), null);
            }
        });
        
    }


    /**
     * 获取在线咨询唯一标示
     * @param doctor_id 医生的唯一id
     * @param cb 回调函数
     */
    public void requeryConsultTag(String doctor_id, final OnCallback<String> cb){

        JSONObject reqmap = new JSONObject();
        try {
            reqmap.put("doctor_id", doctor_id);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        CloudAPI.request(106, reqmap, new String(), new OnResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                cb.onCallback(1000, "", result);
            }

            @Override
            public void onError(int errMsgId, Exception e) {
                cb.onCallback(errMsgId, e.getMessage(), null);
            }
        });


    }
}
