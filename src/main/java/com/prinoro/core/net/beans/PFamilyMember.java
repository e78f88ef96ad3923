/*
 * Holds a growable list of member links that starts null. Each add or join creates the list on
 * first use, and clearList and delMember do nothing while it is null.
 */
package com.prinoro.core.net.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PFamilyMember {

	public List<Member> data;

	public void joinPFamilyMember(PFamilyMember src){
		if(this.data == null){
			this.data = new ArrayList<Member>(2);
		}
		this.data.addAll(src.data);
	}

	public void joinPFamilyMember(List<Member> src){
		if(this.data == null){
			this.data = new ArrayList<Member>(2);
		}
		this.data.addAll(src);
	}

	public void clearList(){
		if(this.data != null){
			this.data.clear();
		}
	}

	public void delMember(String users_relatives_id){
		if(this.data == null){
			return;
		}

		for(int i = 0 ; i < data.size() ; ++i){
			// Removes only the first match. Each stored member's users_relatives_id must be
			// non-null, since equals is called on it.
			if(data.get(i).users_relatives_id.equals(users_relatives_id)){
				data.remove(i);
				break;
			}
		}
	}

	public void addMember(Member src){
		if(this.data == null){
			this.data = new ArrayList<Member>(2);
		}

		// The list is created before this check, so a null src still leaves data non-null.
		if(src == null){
			return;
		}

		this.data.add(src);
	}

	public static class Member implements Serializable{
		public String clan_id;//	宗族id
		public String users_relatives_id;//	关系id
		public String u_number;//	成员编号
	}

}
