/*
 * Builds the pixel layout for a 30-day chart of readings. The constructor sorts the records and
 * places them into 30 day slots counted back from the first record's day, or from now when there
 * are none. initWorld then runs five steps in a fixed order: grid spacing and width, origin and
 * plot height, the y range with target line positions, each slot's point coordinates, and the axis
 * tick arrays. All results are left in fields for callers to read after construction, and nothing
 * is recomputed if those fields change later.
 */
package com.prinoro.common.customview.datagraphview;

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

/**
 * Description:数据图表坐标系
 */
public class DataGraphCordinate {

    private final int SEGMENG_SPLITE_LINE_VALUE_XXS = 4 ;
    private final int SEGMENG_SPLITE_LINE_VALUE_XS = 7 ;
    private final int SEGMENG_SPLITE_LINE_VALUE_S = 13;
    private final int SEGMENG_SPLITE_LINE_VALUE_M = 25;
    private final int SEGMENG_SPLITE_LINE_VALUE_L = 50;
    public int startTime = 0;
    public int endTime = 30;
    float yBase;
    public final float MINDATA = -1000f;
    /**
     * After construction this always holds 30 entries, where index i is the day i days before
     * firstTime.
     */
    public List<DataRead> readDataList;

    private boolean isValid = false;
    public boolean isValid() {
        return isValid;
    }

    /**
     * A null or empty list is replaced by a new list and flagged through isEmpter, so the chart
     * still gets 30 blank slots and a y range built only from the two targets.
     */
    public DataGraphCordinate(int dHeight, List<BsRecord> recordList, float targetBsHeight, float targetBsLow) {
        if (recordList == null || recordList.size() <= 0) {
            recordList = new ArrayList<>();
            isEmpter = true;
        }
        height = dHeight;
        this.targetBsHeight = targetBsHeight;
        this.targetBsLow = targetBsLow;
        inputReadDataDsc(recordList);
        initWorld();
        isValid = true;
    }

    /**
     * Both targets stay 0 here, and the width set below is overwritten by calculateBase inside
     * initWorld.
     */
    public DataGraphCordinate(int dHeight){
        height = dHeight;
        wdith = height * 3.1f;
        inputReadDataDsc(new ArrayList<BsRecord>());
        initWorld();
        isValid = true;
    }
    private void inputReadDataDsc(List<BsRecord> recordList) {
        Collections.sort(recordList);

        long firstTime;

        // After sorting, the first record sets the day that slot 0 stands for.
        if (recordList != null && !recordList.isEmpty()) {
            firstTime = DateUtils.getTimeFromeFormatDate(recordList.get(0).uploadTime);
        }else {
            firstTime = System.currentTimeMillis();
        }
        readDataList = new ArrayList<>();//该列表包括时间从第一条数据开始的每整天
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(firstTime);
        // Slots run backward one calendar day at a time, so a later index means an earlier date.
        for(int i = 0;i<30;i++){
            DataRead read = new DataRead();
            read.textTime = DateUtils.getDateWithFormatMMDD(calendar.getTimeInMillis());//用于展示
            readDataList.add(read);
            calendar.add(Calendar.DAY_OF_YEAR,-1);
        }
        int AddIter = 0;
        for (; recordList != null && AddIter < recordList.size(); AddIter++) {
            BsRecord record = recordList.get(AddIter);
            long time = DateUtils.getTimeFromeFormatDate(record.uploadTime);
            int day = betweenDay(firstTime, time);
            // A record whose day offset falls outside 0..29 is dropped, including one from a later
            // day than the first record.
            if (day >= 0 && day < readDataList.size()) {
                readDataList.get(day).importBsData("" + record.val, "" + record.type, time);
            }
        }
    }

    /**
     * The order matters: xSectMin and dHeight must be set before the y range, point coordinates
     * and axis ticks are computed from them.
     */
    private void initWorld(){
        calculateBase();
        calculateOPoint();
        calculateYBaseScop();
        calculatePointCordinateRect();
        calculateAxis();
    }

    /** Calendar days from ealierTime to laterTime, counted between local midnights. */
    private int betweenDay(long laterTime,long ealierTime ){
        return DateUtils.betweenDay(laterTime, ealierTime);
    }
    //仅仅设置base的值而已
    private void calculateBase() {
        xSectMin = ScreenUtils.dip2px(X_SECT_MIN_DP);
        // The width is 244 minimum gaps: 8 × 30 grid gaps plus 4 more. At xSectMin = 16 px this
        // gives 3904 px.
        wdith = NUM_GRID_PER_HOUR * xSegment * xSectMin+xSectMin*4;
    }
    /**
     * 对原点的坐标进行计算与设置
     */
    float xOPoint;
    float yOPoint;
    private float dHeight;
    public int textSizePx;
    public int xOffsetIconDp;
    public int yOffsetIconDp;
    private static final int DP_OX_OFFSET = 30;//y轴下移偏移量
    private void calculateOPoint() {
       xOPoint = ScreenUtils.dip2px(24f) ;//防止text凸出图表

       // The baseline sits 30 dp above the bottom, and dHeight equals it, so y values run from 0
       // at the top to dHeight at the baseline.
       yOPoint = height - ScreenUtils.dip2px(DP_OX_OFFSET);

       dHeight =  height - ScreenUtils.dip2px(DP_OX_OFFSET);
       textSizePx =getRawSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
       // These are only the fixed pixel offsets converted to dp; they are not tied to the plot
       // size.
       xOffsetIconDp = ScreenUtils.px2dip(-40f);
       yOffsetIconDp = ScreenUtils.px2dip(-60f);
    }
    /**
     * Y轴基准值与范围
     */
    public float readScale = 5.0f;
    private final float READ_SCALE_XXS = 0.5f;
    private final int READ_SCALE_XS = 1;
    private final int READ_SCALE_S = 2;
    private final int READ_SCALE_M = 5;
    private final int READ_SCALE_L = 10;
    private final int READ_SCALE_XL = 20;
    float yScop;
    private void calculateYBaseScop() {

        // The range starts 4 units outside both targets, and each slot can only widen it through
        // its own minimum and maximum.
        float maxData = targetBsHeight+4;
        float minData = targetBsLow-4;

        for(int i = 0;i<30 && i< readDataList.size();i++){
            minData = readDataList.get(i).getMinVal(minData);
            maxData = readDataList.get(i).getMaxVal(maxData);
        }

        // With targets 10 and 4 and no data, the range is 0..14, so the offset is 1.4, floor(-1.4)
        // = -2 is clamped to 0, yScop = (int) 15.4 = 15 and readScale is 1.5.
        float offset = ((float) (maxData - minData)) / 10;

        yBase = (float) Math.floor(minData-offset);
        if(yBase<0){
            yBase = 0;
        }
        // The cast drops the fraction, so the top of the range may fall slightly below max plus
        // offset.
        yScop = (int)(maxData + offset - yBase);
        readScale = yScop / 10f;
        // A target outside yBase..yBase+yScop only records which side it lies on. Inside the range
        // it maps to pixels, so in the example target 10 lands at dHeight minus 10/15 of dHeight,
        // one third of the way down.
        if(targetBsHeight > yBase + yScop){
            targetLineTypeHeight = TARGET_LINE_UP;
        }else if(targetBsHeight < yBase){
            targetLineTypeHeight = TARGET_LINE_DOWN;
        }else{
            targetLineTypeHeight = TARGET_LINE_MIDDLE;
            yPointTargetHeight  =   dHeight
                    -
                    (   (targetBsHeight-yBase)/yScop )* dHeight;
        }
        if(targetBsLow > yBase + yScop){
            targetLineTypeLow = TARGET_LINE_UP;
        }else if(targetBsLow < yBase){
            targetLineTypeLow = TARGET_LINE_DOWN;
        }else{
            targetLineTypeLow = TARGET_LINE_MIDDLE;
            yPointTargetLow  =   dHeight
                    -
                    (   (targetBsLow-yBase)/yScop )* dHeight;
        }
    }
    /**
     * 计算绘图点的坐标范围
     */
    private void calculatePointCordinateRect() {

        for(int i = 0;i<30 && i< readDataList.size();i++){
            // Points sit two minimum gaps in and eight gaps apart; at xSectMin 16 px, slot 1 is at
            // 32 + 128 = 160 px.
            readDataList.get(i).x = xSectMin * 2 + xSectMin * 8 * i;
            readDataList.get(i).calculateYCoor(dHeight,yBase,readScale, yScop );
        }
    }

    /**
     * This uses the system display metrics, so no Context is needed.
     */
    private int getRawSize(int unit,float size) {
        return (int) TypedValue.applyDimension(unit,size, Resources.getSystem().getDisplayMetrics());
    }
    /**
     * 计算坐标轴刻度点
     */
    public float[] yPointYAxis = new float[11];//存储y坐标轴点
    public float[] xPointXAxis = new float[30];
    private void calculateAxis() {

        // Index 0 is the baseline and index 10 is the top; with dHeight 500, index 3 is at 350.
        for (int index = 0;index <= 10;index++){
            yPointYAxis[index] = dHeight
                        -
                    (float)index/ 10 * dHeight;

        }

        int index = 0;
        for (;index < 30;index++){
            // The ticks start at the 24 dp origin and are spaced eight minimum gaps apart, one per
            // day slot.
            xPointXAxis[index] = xOPoint  + NUM_GRID_PER_HOUR * index * xSectMin ;
        }
    }


    public int targetLineTypeHeight = TARGET_LINE_MIDDLE;
    public int targetLineTypeLow = TARGET_LINE_MIDDLE;
    /**
     * UP means the target is above the visible range, DOWN means below it, and MIDDLE means its
     * pixel y has been stored.
     */
    public static final int TARGET_LINE_UP = 3;
    public static final int TARGET_LINE_DOWN = 1;
    public static final int TARGET_LINE_MIDDLE = 2;
    //固定坐标常量设置
    public float wdith;
    public float height;
    /**
     * These match the 30 day slots and the 10 y intervals that give 11 tick marks.
     */
    public final int xSegment = 30;
    public final int ySegment = 10;
    private static final int X_SECT_MIN_DP = 8; //x最小间隔，单位dp
    private static final int NUM_GRID_PER_HOUR = 8;
    public float xSectMin;         //x最小间隔，单位px
    public float xOffset;

    public final int xOffsetIcon = -40;
    public final int yOffsetIcon = -60;


    private final int rRect = 30;
    public final int TextSizeDp = 12;


    public Rect[] rectAry;


    int[] mTemperAry;

    Context mContext;

    int screenWdith;

    public float yPointTargetHeight;
    public float yPointTargetLow;

    public float targetBsHeight;
    public float targetBsLow;

    /**
     * This is set only by the list constructor when it receives no records.
     */
    public boolean isEmpter = false;

}
