package com.prinoro.core.net.beans;

/**
 * "pageIndex": 1,
 "pageCount": 1,
 "dataCount": 1,
 "list": [
 {
 "u_username": "迈克",
 "u_number": "20170511470996",
 "u_userimg": "",
 "u_sex": "1",
 "u_fete_day": "2017-05-11",
 "u_address_province": "石坊镇",
 "u_city": "南宫市",
 "u_weight": "120",
 "u_height": "165",
 "u_first_diagnosetime": "2017-05-16",
 "u_blood_type": "A型",
 "u_first_diagnose": "秃赖",
 "u_allergy_medicine": "nothing",
 "u_past_treatment": "nothing",
 }
 ]
 */
public class PUserInf {
	/**
	 * These fields feed FamilyMemberBean.setFamilyMember. Height, weight and sex are held as text.
	 */
	public String u_username;//": "迈克",
	public String u_number;//": "20170511470996",
	public String u_phone;
	public String u_userimg;//": "",
	public String u_sex;//": "1",
	public String u_fete_day;//": "2017-05-11",
	public String u_city;//": "南宫市",
	public String u_weight;//": "120",
	public String u_height;//": "165",
	public String u_first_diagnosetime;//": "2017-05-16",
	public String u_blood_type;//": "A型",


	/**
	 * img_url and headImgFull do not appear in the sample response.
	 */
	public String img_url;

	public String headImgFull;


	/**
	 * Omits u_userimg, u_weight, u_blood_type, img_url and headImgFull, but includes u_phone.
	 */
	@Override
	public String toString() {
		return "PUserInf [u_username=" + u_username + ", u_number=" + u_number + ", u_phone=" + u_phone + ", u_sex="
				+ u_sex + ", u_fete_day=" + u_fete_day + ", u_city=" + u_city + ", u_height=" + u_height
				+ ", u_first_diagnosetime=" + u_first_diagnosetime + "]";
	}
	

}
