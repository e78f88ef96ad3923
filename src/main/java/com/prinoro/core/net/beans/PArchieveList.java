/*
 * Holds a page of archive records whose image paths are relative to img_url. copy and join prefix
 * img_url onto each path in place, and join also appends the page to the records already held.
 */
package com.prinoro.core.net.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PArchieveList {
	public int pageIndex;//": 1,
	public int pageCount;//": 1,
	public int dataCount;//": 3,
	public String img_url;
	public List<Archieve> list;

	/**
	 * Takes src's list itself, not a copy, and only list and img_url. Each ImgUrl is changed in
	 * place: img_url "base" and path "/a.jpg" become "base/a.jpg", so the same objects passed in
	 * twice get prefixed twice.
	 */
	public void copy(PArchieveList src){
		this.list = src.list;
		this.img_url = src.img_url;
		if(list != null){
			for(int i = 0 ; i < list.size() ; ++i){
				if(list.get(i).imgList != null){
					for(int j = 0 ; j < list.get(i).imgList.size() ; ++j){
						list.get(i).imgList.get(j).record_img_url = img_url + list.get(i).imgList.get(j).record_img_url;
					}
				}
			}
		}
	}

	public void join(PArchieveList src){
		if(src == null){
			return;
		}
		this.pageIndex = src.pageIndex;
		this.pageCount = src.pageCount;
		this.dataCount = src.dataCount;
		// img_url is set before the loop so the prefix comes from the incoming page.
		this.img_url = src.img_url;
		if(src.list != null) {
			for (int i = 0; i < src.list.size(); ++i) {
				if (src.list.get(i).imgList != null) {
					for (int j = 0; j < src.list.get(i).imgList.size(); ++j) {
						src.list.get(i).imgList.get(j).record_img_url = img_url + src.list.get(i).imgList.get(j).record_img_url;
					}
				}
			}

			if (this.list == null) {
				this.list = new ArrayList<Archieve>();
			}
			this.list.addAll(src.list);
		}
	}

	public static class Archieve implements Serializable {
		public String name;//": "化验单",
		public String organization;//": "重弯手脚肺功能科",
		public String conclusion;//": "哇咔咔",
		public String subject;//": "cehsi",
		public String healthtime;//": "2017-05-16",
		public List<ImgUrl> imgList;
		public String health_record_id;//": "24",
		public String hostUrl;

	}

	public static class ImgUrl implements Serializable{
		public String record_img_url;
		public ImgUrl(String record_img_url){
			this.record_img_url = record_img_url;
		}
	}


}
