/*
 * Wraps the cloud calls that upload and query measurement records. Each public method builds a
 * request body (a request bean or a JSONObject), passes it to CloudAPI.request with a numeric
 * request id and a fresh instance of the expected result type, and adapts the OnResultCallback
 * into the caller's OnCallback. On success the caller gets code 1000 and an empty message; on
 * failure it gets the error code and the exception's message, with null data. The four typed
 * uploads share id 71 and all paged queries share id 72; the server tells them apart only by the
 * "type" field in the JSON body. No fields are kept beyond the one shared instance, so the methods
 * can be called in any order.
 */
package com.prinoro.smart.bussiness.gtdata;

import android.text.TextUtils;

import com.prinoro.common.OnCallback;
import com.prinoro.common.utils.DateUtils;
import com.prinoro.core.net.beans.PGAnalysis;
import com.prinoro.core.net.beans.PRequestGData;
import com.prinoro.core.net.beans.PRequestOcuBp;
import com.prinoro.core.net.beans.PRequestOcuEcg;
import com.prinoro.core.net.beans.PRequestOcuHr;
import com.prinoro.core.net.beans.PRequestOcuWc;
import com.prinoro.core.net.beans.RRequestGData;
import com.prinoro.core.net.beans.RUploadGData;
import com.prinoro.core.net.frame.CloudAPI;
import com.prinoro.core.net.frame.OnResultCallback;
import com.prinoro.smart.bussiness.ysdevice.command.YsResult;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class GTDataManager {

	/**
	 * Returns the single instance held by the nested holder class; the JVM creates it once, when
	 * the holder is first initialised, which is the first call here or the first direct read of
	 * INSTANCE.
	 */
	public static GTDataManager getInstance(){
		return GTDataManagerContainer.INSTANCE;
	}

	/**
	 * Public, so callers can also read INSTANCE directly without going through getInstance.
	 */
	public static class GTDataManagerContainer{
		public static final GTDataManager  INSTANCE = new GTDataManager();
	}

	/**
	 * 上传数据，requsetBean 为空时不上传
	 */
	public void uploadGTdata(final RUploadGData requsetBean,final OnCallback<String> doCallback) {
		// A null body returns before any request is made, and doCallback is not invoked, so the
		// caller receives no result at all.
		if (requsetBean == null) {
			return;
		}
		
		// Request id 51; the String instance only tells CloudAPI the result type. The server's
		// response text is dropped, and success is reported as code 1000 with null data.
		CloudAPI.request(51, requsetBean, new String(), new OnResultCallback<String>() {

			@Override
			public void onSuccess(String res) {
				doCallback.onCallback(1000, "", null);
			}

			@Override
			public void onError(int code, Exception e) {
				// e.getMessage() can be null, so callers should not assume a non-null message on
				// error.
				doCallback.onCallback(code, e.getMessage(), null);
			}
		});
		
		
	}
	/**
	 * 按起止时间请求历史数据
	 */
	public void requestHistoryData(Calendar start , Calendar end, final OnCallback<PRequestGData> doCallback){
		// Both calendars are read directly, so a null start or end throws before any request is
		// sent.
		RRequestGData r = new RRequestGData();
		
		// Each time is converted through its epoch milliseconds and formatted by DateUtils; the
		// start goes to start_time and the end to ort_time.
		r.start_time= DateUtils.getDateWithFormatYYMMDDHHMMSS(start.getTimeInMillis());
		r.ort_time = DateUtils.getDateWithFormatYYMMDDHHMMSS(end.getTimeInMillis());
		
		// Uses the same id 52 as the QueryHistoryBean overload below; only the way the request
		// bean is filled differs.
		CloudAPI.request(52, r, new PRequestGData(), new OnResultCallback<PRequestGData>() {
			@Override
			public void onSuccess(PRequestGData det) {
				doCallback.onCallback(1000, "", det);
			}

			@Override
			public void onError(int code, Exception e) {
                doCallback.onCallback(code, e.getMessage(), null);
			}
		});
	}
	
	/**请求历史数据
	 * @param q 查询条件
	 * @param doCallback
	 */
	public void requestHistoryData(QueryHistoryBean q  ,final OnCallback<PRequestGData> doCallback){
		RRequestGData r = new RRequestGData();
		// All request fields come from q through RRequestGData.loadQueryBean; this method adds
		// nothing of its own.
		r.loadQueryBean(q);
		
		CloudAPI.request(52, r, new PRequestGData(), new OnResultCallback<PRequestGData>() {
			@Override
			public void onSuccess(PRequestGData det) {
				doCallback.onCallback(1000, "", det);
			}

			@Override
			public void onError(int code, Exception e) {
                doCallback.onCallback(code, e.getMessage(), null);
			}
		});
	}
	/**
	 * 请求分析数据，clanId 为空时不带参数
	 * @param clanId
	 * @param doCallback 
	 */
	public void requestAnalysisData(String clanId, final OnCallback<PGAnalysis> doCallback) {
		// When clanId is null or empty, jsonObject stays null and the request is sent with a null
		// body instead of an empty object.
		JSONObject jsonObject = null;
		if(!TextUtils.isEmpty(clanId)) {
			try {
				jsonObject = new JSONObject();
				jsonObject.put("clan_id", clanId);
			} catch (JSONException e1) {

				// If building the body fails, the method returns without calling doCallback, so
				// the caller never hears back.
				return;
			}
		}
		
		// Request id 53; the result arrives as a PGAnalysis.
		CloudAPI.request(53, jsonObject, new PGAnalysis(), new OnResultCallback<PGAnalysis>() {
			@Override
			public void onSuccess(PGAnalysis det) {
				doCallback.onCallback(1000, "", det);
			}
			@Override
			public void onError(int code, Exception e) {
                doCallback.onCallback(code, e.getMessage(), null);
			}
		});
		
	}
	
	/**
	 * 上传 type 1 数据
	 * @param doCallback 
	 *@param memberUid 成员uid值，为空时不上传
	 */
	public void uploadOcuWcData(YsResult bean, String memberUid,String timeToType, final OnCallback<String> doCallback) {
		if (bean == null) {
			return;
		}

		// Joins five YsResult fields with commas in a fixed order. For example, glucose 5.6,
		// pulseRate 72, hemoglobin 140, bloodVelocity 3 and oxygen 98 give "5.6,72,140,3,98". The
		// receiver depends on this order.
		String tempData = bean.glucose+","+bean.pulseRate+","+bean.hemoglobin+","+bean.bloodVelocity+","+bean.oxygen;
		JSONObject json = new JSONObject();
		try {
			json.put("type", "1");
			json.put("value", tempData);
			json.put("time_to_type", timeToType);
			// member_uid is added only for a non-empty uid; otherwise the key is absent from the
			// body.
			if(!TextUtils.isEmpty(memberUid)){
				json.put("member_uid", memberUid);
			}
			
		} catch (JSONException e) {
			// A JSONException is only printed. The request is still sent with whatever fields were
			// added before the failure.
			e.printStackTrace();
		}

		// Id 71 is shared by all four upload methods; the "type" value put above selects which
		// kind of record this is.
		CloudAPI.request(71, json, new String(), new OnResultCallback<String>() {
			@Override
			public void onSuccess(String res) {
				doCallback.onCallback(1000, "", null);
			}

			@Override
			public void onError(int code, Exception e) {
				doCallback.onCallback(code, e.getMessage(), null);
			}
		});
	}

	/**
	 * 上传 type 2 数据
	 * @param doCallback 
	 */
	public void uploadOcuBpData(String ss,String ps,final OnCallback<String> doCallback) {
		// If either part is null, the method returns without a request and without a callback.
		if (ss == null||ps==null) {
			return;
		}
		
		// For example, ss "120" and ps "80" give the value "120,80".
		String tempData = ss+","+ps;
		JSONObject json = new JSONObject();
		try {
			json.put("type", "2");
			json.put("value", tempData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CloudAPI.request(71, json, new String(), new OnResultCallback<String>() {
			@Override
			public void onSuccess(String res) {
				doCallback.onCallback(1000, "", null);
			}

			@Override
			public void onError(int code, Exception e) {
				doCallback.onCallback(code, e.getMessage(), null);
			}
		});
	}

	/**
	 * 上传 type 3 数据
	 */
	public void uploadOcuEcgData(String ecg1,String ecg2,String result,final OnCallback<String> doCallback) {
		// Any null argument ends the call silently, with no callback.
		if (ecg1 == null||ecg2==null||result==null) {
			return;
		}

		// Three parts in a fixed order, for example "a,b,c" for ecg1 a, ecg2 b and result c.
		String tempData = ecg1+","+ecg2+","+result;
		JSONObject json = new JSONObject();
		try {
			json.put("type", "3");
			json.put("value", tempData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CloudAPI.request(71, json, new String(), new OnResultCallback<String>() {
			@Override
			public void onSuccess(String res) {
				doCallback.onCallback(1000, "", null);
			}

			@Override
			public void onError(int code, Exception e) {
				doCallback.onCallback(code, e.getMessage(), null);
			}
		});
	}

	/**
	 * 上传 type 4 数据
	 */
	public void uploadOcuHrData(String result,final OnCallback<String> doCallback) {
		if (result == null) {
			return;
		}

		JSONObject json = new JSONObject();
		try {
			json.put("type", "4");
			// Unlike the other uploads, the value is sent as given, with no joining.
			json.put("value", result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CloudAPI.request(71, json, new String(), new OnResultCallback<String>() {
			@Override
			public void onSuccess(String res) {
				doCallback.onCallback(1000, "", null);
			}

			@Override
			public void onError(int code, Exception e) {
				doCallback.onCallback(code, e.getMessage(), null);
			}
		});
	}
	
	/**
	 * 根据pageIndex查询 type 1 数据
	 * @param pageIndex 页数
	 * @param doCallback 
	 */
	public void queryOcuWc(int pageIndex,String memberUid,final OnCallback<PRequestOcuWc> doCallback) {
		JSONObject json = new JSONObject();
		try {
			// A positive page is put as a JSON number, but a zero or negative page becomes the
			// string "1". For example, pageIndex 3 sends 3 and pageIndex 0 sends "1", so the
			// server receives different JSON types.
			if(pageIndex>0){
				json.put("pageIndex", pageIndex);
			}else{
				json.put("pageIndex", "1");
			}
			// memberUid is put without a check. With org.json, a null value removes the key, so a
			// null uid sends no member_uid field.
			json.put("member_uid", memberUid);
			json.put("type", "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Id 72 serves every paged query; the "type" field decides which list comes back, parsed
		// here as PRequestOcuWc.
		CloudAPI.request(72, json, new PRequestOcuWc(), new OnResultCallback<PRequestOcuWc>() {
			@Override
			public void onSuccess(PRequestOcuWc det) {
				doCallback.onCallback(1000, "", det);
			}

			@Override
			public void onError(int code, Exception e) {
				doCallback.onCallback(code, e.getMessage(), null);
			}
		});
	}
	
	/**
	 * 根据pageIndex查询 type 2 数据
	 * @param pageIndex 页数
	 * @param doCallback 
	 */
	public void queryOcuBp(int pageIndex,String memberUid,final OnCallback<PRequestOcuBp> doCallback) {
		JSONObject json = new JSONObject();
		try {
			if(pageIndex>0){
				json.put("pageIndex", pageIndex);
			}else{
				json.put("pageIndex", "1");
			}
			// Added unconditionally, as in the type 1 query.
			json.put("member_uid", memberUid);
			json.put("type", "2");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CloudAPI.request(72, json, new PRequestOcuBp(), new OnResultCallback<PRequestOcuBp>() {
			@Override
			public void onSuccess(PRequestOcuBp det) {
				doCallback.onCallback(1000, "", det);
			}

			@Override
			public void onError(int code, Exception e) {
				doCallback.onCallback(code, e.getMessage(), null);
			}
		});
	}

	/**
	 * 根据pageIndex查询 type 3 数据
	 * @param pageIndex 页数
	 * @param doCallback 
	 */
	public void queryOcuEcg(int pageIndex,String memberUid,final OnCallback<PRequestOcuEcg> doCallback) {
		JSONObject json = new JSONObject();
		try {
			if(pageIndex>0){
				json.put("pageIndex", pageIndex);
			}else{
				// Here a non-positive page sends an empty string, not "1" as in the type 1 and
				// type 2 queries.
				json.put("pageIndex", "");
			}
			json.put("member_uid", memberUid);	
			json.put("type", "3");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CloudAPI.request(72, json, new PRequestOcuEcg(), new OnResultCallback<PRequestOcuEcg>() {
			@Override
			public void onSuccess(PRequestOcuEcg det) {
				doCallback.onCallback(1000, "", det);
			}
			@Override
			public void onError(int code, Exception e) {
                doCallback.onCallback(code, e.getMessage(), null);
			}
		});
	}

	/**
	 * 根据pageIndex查询 type 4 数据
	 * @param pageIndex 页数
	 * @param doCallback 
	 */
	public void queryOcuHr(int pageIndex,String memberUid,final OnCallback<PRequestOcuHr> doCallback) {
		JSONObject json = new JSONObject();
		try {
			if(pageIndex>0){
				json.put("pageIndex", pageIndex);
			}else{
				// Same empty-string fallback as the type 3 query.
				json.put("pageIndex", "");
			}
			json.put("member_uid", memberUid);
			json.put("type", "4");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CloudAPI.request(72, json, new PRequestOcuHr(), new OnResultCallback<PRequestOcuHr>() {
			@Override
			public void onSuccess(PRequestOcuHr det) {
				doCallback.onCallback(1000, "", det);
			}

			@Override
			public void onError(int code, Exception e) {
                doCallback.onCallback(code, e.getMessage(), null);
			}
		});
	}
	
	
	/**
	 * 根据pageIndex查询 type 1 数据(不带 member_uid)
	 * @param pageIndex 页数
	 * @param doCallback 
	 */
	public void queryOcuWc(int pageIndex,final OnCallback<PRequestOcuWc> doCallback) {
		// The same body as the member overload, minus the member_uid field.
		JSONObject json = new JSONObject();
		try {
			if(pageIndex>0){
				json.put("pageIndex", pageIndex);
			}else{
				json.put("pageIndex", "1");
			}
			json.put("type", "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CloudAPI.request(72, json, new PRequestOcuWc(), new OnResultCallback<PRequestOcuWc>() {
			@Override
			public void onSuccess(PRequestOcuWc det) {
				doCallback.onCallback(1000, "", det);
			}

			@Override
			public void onError(int code, Exception e) {
				doCallback.onCallback(code, e.getMessage(), null);
			}
		});
	}
	
	/**
	 * 根据pageIndex查询 type 1 数据，clanId 不参与请求
	 * @param pageIndex 页数
	 * @param doCallback 
	 */
	public void queryOcuWc(int pageIndex,String[] clanId,final OnCallback<PRequestOcuWc> doCallback) {
		// The clanId array is never read, so this builds exactly the same request as the
		// two-argument overload.
		JSONObject json = new JSONObject();
		try {
			if(pageIndex>0){
				json.put("pageIndex", pageIndex);
			}else{
				json.put("pageIndex", "1");
			}
			json.put("type", "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CloudAPI.request(72, json, new PRequestOcuWc(), new OnResultCallback<PRequestOcuWc>() {
			@Override
			public void onSuccess(PRequestOcuWc det) {
				doCallback.onCallback(1000, "", det);
			}
			@Override
			public void onError(int code, Exception e) {
				doCallback.onCallback(code, e.getMessage(), null);
			}
		});
	}
	
	/**
	 * 根据pageIndex查询 type 5 数据
	 * @param pageIndex 页数
	 * @param doCallback 
	 */
	public void queryOcuBp(int pageIndex,final OnCallback<PRequestOcuBp> doCallback) {
		JSONObject json = new JSONObject();
		try {
			if(pageIndex>0){
				json.put("pageIndex", pageIndex);
			}else{
				json.put("pageIndex", "1");
			}
			// Sends type "5" yet parses the result as PRequestOcuBp, the same class the type 2
			// query uses.
			json.put("type", "5");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CloudAPI.request(72, json, new PRequestOcuBp(), new OnResultCallback<PRequestOcuBp>() {
			@Override
			public void onSuccess(PRequestOcuBp det) {
				doCallback.onCallback(1000, "", det);
			}

			@Override
			public void onError(int code, Exception e) {
				doCallback.onCallback(code, e.getMessage(), null);
			}
		});
	}
	
	/**
	 * 根据pageIndex查询 type 5 数据，clanId 不参与请求
	 * @param pageIndex 页数
	 * @param doCallback 
	 */
	public void queryOcuBp(int pageIndex,String[] clanId,final OnCallback<PRequestOcuBp> doCallback) {
		// clanId is not read; the request is identical to the two-argument type 5 query.
		JSONObject json = new JSONObject();
		try {
			if(pageIndex>0){
				json.put("pageIndex", pageIndex);
			}else{
				json.put("pageIndex", "1");
			}
			json.put("type", "5");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CloudAPI.request(72, json, new PRequestOcuBp(), new OnResultCallback<PRequestOcuBp>() {
			@Override
			public void onSuccess(PRequestOcuBp det) {
				doCallback.onCallback(1000, "", det);
			}

			@Override
			public void onError(int code, Exception e) {
				doCallback.onCallback(code, e.getMessage(), null);
			}
		});
	}

	/**
	 * 根据pageIndex查询 type 3 数据(不带 member_uid)
	 * @param pageIndex 页数
	 * @param doCallback 
	 */
	public void queryOcuEcg(int pageIndex,final OnCallback<PRequestOcuEcg> doCallback) {
		JSONObject json = new JSONObject();
		try {
			if(pageIndex>0){
				json.put("pageIndex", pageIndex);
			}else{
				// A non-positive page becomes an empty string, matching the member-filtered type 3
				// query.
				json.put("pageIndex", "");
			}
			json.put("type", "3");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CloudAPI.request(72, json, new PRequestOcuEcg(), new OnResultCallback<PRequestOcuEcg>() {
			@Override
			public void onSuccess(PRequestOcuEcg det) {
				doCallback.onCallback(1000, "", det);
			}
			@Override
			public void onError(int code, Exception e) {
                doCallback.onCallback(code, e.getMessage(), null);
			}
		});
	}

	/**
	 * 根据pageIndex查询 type 4 数据(不带 member_uid)
	 * @param pageIndex 页数
	 * @param doCallback 
	 */
	public void queryOcuHr(int pageIndex,final OnCallback<PRequestOcuHr> doCallback) {
		JSONObject json = new JSONObject();
		try {
			if(pageIndex>0){
				json.put("pageIndex", pageIndex);
			}else{
				// Same empty-string fallback as the other type 4 query.
				json.put("pageIndex", "");
			}
			json.put("type", "4");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CloudAPI.request(72, json, new PRequestOcuHr(), new OnResultCallback<PRequestOcuHr>() {
			@Override
			public void onSuccess(PRequestOcuHr det) {
				doCallback.onCallback(1000, "", det);
			}
			@Override
			public void onError(int code, Exception e) {
                doCallback.onCallback(code, e.getMessage(), null);
			}
		});
	}
	/**
	 * Carries a time range, user and paging values into RRequestGData.loadQueryBean. total and
	 * curSize start at 0, and page and pageTotal default to 0. toString leaves out pageTotal.
	 */
	public static  class QueryHistoryBean {
		public Calendar startTime ;
		public Calendar endTime;
		public String userId  ;
		public int page ;
		public int total          =0;
		public int pageTotal      ;
		public int  curSize =0 ;
		@Override
		public String toString() {
			return "QueryHistoryBean [startTime=" + startTime + ", endTime="
					+ endTime + ", userId=" + userId + ", page=" + page
					+ ", total=" + total + ", curSize=" + curSize + "]";
		}

	}
}
