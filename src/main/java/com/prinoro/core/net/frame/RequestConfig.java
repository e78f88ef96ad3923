/*
 * Turns an integer scene code and an optional request object into a ready-to-send request
 * description for the app's HTTP layers. Each code is mapped by findUriByCode to a path constant
 * that carries a method tag ("p##" or "g##") in front. takeConfig and takeConfigForVolley strip
 * that tag into an int method (1 post, 2 get, 0 when no tag is matched). They pass the bare path
 * plus the JSON text of the parameters to CloudAPIUtils.getRequestUrl, then wrap the parameters
 * under a "data" key. takeConfig fills a RequestParamBean with AjaxParams, while
 * takeConfigForVolley fills a RequestParamVolleyBean with a JSONObject body; the class keeps no
 * mutable state.
 */
package com.prinoro.core.net.frame;

import android.text.TextUtils;

import com.prinoro.common.utils.JsonUtils;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 这个类用来做请求配置
 */
public class RequestConfig {

    /**
     * 标签编写规则：动作##接口
     * 动作：
     *      g-get方式请求此接口
     *      p-post方式请求此接口
     *      d-del方式进行请求
     */
    public static final String METHOD_TYPE_TAG_GET = "g##";
    public static final String METHOD_TYPE_TAG_DEL = "d##";
    /**
     * The tag is matched with contains() in the builders, so only these three characters matter;
     * any path constant must begin with one of the tags for its method to be detected.
     */
    public static final String METHOD_TYPE_TAG_POST = "p##";

    /**
     * 接口地址，最前面为请求方式标签，后面为接口路径
     */
    public static final String URI_LOGIN="p##/login/logdata";
    /**
     * Shares its path with URI_MODIFY_PASSWORD_CAPTCHA, so CODE_GET_REGISTER_CAPTCHA (13) and
     * CODE_MODIFY_PASSWORD_CAPTCHA (15) reach the same endpoint and differ only in the object the
     * caller passes.
     */
    public static final String URI_GET_REGISTER_CAPTCHA = "p##/login/sendVerify";
    public static final String URI_REGISTER = "p##/login/register";
    public static final String URI_MODIFY_PASSWORD_CAPTCHA= "p##/login/sendVerify";
    public static final String URI_MODIFY_PASSWORD="p##/login/userSettings";
    /**
     * The only path in this group tagged "g##", so its method resolves to 2 while its neighbours
     * resolve to 1.
     */
    public static final String URI_KNOWLEDGE_LIST = "g##/login/newsList";
    public static final String URI_APP_UPDATE_CHECK = "p##/login/versions";



    /**
     * Paths under /operate are all tagged "p##" and resolve to method 1.
     */
    public static final String URI_GLUCOSE_BIND = "p##/operate/glucometerPinless";
    public static final String URI_USER_DETAIL = "p##/other/userInfo";
    public static final String URI_USER_DETAIL_EDIT = "p##/operate/userDetailsEdit";
    public static final String URI_GLUCOSE_BUG_REPORT = "p##/operate/glucometerBug";
    public static final String URI_GLUCOSE_DATA_UPLOAD = "p##/operate/appearData";
    public static final String URI_GLUCOSE_DATA_REQUEST = "p##/operate/appearList";
    public static final String URI_GLUCOSE_DATA_ANALY = "p##/operate/appearCount";

    public static final String URI_UPLOAD_OCU_DATA = "p##/measure/healthData";
    public static final String URI_QUERY_OCU_DATA = "g##/measure/healthList";

    /**
     * The message and health paths under /measure are mostly "g##", so they resolve to method 2;
     * URI_UPLOAD_OCU_DATA and URI_CONSULT_SEND are the "p##" exceptions here.
     */
    public static final String URI_MESSAGE_QUERY_ALL = "g##/measure/userWord";
    public static final String URI_MESSAGE_QUERY_INCRE = "g##/measure/userWordSpike";
    public static final String URI_MESSAGE_TAG_READ = "g##/measure/userWordSign";
    public static final String URI_CODE_MESSAGE_DEL = "g##/measure/delUserWord";

    public static final String URI_QUERY_NEW_HEALTH_DATA = "g##/measure/getUserNewHealthData";
    public static final String URI_CONSULTATION_LIST = "g##/measure/userConsultList";
    public static final String URI_CONSULT_SEND = "p##/measure/userConsult";


    /**
     * Family create and verification paths post, while quitting, deleting, editing and viewing a
     * family use the "g##" tag.
     */
    public static final String URI_CREATE_FAMILY = "p##/other/createFamily";
    public static final String URI_ADD_FAMILY_MEMBER_SEND_VALID = "p##/other/sendJoinFamilyVerify";
    public static final String URI_ADD_FAMILY_MEMBER_VALID = "p##/other/joinFamilyVerify";
    public static final String URI_QUIT_FAMILY = "g##/other/quitFamily";
    public static final String URI_DEL_FAMILY_MEMBER = "g##/other/familyDelete";

    public static final String URI_ADD_FAMILY_MEMBER_INF = "p##/other/userUpdate";


    public static final String URI_FAMILY_EDIT = "g##/other/updateFamily";
    public static final String URI_FAMILY_DETAIL = "g##/other/familyInfo";

    public static final String URI_CONSULT_LIST_LITE = "g##/treatment/userConsultList";
    public static final String URI_CONSULT_LIST_ALL = "";
    public static final String URI_DEPARTMENT_LIST = "";
    /**
     * Doctor list and contact-add paths post; the other /treatment paths in this block are "g##".
     */
    public static final String URI_DOCTOR_LIST = "p##/treatment/doctorList";
    public static final String URI_DOCTOR_ADD = "p##/treatment/ringLetterContacts";
    public static final String URI_DOCTOR_CONSULT_TAG = "g##/treatment/userConsult";
    public static final String URI_DOCTOR_ASK = "g##/treatment/userFreeConsult";

    public static final String URI_ARCHIEVE_LIST = "g##/treatment/healthRecordList";
    public static final String URI_ARCHIEVE_DETAIL = "g##/treatment/healthRecordInfo";
    public static final String URI_ARCHIEVE_ADD = "g##/treatment/healthRecordUploading";
    public static final String URI_ARCHIEVE_DEL = "g##/treatment/healthRecordDelete";


    public static final String URI_DEVICE_AIAOLE_BIND = "g##/measure/userBindingBioland";
    public static final String URI_DEVICE_AIAOLE_LIST = "g##/measure/userBindingBiolandList";
    public static final String URI_DEVICE_AIAOLE_UNBIND = "g##/measure/userBindingBiolandUntie";
    public static final String URI_DEVICE_AIAOLE_QUERY_MEASURE = "g##/measure/getTurgoscopeCheckRecord";
    public static final String URI_DEVICE_AIAOLE_MEASURE_BIND= "g##/measure/changeHealthRecordUser";





    /**
     * Scene codes are the keys of the switch in findUriByCode, so every value used there must be
     * distinct or that switch will not compile. CODE_LOGOUT (12) has no case there and resolves to
     * an empty path.
     */
    public static final int CODE_LOGIN=11;
    public static final int CODE_LOGOUT=12;

    //注册时发送验证
    public static final int CODE_GET_REGISTER_CAPTCHA = 13;
    //注册行为
    public static final int CODE_REGISTER = 14;
    //修改密码时验证
    public static final int CODE_MODIFY_PASSWORD_CAPTCHA = 15;
    //修改密码请求
    public static final int CODE_MODIFY_PASSWORD = 16;

    //请求最新的版本更新信息
    public static final int CODE_APP_UPDATE_CHECK = 21;

    //血糖仪绑定
    public static final int CODE_GLUCOSE_BIND = 22;
    //个人信息查询
    public static final int CODE_USER_DETAIL = 23;

    public static final int CODE_USER_DETAIL_EDIT = 24;

    public static final int CODE_GLUCOSE_BUG_REPORT = 25;

    /**
     * Glucose data codes sit in the 50s while the related bind and bug-report codes are 22 and 25;
     * the numbers are just labels matched in findUriByCode.
     */
    public static final int CODE_GLUCOSE_DATA_UPLOAD = 51;
    public static final int CODE_GLUCOSE_DATA_REQUEST = 52;
    public static final int CODE_GLUCOSE_DATA_ANALY = 53;

    //消息中心
    public static final int CODE_MESSAGE_QUERY_ALL = 61;
    public static final int CODE_MESSAGE_QUERY_INCRE = 62;
    public static final int CODE_MESSAGE_TAG_READ = 63;
    public static final int CODE_MESSAGE_DEL = 64;

    //上传健康数据
    public static final int CODE_UPLOAD_OCU_DATA = 71;
    //查询健康数据
    public static final int CODE_QUERY_OCU_DATA = 72;
    //最新的健康数据
    public static final int CODE_QUERY_NEW_HEALTH_DATA = 73;

    //知识列表
    public static final int CODE_KNOWLEDGE_LIST = 40;

    //问诊列表
    public static final int CODE_CONSULTATION_LIST = 30;
    /**
     * Codes 30, 31 and 81 to 88 each have a case in findUriByCode that pairs them with the
     * same-named URI constant.
     */
    public static final int CODE_CONSULT_SEND = 31;
    public static final int CODE_CREATE_FAMILY = 81;
    public static final int CODE_ADD_FAMILY_MEMBER_SEND_VALID = 82;
    public static final int CODE_ADD_FAMILY_MEMBER_VALID = 83;
    public static final int CODE_QUIT_FAMILY = 84;
    public static final int CODE_DEL_FAMILY_MEMBER = 85;

    public static final int CODE_ADD_FAMILY_MEMBER_INF = 86;

    public static final int CODE_FAMILY_EDIT = 87;
    public static final int CODE_FAMILY_DETAIL = 88;

    //医生与咨询
    public static final int CODE_CONSULT_LIST_LITE = 101;
    public static final int CODE_CONSULT_LIST_ALL = 102;
    public static final int CODE_DEPARTMENT_LIST = 103;
    public static final int CODE_DOCTOR_LIST = 104;
    public static final int CODE_DOCTOR_ADD = 105;
    public static final int CODE_DOCTOR_CONSULT_TAG = 106;
    public static final int CODE_DOCTOR_ASK = 107;

    //健康档案
    public static final int CODE_ARCHIEVE_LIST = 130;
    public static final int CODE_ARCHIEVE_DETAIL = 131;
    public static final int CODE_ARCHIEVE_ADD = 132;
    public static final int CODE_ARCHIEVE_DEL = 133;

    //设备绑定与测量
    public static final int CODE_DEVICE_AIAOLE_BIND = 170;
    public static final int CODE_DEVICE_AIAOLE_LIST = 171;
    public static final int CODE_DEVICE_AIAOLE_UNBIND = 172;
    public static final int CODE_DEVICE_AIAOLE_QUERY_MEASURE = 173;
    public static final int CODE_DEVICE_AIAOLE_MEASURE_BIND = 174;



    /** 私有              */
    private static final String TAG = "RequestConfig";

    /**
     * 根据识别码生成请求参数
     * 请求方式：1为post，2为get，0为未知
     *
     * @param sceneCode 意图识别码
     * @param object obj请求参数
     * @return 转化后参数
     */
    public static RequestParamBean takeConfig(int sceneCode, Object object) {
        // Starts as an empty JSONObject so that a null object still gives param.toString() a value
        // ("{}") for the URL builder below.
        JSONObject param = new JSONObject();
        // A JSONObject argument is used as is; any other non-null object is converted through
        // JsonUtils.toJsonObject.
        if (object instanceof JSONObject) {
            param = (JSONObject) object;
        } else {
            if(object != null){
                param = JsonUtils.toJsonObject(object);
            }
        }
        RequestParamBean paramBean = new RequestParamBean();

        int method = 0;
        // Yields "" for a code with no case in findUriByCode, in which case the tag checks are
        // skipped and method stays 0.
        String tmpUri = findUriByCode(sceneCode);
        if(!TextUtils.isEmpty(tmpUri)){
            String methodTag = tmpUri.substring(0,1);
            // The "p##" test comes first; replace() removes the tag wherever it appears. For
            // URI_LOGIN, "p##/login/logdata" becomes "/login/logdata" with method 1.
            if(tmpUri.contains(METHOD_TYPE_TAG_POST)){
                tmpUri = tmpUri.replace(METHOD_TYPE_TAG_POST, "");
                method = 1;
            } else if(tmpUri.contains(METHOD_TYPE_TAG_GET)){
                tmpUri = tmpUri.replace(METHOD_TYPE_TAG_GET, "");
                method = 2;
            } else if(tmpUri.contains(METHOD_TYPE_TAG_GET)){
                tmpUri = tmpUri.replace(METHOD_TYPE_TAG_GET, "");
                method = 2;
            }
        }

        // The URL is built from the stripped path and the serialized parameters whether or not a
        // body is attached, so a null object still contributes "{}" here.
        String fullUri = CloudAPIUtils.getRequestUrl(tmpUri, param.toString(), false);

        // The body is attached only for a non-null object; with null, the bean's request params
        // are left unset.
        if(object != null){
            AjaxParams params = new AjaxParams();
            // Sends a single form field named "data" whose value is the JSON text, e.g. an object
            // {"id":5} is sent as data={"id":5}.
            params.put("data", param.toString());
            paramBean.setRequestParam(params);
        }
        // Method and URI are set even when the code was unknown, giving method 0 and whatever
        // getRequestUrl returns for an empty path.
        paramBean.setMethod(method);
        paramBean.setUri(fullUri);

        return paramBean;
    }
    /**
     * Same code lookup, tag stripping and URL building as takeConfig, but the result is a
     * RequestParamVolleyBean whose body is a JSON object rather than form params.
     */
    public static RequestParamVolleyBean takeConfigForVolley(int sceneCode, Object object) {
        JSONObject param = new JSONObject();
        if (object instanceof JSONObject) {
            param = (JSONObject) object;
        } else {
            if(object != null){
                param = JsonUtils.toJsonObject(object);
            }
        }

        RequestParamVolleyBean requestParamVolleyBean =  new RequestParamVolleyBean();
        int method = 0;
        String tmpUri = findUriByCode(sceneCode);
        // Identical to the tag parsing in takeConfig; a change to the tag rules has to be made in
        // both builders to keep them in step.
        if(!TextUtils.isEmpty(tmpUri)){
            String methodTag = tmpUri.substring(0,1);
            if(tmpUri.contains(METHOD_TYPE_TAG_POST)){
                tmpUri = tmpUri.replace(METHOD_TYPE_TAG_POST, "");
                method = 1;
            } else if(tmpUri.contains(METHOD_TYPE_TAG_GET)){
                tmpUri = tmpUri.replace(METHOD_TYPE_TAG_GET, "");
                method = 2;
            } else if(tmpUri.contains(METHOD_TYPE_TAG_GET)){
                tmpUri = tmpUri.replace(METHOD_TYPE_TAG_GET, "");
                method = 2;
            }
        }

        // Receives the same arguments as in takeConfig, so both builders produce the same URL for
        // the same code and object.
        String fullUri = CloudAPIUtils.getRequestUrl(tmpUri, param.toString(), false);

        if(object != null){
            // Unlike takeConfig, param is nested as an object, not as a string: {"id":5} becomes
            // {"data":{"id":5}}.
            JSONObject paramObj = new JSONObject();
            try {
                // put() with a non-null key and a JSONObject value is the call that declares
                // JSONException; if it were thrown, the trace is printed and paramObj is still
                // attached without the "data" entry.
                paramObj.put("data", param);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Only set for a non-null object; with null, no JSON body is attached to the bean.
            requestParamVolleyBean.setJsonRequest(paramObj);
        }
        // Method codes follow the same scheme as takeConfig: 1 post, 2 get, 0 unmatched.
        requestParamVolleyBean.setMethod(method);
        requestParamVolleyBean.setUri(fullUri);

        return requestParamVolleyBean;
    }

    /**
     * 重新配置（调用takeConfig）
     */
    public void reConfig(int sceneCode, Object object) {
        // Calls takeConfig with the same arguments; the bean it builds is not stored or returned
        // by this method.
        takeConfig(sceneCode, object);
    }

    /**
     * 内部使用，返回对应的接口地址
     * @param sceneCode 识别码
     * @return 接口地址
     */
    private static String findUriByCode(int sceneCode) {
        // Codes without a case below fall through the switch and return this empty string, which
        // the builders treat as no tag and no path.
        String uri = "";
        // Each case copies the tagged constant unchanged; adding an endpoint means a URI constant,
        // a CODE constant and a case here, or the new code resolves to "".
        switch (sceneCode){
            case CODE_LOGIN:
                uri = URI_LOGIN;
                break;
            case CODE_GET_REGISTER_CAPTCHA:
                uri = URI_GET_REGISTER_CAPTCHA;
                break;
            case CODE_REGISTER:
                uri = URI_REGISTER;
                break;
            case CODE_MODIFY_PASSWORD_CAPTCHA:
                uri = URI_MODIFY_PASSWORD_CAPTCHA;
                break;
            case CODE_MODIFY_PASSWORD:
                uri = URI_MODIFY_PASSWORD;
                break;

            // Device and user detail codes from 22 to 25 and the glucose data codes from 51 to 53
            // all resolve to "p##" paths, so they come back as method 1.
            case CODE_GLUCOSE_BIND:
                uri = URI_GLUCOSE_BIND;
                break;
            case CODE_USER_DETAIL:
                uri = URI_USER_DETAIL;
                break;
            case CODE_USER_DETAIL_EDIT:
                uri = URI_USER_DETAIL_EDIT;
                break;
            case CODE_GLUCOSE_BUG_REPORT:
                uri = URI_GLUCOSE_BUG_REPORT;
                break;
            case CODE_GLUCOSE_DATA_UPLOAD:
                uri = URI_GLUCOSE_DATA_UPLOAD;
                break;
            case CODE_GLUCOSE_DATA_REQUEST:
                uri = URI_GLUCOSE_DATA_REQUEST;
                break;
            case CODE_GLUCOSE_DATA_ANALY:
                uri = URI_GLUCOSE_DATA_ANALY;
                break;
            case CODE_APP_UPDATE_CHECK:
                uri = URI_APP_UPDATE_CHECK;
                break;
            case CODE_CONSULTATION_LIST:
                uri = URI_CONSULTATION_LIST;
                break;
            case CODE_CONSULT_SEND:
                uri = URI_CONSULT_SEND;
                break;

            case CODE_MESSAGE_QUERY_ALL:
                uri = URI_MESSAGE_QUERY_ALL;
                break;
            case CODE_MESSAGE_QUERY_INCRE:
                uri = URI_MESSAGE_QUERY_INCRE;
                break;
            case CODE_MESSAGE_TAG_READ:
                uri = URI_MESSAGE_TAG_READ;
                break;

            case CODE_UPLOAD_OCU_DATA:
                uri = URI_UPLOAD_OCU_DATA;
                break;

            case CODE_QUERY_OCU_DATA:
                uri = URI_QUERY_OCU_DATA;
                break;

            case CODE_QUERY_NEW_HEALTH_DATA:
                uri = URI_QUERY_NEW_HEALTH_DATA;
                break;
            case CODE_KNOWLEDGE_LIST:
                uri = URI_KNOWLEDGE_LIST;
                break;
            // CODE_MESSAGE_DEL pairs with URI_CODE_MESSAGE_DEL, the "g##" delete path under
            // /measure.
            case CODE_MESSAGE_DEL:
                uri = URI_CODE_MESSAGE_DEL;
                break;

            case CODE_CREATE_FAMILY:
                uri = URI_CREATE_FAMILY;
                break;
            case CODE_ADD_FAMILY_MEMBER_SEND_VALID:
                uri = URI_ADD_FAMILY_MEMBER_SEND_VALID;
                break;
            case CODE_ADD_FAMILY_MEMBER_VALID:
                uri = URI_ADD_FAMILY_MEMBER_VALID;
                break;

            case CODE_QUIT_FAMILY:
                uri = URI_QUIT_FAMILY;
                break;
            case CODE_DEL_FAMILY_MEMBER:
                uri = URI_DEL_FAMILY_MEMBER;
                break;

            case CODE_ADD_FAMILY_MEMBER_INF:
                uri = URI_ADD_FAMILY_MEMBER_INF;
                break;


            case CODE_FAMILY_EDIT:
                uri = URI_FAMILY_EDIT;
                break;
            case CODE_FAMILY_DETAIL:
                uri = URI_FAMILY_DETAIL;
                break;

            case CODE_CONSULT_LIST_LITE:
                uri = URI_CONSULT_LIST_LITE;
                break;
            // These two codes point at constants holding "", so they behave like codes with no
            // case: no tag is found and the path is empty.
            case CODE_CONSULT_LIST_ALL:
                uri = URI_CONSULT_LIST_ALL;
                break;
            case CODE_DEPARTMENT_LIST:
                uri = URI_DEPARTMENT_LIST;
                break;
            case CODE_DOCTOR_LIST:
                uri = URI_DOCTOR_LIST;
                break;
            case CODE_DOCTOR_ADD:
                uri = URI_DOCTOR_ADD;
                break;
            case CODE_DOCTOR_ASK:
                uri = URI_DOCTOR_ASK;
                break;
            case CODE_DOCTOR_CONSULT_TAG:
                uri = URI_DOCTOR_CONSULT_TAG;
                break;

            case CODE_ARCHIEVE_ADD:
                uri = URI_ARCHIEVE_ADD;
                break;
            case CODE_ARCHIEVE_DETAIL:
                uri = URI_ARCHIEVE_DETAIL;
                break;
            case CODE_ARCHIEVE_LIST:
                uri = URI_ARCHIEVE_LIST;
                break;
            case CODE_ARCHIEVE_DEL:
                uri = URI_ARCHIEVE_DEL;
                break;

            case CODE_DEVICE_AIAOLE_BIND:
                uri = URI_DEVICE_AIAOLE_BIND;
                break;
            case CODE_DEVICE_AIAOLE_LIST:
                uri = URI_DEVICE_AIAOLE_LIST;
                break;
            case CODE_DEVICE_AIAOLE_UNBIND:
                uri = URI_DEVICE_AIAOLE_UNBIND;
                break;
            case CODE_DEVICE_AIAOLE_QUERY_MEASURE:
                uri = URI_DEVICE_AIAOLE_QUERY_MEASURE;
                break;
            case CODE_DEVICE_AIAOLE_MEASURE_BIND:
                uri = URI_DEVICE_AIAOLE_MEASURE_BIND;
                break;

        }
        // The tag is still on the returned value; stripping it is left to takeConfig and
        // takeConfigForVolley.
        return uri;
    }


}
