/*
 * Holds one calendar day of the glucose grid: the three readings, their on-screen positions and
 * touch areas, and a date label.
 */
package com.prinoro.common.customview.gridlineview;

import android.graphics.Rect;

import java.io.Serializable;

//医生对网格血糖图时用到的数据类型
public class ReadData implements Serializable, Comparable<ReadData>{

	private static final long serialVersionUID = 2178558340564636989L;
	
	public static final float MINDATA=-1000;				//无效数据要赋值的最小值，如果这值大于0且无效时出现意想不到的效果，所以做了人为定义（大于网格边界值）。
	
	/**
	 * Each reading stays MINDATA until a record fills it, and the chart code skips any value equal
	 * to MINDATA.
	 */
	float readBeforeDinner=MINDATA;			//当天空腹血糖
	float readAfterDinner=MINDATA;				//当天餐后两小时血糖
	float readBeforeSleep=MINDATA;				//当天睡前血糖
	int day,month;						//当前日子
	long timeMill;						//当天的时间单位为mill
	int index;							//数据在集合的序号
	float x;							//血糖点在屏幕上的X坐标
	float yBeforeDinner;				//空腹血糖点在屏幕上的Y坐标
	float yAfterDiner;					//餐后血糖点在屏幕上的Y坐标
	float yBeforeSleep;					//睡前血糖点在屏幕上的Y坐标
	Rect rectBeforeDinner;				//空腹血糖点的触碰区域
	Rect rectAfterDinner;				//餐后血糖点的触碰区域
	Rect rectBeforeSleep;				//睡前血糖点的触碰区域
	String textTime;
	
	@Override
	public int compareTo(ReadData another) {
		if(index>another.index)
			return 1;
		else if(index<another.index)
			return -1;
		return 0;
	}
}
