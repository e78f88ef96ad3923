/*
 * Holds a push notification's title, alert, message and extra payload. The extra arrives as JSON
 * text. setExtra keeps that raw text and parses it into an Extra, which stores its data object as
 * JSON text and, for type "5", also decodes it into an AiBpMeasureNotifyBean.
 */
package com.prinoro.smart.bussiness.message.beans;

import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageJPushNotifyBean implements Serializable {
	/**
	 * title": "日常计划提醒",
	 * "alert": "提醒您进行今日的监测：上臂血压测量",
	 * "extra": "{\"type\":\"3\",\"time\":\"2016-08-25 11:55:03\",\"data\":{\"type\":0,\"day\":[0],\"clinical_test_name\":\"上臂血压测量\",\"time\":[\"11:25:46\"],\"en_id\":400}}"
	 */
	public String title;
	public String alert;
	public String extra;//Extra
	public String message;
	public Extra eExtra;

	/**
	 * Every call replaces eExtra with a fresh parse.
	 */
	public void setExtra(String extra) {
		this.extra = extra;
		eExtra = new Extra();
		eExtra.parse(extra);
	}

	public class Extra implements Serializable {
		public String type;
		public String time;
		public String data;
		public Object objData;

		/**
		 * 其它数据的格式，查看IDataNotify接口
		 * 
		 * @param json
		 */
		public void parse(String json) {

			try {
				// On a JSONException, fields read before the failure keep their values and the
				// rest stay null.
				JSONObject jsonEntity = new JSONObject(json);
				type = jsonEntity.getString("type");
				time = jsonEntity.getString("time");
				JSONObject dataEntity = jsonEntity.getJSONObject("data");
				data = dataEntity.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if ("5".equals(type)) {
				// If parsing failed before data was read, data is null and Gson returns null here.
				objData = new Gson().fromJson(data, AiBpMeasureNotifyBean.class);
			}

		}

	}

}
