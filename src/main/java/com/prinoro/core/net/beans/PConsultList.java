package com.prinoro.core.net.beans;

import java.util.List;

/**
 * Holds only the message list from the data object; user_consult_id is not mapped.
 */
public class PConsultList {
	/**
	 * "data": {
	 "user_consult_id": "1",
	 "list": [
	 {
	 "addtime": "2017-06-05 21:48:45",
	 "content": "新的消息1",
	 "user": ""
	 }
	 ]
	 }
	 */

	public List<PConsulInf> list;

}
