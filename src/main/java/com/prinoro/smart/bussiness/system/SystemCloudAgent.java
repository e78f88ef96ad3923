/*
 * Singleton that sends three kinds of CloudAPI requests: a knowledge list page, a consult list and
 * a consult message. Each method builds JSON parameters and passes a numeric request code and an
 * empty result object to CloudAPI. It then adapts OnResultCallback to OnCallback: on success it
 * reports code 1000, an empty message and the result, and on error it reports the error code, the
 * exception's message and null data.
 */
package com.prinoro.smart.bussiness.system;

import android.text.TextUtils;

import com.prinoro.common.OnCallback;
import com.prinoro.core.net.beans.PConsultList;
import com.prinoro.core.net.beans.PKnowledgeList;
import com.prinoro.core.net.frame.CloudAPI;
import com.prinoro.core.net.frame.OnResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统接口数据交互
 */
public class SystemCloudAgent {

    private static SystemCloudAgent instance;

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static SystemCloudAgent getInstance() {
        if (instance == null) {
            instance = new SystemCloudAgent();
        }

        return instance;
    }

    /**
     * A negative pageIndex is replaced by 1, while 0 and above are sent as given. For example, -1
     * becomes 1 and 0 stays 0.
     */
    public void requestKnowledgeList(int pageIndex,final OnCallback<PKnowledgeList> cb){
        JSONObject para=new JSONObject();
        if(pageIndex>=0){
            try {
                para.put("pageIndex",pageIndex);
            } catch (JSONException e) {
                // If putting the value fails, the request is still sent, just without pageIndex.
                e.printStackTrace();
            }
        }else{
            try {
                para.put("pageIndex",1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        CloudAPI.request(40,para,new PKnowledgeList(),new OnResultCallback<PKnowledgeList>() {
            @Override
            public void onSuccess(PKnowledgeList result) {
                cb.onCallback(1000,"",result);
            }
            @Override
            public void onError(int code, Exception e) {
                cb.onCallback(code,e.getMessage(),null);
            }
        });
    }

    /**
     * A null or empty referTime sends the request with no parameters.
     */
    public void requestConsultList(String referTime, final OnCallback<PConsultList> cb){
        JSONObject para=new JSONObject();
        if(!TextUtils.isEmpty(referTime)){
            try {
                para.put("refer_time",referTime);
            } catch (JSONException e) {
                // Returns without calling cb, so the caller gets no callback at all.
                return;
            }
        }

        CloudAPI.request(30,para,new PConsultList(),new OnResultCallback<PConsultList>() {
            @Override
            public void onSuccess(PConsultList result) {
                cb.onCallback(1000,"",result);
            }

            @Override
            public void onError(int code, Exception e) {
                cb.onCallback(code,e.getMessage(),null);
            }
        });
    }

    /**
     * Sends nothing when content is null or empty, and cb is never called in that case.
     */
    public void sendConsultMsg(String content,final OnCallback<String> cb){
        JSONObject para=new JSONObject();
        if(!TextUtils.isEmpty(content)){
            try {
                para.put("content",content);
            } catch (JSONException e) {
                return;
            }

            // An empty String is passed as the result object for CloudAPI to fill.
            CloudAPI.request(31,para,new String(),new OnResultCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    cb.onCallback(1000,"",result);
                }

                @Override
                public void onError(int code, Exception e) {
                    cb.onCallback(code,e.getMessage(),null);
                }
            });
        }
    }

    public void reportTestBut(){
    }
}
