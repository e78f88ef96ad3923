/*
 * Holds the details of one family group and its members. checkIn overwrites the group fields from
 * another instance and stamps the group's img_url onto every member. FamilyMemberBean can be
 * refreshed from a PUserInf, or from an RAddMemberInf where only non-empty values take effect.
 */
package com.prinoro.core.net.beans;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class PFamilyDetail implements Serializable {
	public String user_family_id;//": "1",
	public String uf_name;//": "一家",
	public String uf_addtime;//": "2017-05-11 00:00:00",
	public String u_uid;//": "1",
	public String u_username;//": "jack",
	public String u_phone;
	public String uf_img;//": "/20170516/18928.jpeg",
	public String uf_address;//": "广州大道",
	public String img_url;
	public String familyImg;


	public List<FamilyMemberBean> list;

	/**
	 *将新的值设置进来
	 * @param src
	 */
	public void checkIn(PFamilyDetail src){
		// A null source leaves every field unchanged.
		if(src == null){
			return;
		}
		// familyImg is not copied, so it keeps its current value.
		this.user_family_id = src.user_family_id;
		this.uf_name = src.uf_name;
		this.uf_addtime = src.uf_addtime;
		this.u_uid = src.u_uid;
		this.u_username = src.u_username;
		this.u_phone = src.u_phone;
		this.uf_img = src.uf_img;
		this.uf_address = src.uf_address;
		this.img_url = src.img_url;
		// The member list is taken by reference, so the img_url stamping below also changes src's
		// members.
		this.list = src.list;
		if(list == null){
			return;
		}
		// Each member's img_url is overwritten with src.img_url, replacing whatever the member
		// held.
		for(int i = 0 ; i < list.size() ; ++i){
			list.get(i).img_url = src.img_url;
		}
	}

	public static class FamilyMemberBean implements Serializable{
		public String u_uid;//": "1",
		public String u_username;//": "jack",
		public String uf_relation;//": "父子",
		public String uf_type;//": "1"
		public String u_height;//":169,
		public String age;//":22,
		public String u_weight;//":170,
		public String u_phone;//":00,
		public String u_fete_day;//":2256,
		public String u_sex;//":1,
		public String constellation;//":十二星座,
		public String u_blood_type;
		public String u_userimg;//":头像,
		public String img_url;//":1,
		public String health_state;//":"好人一个",
		public String addtime;//":"2016-07-01",
		public String blood_glucose;//":"空腹",(155)
		public String blood_oxygen_saturation;//": "血氧饱和度",(95)
		public String low_tension;//": "低压",(35)
		public String high_pressure;//": "高压"(101)
		public boolean isSelect;

		/**
		 * Copies nine profile fields from userInf unconditionally, nulls included, so userInf
		 * itself must not be null. Relation, type and health readings keep their values.
		 */
		public void setFamilyMember(PUserInf userInf){
			this.u_fete_day = userInf.u_fete_day;
			this.u_sex = userInf.u_sex;
			this.u_username = userInf.u_username;
			this.u_phone = userInf.u_phone;
			this.u_blood_type = userInf.u_blood_type;
			this.u_height = userInf.u_height;
			this.u_weight = userInf.u_weight;
			this.u_userimg = userInf.u_userimg;
			this.img_url = userInf.img_url;
		}

		/**
		 * Applies a partial edit: a field changes only when its matching value is non-empty, so an
		 * empty or null weight keeps u_weight. A null argument changes nothing.
		 */
		public void setWithRAddMemberInf(RAddMemberInf addMemberInf){
			if(addMemberInf == null){
				return;
			}

			if(!TextUtils.isEmpty(addMemberInf.weight)){
				this.u_weight = addMemberInf.weight;
			}
			if(!TextUtils.isEmpty(addMemberInf.height)){
				this.u_height = addMemberInf.height;
			}
			if(!TextUtils.isEmpty(addMemberInf.sex)){
				this.u_sex = addMemberInf.sex;
			}
			if(!TextUtils.isEmpty(addMemberInf.blood_type)){
				this.u_blood_type = addMemberInf.blood_type;
			}
			if(!TextUtils.isEmpty(addMemberInf.fete_day)) {
				this.u_fete_day = addMemberInf.fete_day;
			}
			if(!TextUtils.isEmpty(addMemberInf.relation)) {
				this.uf_relation = addMemberInf.relation;
			}
			if(!TextUtils.isEmpty(addMemberInf.username)) {
				this.u_username = addMemberInf.username;
			}
		}
	}
}
