package com.prinoro.smart.bussiness.message.beans;

/**
 * Messages are ordered by user_word_id only, newest (largest id) first, as the server lists them.
 * Equal ids end up next to each other after sorting.
 */
public class MessageBean implements Comparable<MessageBean> {

	public long user_word_id;
	public String title;
	public String uw_content;
	public String uw_state;
	public String uw_addtime;
	public String uw_type;
	public String uw_ex;//其它数据

	public MessageJPushNotifyBean.Extra receiveMsg;// 自定义数据类型

	@Override
	public int compareTo(MessageBean another) {
		// Compares rather than subtracts, because the difference of two longs does not fit in an
		// int.
		if (user_word_id == another.user_word_id) {
			return 0;
		}
		return user_word_id > another.user_word_id ? -1 : 1;
	}

	@Override
	public String toString() {
		return "MessageBean{" +
				"user_word_id=" + user_word_id +
				", title='" + title + '\'' +
				", uw_content='" + uw_content + '\'' +
				", uw_state='" + uw_state + '\'' +
				", uw_addtime='" + uw_addtime + '\'' +
				", uw_type='" + uw_type + '\'' +
				", uw_ex='" + uw_ex + '\'' +
				'}';
	}
}
