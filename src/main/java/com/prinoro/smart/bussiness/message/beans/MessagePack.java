/*
 * One server page of messages, with counts, page index and items.
 */
package com.prinoro.smart.bussiness.message.beans;

import java.util.List;

public class MessagePack {
	public long dataCount;
	public long pageCount;
	public long pageIndex;
	public List<MessageBean> list;

}
