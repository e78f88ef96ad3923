/*
 * Bridges Gson and the org.json types: objects are serialized by Gson and, where an org.json
 * result is wanted, reparsed from that JSON text. The accessors read keys or array slots and
 * return null or a caller default instead of throwing. The String overloads first parse text with
 * getJSONObject and then reuse the JSONObject versions.
 */
package com.prinoro.common.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    public static <T> T parseJson(String json, Type type) {
        T obj = null;
        // Malformed JSON makes Gson throw an unchecked exception, which is not caught here. T is
        // inferred from the call site and is not checked against type.
        obj = new Gson().fromJson(json, type);
        return obj;
    }

    public static String toJson(Object o) {
    	Gson gson = new Gson();
        return gson.toJson(o);
    }
    
    public static JSONObject toJsonObject(Object o) {
    	Gson gson = new Gson();
    	try {
			// Returns null when o does not serialize to a JSON object, for example when o is a
			// list or null.
			return new JSONObject(gson.toJson(o));
		} catch (JSONException e) {
			e.printStackTrace();
			LogUtils.e(e.toString());
		}
    	return null;
    }

    public static JSONArray toJsonArray(Object o , Type type) {
    	Gson gson = new Gson();
    	try {
			return new JSONArray(gson.toJson(o, type));
		} catch (JSONException e) {
			e.printStackTrace();
			LogUtils.e(e.toString());
		}
    	return null;
    }

    public static Object getValue(JSONObject json,String key,Object defaultValue){
    	// A null object gives null rather than defaultValue. defaultValue covers a missing key or
    	// a failing get.
    	if(json == null){
    		return null;
    	}
    	if(json.has(key)){
    		try {
    		return json.get(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    	return defaultValue;
    }
        
    public static String getStringBy(JSONArray json , int index , String defaultValue){
    	// A null array or an out-of-range index gives null. defaultValue applies only when the
    	// slot cannot be read as a string.
    	if(json == null || index >= json.length() || index < 0){
    		return null;
    	}
    	try {
			return json.getString(index);
		} catch (JSONException e) {
		}
    	return defaultValue;
    }
    
    public static JSONObject getJSONObjectBy(JSONArray json , int index , JSONObject defaultValue){
    	if(json == null || index >= json.length() || index < 0){
    		return null;
    	}
    	try {
			return json.getJSONObject(index);
		} catch (JSONException e) {
		}
    	return defaultValue;
    }
    
    public static String getString(JSONObject json,String key){
    	Object value = getValue(json, key, null);
    	if(value instanceof String){
    		return (String)value;
    	}
    	return null;//if value isn't a string return null
    }
    
    /**
     * A missing key, or a value org.json cannot turn into an int, both end in defaultValue.
     */
    public static int getInt(JSONObject json,String key,int defaultValue){
    	if(json == null){
    		return defaultValue;
    	}
    	try {
			return json.getInt(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	return defaultValue;
    }
    
    public static JSONObject getJSONObject(String json){
    	if(json == null){
    		return null;
    	}
    	try {
			return new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
			LogUtils.e("JsonUtils","parse json obj error ！");
		}
    	return null;
    }
    
    public static JSONArray getJSONArray(String json){
    	if(json == null){
    		return null;
    	}
    	try {
    		return new JSONArray(json);
		} catch (JSONException e) {
			e.printStackTrace();
			LogUtils.e("JsonUtils","parse json array error ！");
		}
    	return null;
    }
    
    /**
     * Unparseable text becomes a null object here, which getString turns into null.
     */
    public static String getString(String json,String key){
    	return getString(getJSONObject(json), key);
    }
    
    public static int getInt(String json,String key,int defaultValue){
    	return getInt(getJSONObject(json), key,defaultValue);
    }
}
