/*
 * Holds a page of doctor entries with paging counts and an image base. copy takes src's paging
 * fields, img_url and the list itself, so both then share one list. Doctor is Serializable, with a
 * fixed serialVersionUID and empty-string defaults for every field.
 */
package com.prinoro.core.net.beans;

import java.io.Serializable;
import java.util.List;

public class PDoctorList {
	public int pageIndex;//": 1,
	public int pageCount;//": 1,
	public int dataCount;//": 2,
	public String img_url;//": "",
	public List<Doctor> list;

	public void copy(PDoctorList src){
		this.pageIndex = src.pageIndex;
		this.pageCount = src.pageCount;
		this.dataCount = src.dataCount;
		this.img_url = src.img_url;
		this.list = src.list;
	}

	public static  class Doctor implements Serializable{

		private static final long serialVersionUID = -7060210544600464481L;
		public String doctor_id = "";//": 1,
		public String name = "";//": "范德萨",
		public String img = "";//": "",
		public String hid = "";


		public String be_good_at= "";//": "打枪",
		public String describe = "";//": "加棉",
		public String specialty_name = "";//": "骨科",
		public String technical_title = "";//": "好医生",
		public String hospital = "";//": "梵蒂冈",
		public String hospital_level = "";//": "三甲",

		public String fullImage = "";

	}
}
