/*
 * Keeps the user's schedules in memory and saves the whole list as Gson JSON in shared
 * preferences. The list is loaded once, when the singleton is first built. numScheduleMedcine and
 * numScheduleTest count type-1 and type-2 schedules. read recomputes them, and addSchedule and
 * saveSchedule adjust them. New ids come from a separate persisted counter. checkScheduleOnTime
 * asks every stored schedule for a notification within a time window.
 */
package com.prinoro.smart.bussiness.schedule;

import android.content.Context;
import android.text.TextUtils;

import com.prinoro.common.SharePreferenceManager;
import com.prinoro.smart.bussiness.message.beans.MessageNotifyBean;
import com.prinoro.smart.bussiness.schedule.beans.ScheduldBean;
import com.prinoro.smart.main.AppContext;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class ScheduleManager {
	static ScheduleManager instance;
	Gson gson = new Gson();
	public int numScheduleMedcine = 0;
	public int numScheduleTest = 0;

	List<ScheduldBean> mScheduleList;

	Context mContext;

	public ScheduleManager() {

	}

	public static ScheduleManager getInstance() {
		if (instance == null) {
			instance = new ScheduleManager();
			// read runs before mContext is set; this works because read gets the context from
			// AppContext, while getNewId relies on mContext.
			instance.read();
			instance.mContext = AppContext.getInstance().getAppContext();
		}
		return instance;
	}

	/**
	 * 每次调用均自动创建一个新Id
	 */
	public ScheduldBean getNewScheduleBean() {
		ScheduldBean sb = new ScheduldBean();
		sb.scheduleDayList = new ArrayList<>();
		// The id is taken and the counter saved even if the bean is never added.
		sb.id = getNewId();
		return sb;
	}

	/**
	 * 添加计划并临时保存
	 * 
	 * @param scheduleDetail
	 */
	public void addSchedule(ScheduldBean scheduleDetail) {
		// Only types 1 and 2 are stored and saved; any other type is dropped without notice.
		if (scheduleDetail.scheduleType == 1) {
			numScheduleMedcine++;
			mScheduleList.add(scheduleDetail);
			save();
		} else if (scheduleDetail.scheduleType == 2) {
			numScheduleTest++;
			mScheduleList.add(scheduleDetail);
			save();
		}

	}

	public void removeSchedule(long id) {
		if (mScheduleList != null) {
			for (int loop = 0; loop < mScheduleList.size(); loop++) {
				if (id == mScheduleList.get(loop).id) {
					// Only the first schedule with this id is removed. The change stays in memory,
					// and the counters are not adjusted here.
					mScheduleList.remove(loop);
					break;
				}
			}
		}
	}

	/**
	 * 调用时间检测所有计划当前时间。
	 * 
	 * @param timeBegin
	 * @param timeEnd
	 */
	public List<MessageNotifyBean> checkScheduleOnTime(long timeBegin, long timeEnd) {
		if (mScheduleList == null) {
			return null;
		}

		List<MessageNotifyBean> listMeg = new ArrayList<MessageNotifyBean>();
		MessageNotifyBean msgNotify;
		for (int loop = 0; loop < mScheduleList.size(); loop++) {
			// Each schedule decides for itself whether it falls due between timeBegin and timeEnd;
			// null means it does not. The result is empty, not null, once read has run.
			msgNotify = mScheduleList.get(loop).checkScheduleOnTime(timeBegin, timeEnd);
			if (msgNotify != null) {
				listMeg.add(msgNotify);
			}
		}
		return listMeg;
	}

	public List<ScheduldBean> getMedcineSchedules() {
		List<ScheduldBean> listSchedule = new ArrayList<ScheduldBean>();

		if (mScheduleList != null) {
			for (int loop = 0; loop < mScheduleList.size(); loop++) {
				if (mScheduleList.get(loop).scheduleType == 1) {
					// The returned list is new, but it holds the stored bean objects, so edits to
					// them change the cached schedules.
					listSchedule.add(mScheduleList.get(loop));
				}
			}
		}
		return listSchedule;
	}

	public List<ScheduldBean> getTestSchedules() {
		List<ScheduldBean> listSchedule = new ArrayList<ScheduldBean>();

		if (mScheduleList != null) {
			for (int loop = 0; loop < mScheduleList.size(); loop++) {
				if (mScheduleList.get(loop).scheduleType == 2) {
					listSchedule.add(mScheduleList.get(loop));
				}
			}
		}
		return listSchedule;
	}

	public ScheduldBean getSchedule(long id) {
		if (mScheduleList != null) {
			for (int loop = 0; loop < mScheduleList.size(); loop++) {
				if (mScheduleList.get(loop).id == id) {
					return mScheduleList.get(loop);
				}
			}
		}
		return null;
	}

	/**
	 * 
	 * @param id
	 *            大于0时替换该ID的计划并保存，否则不做处理
	 * @param scheduleDetail
	 * @return 始终为null
	 */
	public ScheduldBean saveSchedule(long id, ScheduldBean scheduleDetail) {
		if (id <= 0) {
			if (id == 0) {

			} else {

			}
			return null;
		}

		if (scheduleDetail == null) {
			return null;
		}

		// If no schedule has this id, nothing is removed and scheduleDetail is simply appended.
		// The id inside scheduleDetail is not compared with the id argument.
		for (int loop = 0; loop < mScheduleList.size(); loop++) {
			if (mScheduleList.get(loop).id == id) {
				ScheduldBean oldSchedule = mScheduleList.remove(loop);
				// Unlike read, any type other than 1 counts as a test here. Example: replacing a
				// type-1 schedule with a type-2 one lowers the medicine count by one and raises
				// the test count by one.
				if (oldSchedule.scheduleType == 1) {
					numScheduleMedcine--;
				} else {
					numScheduleTest--;
				}
				break;
			}
		}

		if (scheduleDetail.scheduleType == 1) {
			numScheduleMedcine++;
		} else {
			numScheduleTest++;
		}
		mScheduleList.add(scheduleDetail);
		save();
		return null;
	}

	/**
	 * 保存所有数据到持久化文件
	 */
	private void save() {
		// The full list is written on every save, replacing the previously stored JSON.
		String mJson = gson.toJson(mScheduleList);
		SharePreferenceManager.getInstance().saveSchedule(AppContext.getInstance().getAppContext(), mJson);
	}

	/**
	 * 从持久化文件还原原先所有数据列表
	 */
	private void read() {
		String mJson = SharePreferenceManager.getInstance().getSchedule(AppContext.getInstance().getAppContext());
		if (!TextUtils.isEmpty(mJson)) {
			mScheduleList = gson.fromJson(mJson, new TypeToken<List<ScheduldBean>>() {
			}.getType());
		}
		numScheduleMedcine = 0;
		numScheduleTest = 0;
		// Missing or empty stored JSON leaves an empty list, so later calls can use mScheduleList
		// without a null check.
		if (mScheduleList == null) {
			mScheduleList = new ArrayList<ScheduldBean>();
		} else {
			for (int i = 0; i < mScheduleList.size(); i++) {
				ScheduldBean scBean = mScheduleList.get(i);
				if (scBean.scheduleType == 1) {
					numScheduleMedcine++;
				} else if (scBean.scheduleType == 2) {
					numScheduleTest++;
				}
			}
		}
	}

	/**获取一个自增长的ID。每次调用,均返回不同的ID*/
	private long getNewId() {
		long curId = SharePreferenceManager.getInstance().getNewScheduleId(mContext);
		// Example: a stored value of 7 makes this call return 8 and store 8 for the next call.
		curId++;
		SharePreferenceManager.getInstance().saveNewScheduleId(mContext, curId);
		
		return curId;
	}
}
