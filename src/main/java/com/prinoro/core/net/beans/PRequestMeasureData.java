/*
 * Holds paging counts with a list of raw strings. MesasureData turns one JSON string into a typed
 * object chosen by uh_type.
 */
package com.prinoro.core.net.beans;

import android.text.TextUtils;

import com.prinoro.smart.bussiness.gtdata.beans.OcuBpData;
import com.prinoro.smart.bussiness.gtdata.beans.OcuWcData;
import com.google.gson.Gson;

import java.util.List;

public class PRequestMeasureData {
	public int pageIndex;//": 1,
	public int pageCount;//": 1,
	public int dataCount;//": 2,
	public List<String> list;

	public class MesasureData{
		public String uh_addtime;//自定义返回
		public String uh_type;//自定义返回
		public String jsoMeasureData;
		public Object objData;

		public void parseData(){
			// Empty or null JSON leaves objData as it was; otherwise uh_type is dereferenced and
			// must be set. Types "1", "3" and "4" parse to OcuWcData and "2" to OcuBpData; any
			// other type leaves objData unchanged.
			if(TextUtils.isEmpty(jsoMeasureData)){
				return;
			}
			if(uh_type.equals("1")){//血氧
				objData = new OcuWcData();
				objData = new Gson().fromJson(jsoMeasureData, OcuWcData.class);
			}else if(uh_type.equals("2")){//血压
				objData = new OcuBpData();
				objData = new Gson().fromJson(jsoMeasureData, OcuBpData.class);
			}else if(uh_type.equals("3")){//血灌注
				objData = new OcuWcData();
				objData = new Gson().fromJson(jsoMeasureData, OcuWcData.class);
			}else if(uh_type.equals("4")){//心率
				objData = new OcuWcData();
				objData = new Gson().fromJson(jsoMeasureData, OcuWcData.class);
			}
		}
	}
}
