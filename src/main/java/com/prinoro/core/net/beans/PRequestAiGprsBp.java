/*
 * Wraps a list of pressure readings, each with a time, both pressures, heart rate, a result text
 * and user ids, all kept as strings.
 */
package com.prinoro.core.net.beans;

import java.util.List;

public class PRequestAiGprsBp {
	public class AiGprsBp{
	/*"uh_addtime": "2017-08-14 21:17:26",
	 */
		public String uh_addtime;
		public String high_pressure;
		public String low_tension;
		public String heart_rate;
		public String checkResult;
		public String user_health_id;
		public String u_username;
		public String u_uid;
	}

	public List<AiGprsBp> healthData;
}
