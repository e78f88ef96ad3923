/*
 * Splits a URL at '?' into its page part and its query part, and turns the query into a
 * key-to-value map. The whole URL is trimmed and lowercased first, so the page names, keys and
 * values it returns are all lowercase.
 */
package com.prinoro.common.utils;

import java.util.HashMap;
import java.util.Map;

public class CRequest {

	/*"本方法为获取当前页面的page名称 
	*"页面参数QueryString生成QString数组 "
	*""返回QueryString的字符对应的值"*/
	
	public static  String  UrlPage(String strURL)  {
	    String  strPage=strURL.trim().toLowerCase();
	    // Returns null when there is no query: "a.jsp" and "a.jsp?" both split to one element,
	    // because split drops trailing empty strings.
	    String[] s = strPage.split("[?]");
	    if(strPage.length()>0  && s.length>1 && s[0]!=null)
	        return  s[0];
	    else
	        return  null;
	}

	private static String  TruncateUrlPage(String strURL) {
	    String  strAllParam=strURL.trim().toLowerCase();
	    String[] s = strAllParam.split("[?]");
	    if(strAllParam.length()>1 && s.length>1 && s[1]!=null)
	        return  s[1];
	    else
	        return  null;
	}

	public static Map<String, String> URLRequest(String URL)  {
	    Map<String, String>  mapRequest = new HashMap<String,String>();
	    
	    String  strAllParam=null;
	    String[]  strParams=null;
	    String[]  strSplit=null;

	    strAllParam=TruncateUrlPage(URL);
	    if(strAllParam == null)
	    	return mapRequest;
	    //每个参数按照&符号分隔
	    strParams = strAllParam.split("[&]");

	    for(String strParam : strParams) {
	        //每个参数按照=符号分隔
	        strSplit=strParam.split("[=]");

	        //导入Map。
	        if(strSplit.length>1) {
	            // Extra '=' signs are dropped, so "x=1=2" stores x as "1". A repeated key keeps
	            // its last value.
	            mapRequest.put(strSplit[0], strSplit[1]);
	        }
	        else {
	            if(!strSplit[0].isEmpty())
	                //只有参数没有值，值记为空串
	        		mapRequest.put(strSplit[0],"");
	        }
	    }
	    return  mapRequest;
	}




}
