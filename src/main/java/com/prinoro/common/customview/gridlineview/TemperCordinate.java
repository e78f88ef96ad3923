/*
 * Builds the geometry for a 30-day blood glucose grid chart from a list of BsRecord readings. A
 * constructor first buckets the readings into thirty ReadData day slots, then initWorld picks a
 * vertical scale and base from the spread of valid readings. It places each point in pixels within
 * an area height tall and 3.1 times as wide, and fills the gridline positions. The results sit in
 * public fields for a drawing view to read; isValid turns true only after both steps have run.
 */
package com.prinoro.common.customview.gridlineview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.TypedValue;

import com.prinoro.common.utils.DateUtils;
import com.prinoro.common.utils.ScreenUtils;
import com.prinoro.core.net.beans.BsRecord;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

// 血糖的曲线的一些操作 
public class TemperCordinate {
	/**有效存在的数据**/
	public  List<ReadData> readDataList;			//血糖值的数据
	/**接受的原始数据**/
	int[] mTemperAry;			//温度数据的原始数据
	
	/**资源变量**/
	Context mContext;				//父类的上下文
	int screenWdith;				//全屏的宽度，在特殊情况下采用
	public float height;						//网格中原点与上方 的距离
	public float wdith;
	public int startTime = 0; // 开始时间
	public int endTime = 30; // 结束时间
	public static final int TARGET_LINE_DOWN = 1;
	public static final int TARGET_LINE_MIDDLE = 2;
	public static final int TARGET_LINE_UP = 3;
	public boolean isEmpter = false;

	/**网格常量**/
	public final float MINDATA=-1000;				//无效数据要赋值的最小值，如果这值大于0且无效时出现意想不到的效果，所以做了人为定义（大于网格边界值）。
	/**
	 * Spread thresholds for readScale: a max minus min below 4 gives 0.5, below 7 gives 1, below
	 * 13 gives 2, below 25 gives 5, below 50 gives 10, otherwise 20.
	 */
	private  final int SEGMENG_SPLITE_LINE_VALUE_XXS = 4; // 血糖值的分割线，当有效血糖之差小于这个数据会采用0.5的缩放比
	private  final int SEGMENG_SPLITE_LINE_VALUE_XS = 7;
	private  final int SEGMENG_SPLITE_LINE_VALUE_S = 13;
	private  final int SEGMENG_SPLITE_LINE_VALUE_M = 25;
	private  final int SEGMENG_SPLITE_LINE_VALUE_L = 50;
	public float readScale = 5; // 血糖值的收缩比， 通过血糖值的区间跨度来确定，初始为原图
	private  final float READ_SCALE_XXS = 0.5f; // 血糖值的缩放比
	private  final int READ_SCALE_XS = 1;
	private  final int READ_SCALE_S = 2;
	private  final int READ_SCALE_M = 5;
	private  final int READ_SCALE_L = 10;
	private  final int READ_SCALE_XL = 20;
	private int unvalueMin = -30; 
	private int unvalueMax = 150; 
	public final int xSegment = 30; 							//横坐标上需要分割的段数
	public final int ySegment = 10;								//纵坐标上需要分割的段数
	public final int xOffsetIcon = -40;								//图标的显示位置与血糖的偏移
	public final int yOffsetIcon = -60;								//图标的显示位置与血糖的偏移
	public int xOffsetIconDp;
	public  int yOffsetIconDp;
	private final int rRect=30;									//血糖点的矩形区域感应半径
	public final int TextSizeDp=12;								//网格数字的字体大小
	public int textSizePx;										//网格数字的字体大小（从dp转换过来的）
	float xOPoint;										//原点O的坐标
	float yOPoint;										//原点O的坐标
	float yBase;								//网格线Y坐标最下面一横的Y值
	float yScop;								//网格线在Y坐标上的范围
	public float[] yPointYAxis = new float[ySegment+1]; 		//Y轴的坐标位置共需要ySegment+1个
	public float[] xPointXAxis = new float[xSegment];			//X轴的坐标位置共需要xSegment个
	public float targetBsHeight;
	public float targetBsLow;
	public float yPointTargetHeight;
	public float yPointTargetLow;
	public int targetLineTypeHeight = TARGET_LINE_MIDDLE;
	public int targetLineTypeLow = TARGET_LINE_MIDDLE;
	public Rect[] rectAry;														//温度数据点的触碰区域
	private boolean isValid = false;


	public boolean isValid(){
		return isValid ;
	}	
	
	/**
	 * 以试管数据或者网络数据初始时
	 */
	public TemperCordinate(int screenH, List<BsRecord> readList, float targetHeight, float targetLow){
		// A null or empty list is replaced by an empty one, so the grid is still built with thirty
		// blank days.
		if(readList == null || readList.size() <= 0) {
			readList = new ArrayList<BsRecord>();
			isEmpter = true;
		}
		height = screenH;
		wdith = 3.1f * height;
		targetBsHeight = targetHeight;
		targetBsLow = targetLow;
		// Must run before initWorld, which reads readDataList.
		inputReadDataDsc(readList);
		initWorld();
		isValid = true;
	}
	// 空的数据进入
	public TemperCordinate(int screenH) {
		height = screenH;
		wdith = 3.1f * height;
		isEmpter = true;
		inputReadDataDsc(new ArrayList<BsRecord>());
		initWorld();
		isValid = true;
	}

	private void inputReadDataDsc(List<BsRecord> readList){
		// After sorting, element 0 anchors day slot 0; without records the current time is used.
		Collections.sort(readList);
		long nowTime;
		if(readList != null && readList.isEmpty() == false){
			nowTime = DateUtils.getTimeFromeFormatDate(readList.get(0).uploadTime);
		}else {
			nowTime = System.currentTimeMillis();
		}
		readDataList = new ArrayList<ReadData>();
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(nowTime);
		// 显示最近30天，从最新一天往前排
		for(int i = 0;i < 30;i++){
			ReadData read = new ReadData();
			read.textTime = DateUtils.getDateWithFormatMMDD(calendar.getTimeInMillis());
			readDataList.add(read);
			calendar.add(Calendar.DAY_OF_YEAR, -1);
		}

		for(int i = 0;readList != null && i < readList.size();i++){
			BsRecord read = readList.get(i);
			long time = DateUtils.getTimeFromeFormatDate(read.uploadTime);
			// Records more than 29 days before the anchor, or dated after it, are dropped. Types
			// 1, 2 and 3 fill the three reading fields; a later record of the same type and day
			// overwrites an earlier one.
			int found = betweenDay(nowTime,time);
			if(found >= 0 && found < 30){
				if(read.type == 1){
					readDataList.get(found).readBeforeDinner = read.val;
				}else if(read.type == 2){
					readDataList.get(found).readAfterDinner = read.val;
				}else if(read.type == 3){
					readDataList.get(found).readBeforeSleep = read.val;
				}
			}
		}
	}

	private int betweenDay(long nowDate,long beforeDate){
		
		// Day boundaries fall at local midnight, as the labels use local dates.
		return DateUtils.betweenDay(nowDate, beforeDate);
	}
	
	/**
	 * The scale step must come first, because point and target positions use yBase, yScop and
	 * readScale.
	 */
	private void initWorld(){
		calculateYBaseScop();							//网格的属性（包括大小等）,这步是初始操作必须的。
		calculateOPoint();								//计算原点O的坐标
		calculatePointCordinateRect();					//计算网格曲线上点的坐标(两个值)和触碰区域。
		calculateAxis();								//计算X轴和Y轴的坐标位置。
	}

	/**
	 * The origin is the bottom-left corner, at x 0 and y height.
	 */
	private void calculateOPoint(){
		xOPoint = wdith * 0;
		yOPoint = height - height * 0;
		textSizePx=this.getRawSize(TypedValue.COMPLEX_UNIT_DIP, TextSizeDp);
		xOffsetIconDp = ScreenUtils.px2dip(xOffsetIcon);
		yOffsetIconDp = ScreenUtils.px2dip(yOffsetIcon);
	}

	/**
	 * The starting min of 200 and max of -100 mean that with no valid readings the spread is -300,
	 * so the scale is 0.5, yBase is 199 and yScop is 5.
	 */
	private void calculateYBaseScop() {
		float min = 200;
		float max = -100;
		for(int i = 0;i < 30 && i < readDataList.size();i++) {
			if(readDataList.get(i).readBeforeDinner < min && readDataList.get(i).readBeforeDinner != MINDATA)
				min = readDataList.get(i).readBeforeDinner;
			if(readDataList.get(i).readAfterDinner < min && readDataList.get(i).readAfterDinner != MINDATA)
				min = readDataList.get(i).readAfterDinner;
			if(readDataList.get(i).readBeforeSleep < min && readDataList.get(i).readBeforeSleep != MINDATA)
				min = readDataList.get(i).readBeforeSleep;
			if(readDataList.get(i).readBeforeDinner > max && readDataList.get(i).readBeforeDinner != MINDATA)
				max = readDataList.get(i).readBeforeDinner;
			if(readDataList.get(i).readAfterDinner > max && readDataList.get(i).readAfterDinner != MINDATA)
				max = readDataList.get(i).readAfterDinner;
			if(readDataList.get(i).readBeforeSleep > max && readDataList.get(i).readBeforeSleep != MINDATA)
				max = readDataList.get(i).readBeforeSleep;
		}
		float temp = max - min;
		if(temp < SEGMENG_SPLITE_LINE_VALUE_XXS) {
			this.readScale = READ_SCALE_XXS;
		}else if(temp < SEGMENG_SPLITE_LINE_VALUE_XS) {
			this.readScale = READ_SCALE_XS;
		}else if(temp < SEGMENG_SPLITE_LINE_VALUE_S) {
			this.readScale = READ_SCALE_S;
		}else if(temp < SEGMENG_SPLITE_LINE_VALUE_M) {
			this.readScale = READ_SCALE_M;
		}else if(temp < SEGMENG_SPLITE_LINE_VALUE_L) {
			this.readScale = READ_SCALE_L;
		}else{
			this.readScale = READ_SCALE_XL;
		}
		// For example, readings from 5.2 to 9.8 give a spread of 4.6 and a scale of 1, so multiple
		// is 5, yBase is 4 and the grid spans 4 to 14; floor keeps this correct for negative
		// minimums.
		int multiple = (int)Math.floor(min/readScale);
		yBase = (int)((multiple -1)*readScale);
		yScop = 10*readScale;
		// Targets outside the grid only record UP or DOWN; only a target inside gets a pixel y.
		if(targetBsHeight > yBase + yScop) {
			targetLineTypeHeight = TARGET_LINE_UP;
		} else if(targetBsHeight < yBase) {
			targetLineTypeHeight = TARGET_LINE_DOWN;
		} else {
			targetLineTypeHeight = TARGET_LINE_MIDDLE;
			yPointTargetHeight = height - (targetBsHeight - yBase + readScale)/yScop*height;
		}

		if(targetBsLow > yBase + yScop) {
			targetLineTypeLow = TARGET_LINE_UP;
		} else if(targetBsLow < yBase) {
			targetLineTypeLow = TARGET_LINE_DOWN;
		} else {
			targetLineTypeLow = TARGET_LINE_MIDDLE;
			yPointTargetLow = height - (targetBsLow - yBase + readScale)/yScop*height;
		}
	}

	private void calculatePointCordinateRect() {
		for(int i = 0;i < 30 && i < readDataList.size();i++){
			// Slot 0, the newest day, sits at width/30 and slot 29 at the right edge, matching
			// xPointXAxis.
			readDataList.get(i).x = ((i+1)/30.0f) * wdith;

			if(readDataList.get(i).readBeforeDinner != MINDATA){
				// The added readScale lifts every value by one segment. With yBase 4, scale 1 and
				// a reading of 5.2, (5.2 - 4 + 1) / 10 is 0.22, so the point lies 0.78 of height
				// from the top.
				readDataList.get(i).yBeforeDinner   = height-(readDataList.get(i).readBeforeDinner - yBase + readScale)/(yScop )*height;
				// Only the before-dinner point gets a touch Rect, a square 60 px on a side.
				Rect rect = new Rect((int)readDataList.get(i).x-rRect, (int)readDataList.get(i).yBeforeDinner-rRect,
									 (int)readDataList.get(i).x+rRect, (int)readDataList.get(i).yBeforeDinner+rRect);
				readDataList.get(i).rectBeforeDinner=rect;
			}

			if(readDataList.get(i).readAfterDinner != MINDATA){
				readDataList.get(i).yAfterDiner    = height-(readDataList.get(i).readAfterDinner  - yBase + readScale)/(yScop )*height;
			}

			if(readDataList.get(i).readBeforeSleep != MINDATA){
				readDataList.get(i).yBeforeSleep   = height-(readDataList.get(i).readBeforeSleep  - yBase + readScale)/(yScop )*height;
			}
		}
	}
	
	/**
	 * 计算网格中X轴和Y轴的坐标
	 */
	private void calculateAxis(){
		// Eleven horizontal lines, from index 0 at the bottom (y equals height) to index 10 at the
		// top (y 0).
		for(int i=0;i<ySegment+1;i++){
			yPointYAxis[i]=height-(i/(float)ySegment)*height;
		}
		for(int i=0;i<xSegment;i++){
			xPointXAxis[i]=((i+1)/(float)xSegment)*wdith;
		}
	}

	/**
	 * Uses the system display metrics, so no Context is needed; the pixel result is truncated to
	 * int.
	 */
	private int getRawSize(int unit, float value) {
		Resources res;     
	      res=Resources.getSystem();
	      return (int) TypedValue.applyDimension(unit, value, res.getDisplayMetrics());
	}
}
