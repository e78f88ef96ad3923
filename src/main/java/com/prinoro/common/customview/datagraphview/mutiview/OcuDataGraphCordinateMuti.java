/*
 * Computes chart geometry for a list of multi-series readings: drawing width, origin, y value
 * range, grid-line positions and each reading's x position. The constructor takes the series count
 * from the first reading, stores its inputs, then runs the steps in initWorld in a fixed order,
 * where values from earlier steps feed later ones. Readings are updated in place, and the public
 * fields are read afterwards by drawing and label code.
 */
package com.prinoro.common.customview.datagraphview.mutiview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.TypedValue;

import com.prinoro.common.utils.ScreenUtils;

import java.util.List;

public class OcuDataGraphCordinateMuti {
    public static final int TARGET_LINE_DOWN = 1;
    public static final int TARGET_LINE_MIDDLE = 2;
    public static final int TARGET_LINE_UP = 3;
    /**
     * These record where each target sits relative to the y range. Only a MIDDLE target gets a
     * pixel position in yPointTargetHeight or yPointTargetLow.
     */
    public int targetLineTypeHeight = TARGET_LINE_MIDDLE;
    public int targetLineTypeLow = TARGET_LINE_MIDDLE;
    int screenWdith;
    public int mutiSize;
    /******************* Business *******************/
    public float targetBsHeight;
    public float targetBsLow;
    public List<OcuDataReadMuti> readDataList;
    int[] mTemperAry;
    public boolean isInt=false;
    /******************* Attribute *******************/
    private boolean isValid = false;
    public int startTime=0,endTime=30;
    public float height;
    public final float MINDATA = -1000;
    private static final int X_SECT_MIN_DP = 30;
    public final int xSegment = 20;
    public final int ySegment = 10;
    public final int xOffsetIcon = -40;
    public final int yOffsetIcon = -60;
    private final int rRect = 30;
    public final int TextSizeDp =10;

    /******************* Internal *******************/
    public float[] yPointYAxis = new float[11];
    public float[] xPointXAxis = new float[20];
    public Rect[] rectAry;
    public float xOffset;
    Context mContext;
    /******************* Minor *******************/
    public boolean isEmpter=false;

    public OcuDataGraphCordinateMuti(int height, List<OcuDataReadMuti> dataList, float targetHeight, float targetLow, boolean isInt) {
        this.isInt=isInt;
        // An empty or null list leaves mutiSize at 0.
        if(dataList!=null&&!dataList.isEmpty()){
            mutiSize=dataList.get(0).mutiSize;
        }
        this.readDataList=dataList;
        this.height = height;
        this.targetBsHeight = targetHeight;
        this.targetBsLow = targetLow;
        this.initWorld();
        this.isValid = true;
    }

    public boolean isValid() {
        return isValid;
    }

    /**
     * Order matters: calculateYBaseScop needs dHeight from calculateOPoint, and point placement
     * needs xSectMin, yBase, readScale and yScop from the earlier steps.
     */
    private void initWorld() {
        this.calculateBase();
        this.calculateOPoint();
        this.calculateYBaseScop();
        this.calculatePointCordinateRect();
        this.calculateAxis();
    }

    //计算所要画图的基础范围值
    float xOPoint, yOPoint;
    public float wdith;
    public float xSectMin;
    private void calculateBase() {
        xSectMin = ScreenUtils.dip2px(X_SECT_MIN_DP);
        // 19 slots of 30dp, that is 570dp converted to pixels.
        wdith=xSectMin*15+xSectMin*4;
    }

    private void calculateOPoint() {
        xOPoint = ScreenUtils.dip2px(30);
        // The bottom 30dp of the height is kept free below the chart, and dHeight is the plot
        // height measured from the top.
        yOPoint = height-ScreenUtils.dip2px(30);
        dHeight = yOPoint;
        textSizePx = getRawSize(TypedValue.COMPLEX_UNIT_DIP, TextSizeDp);
        xOffsetIconDp = ScreenUtils.px2dip(xOffsetIcon);
        yOffsetIconDp = ScreenUtils.px2dip(yOffsetIcon);
    }

    //计算坐标 y 范围
    private float dHeight;
    float yBase, yScop;
    public float readScale = 5.0f;

    private void calculateYBaseScop() {
        //以目标上下限为基础，各留出5的余量
        float bot=targetBsLow-5;
        float top=targetBsHeight+5;
        float deNote = (top-bot)/10;
        yBase = (float) Math.floor(bot-deNote);
        //不显示负数
        if(yBase<0){
            yBase=0;
        }
        // The cast truncates the span to a whole number before it is divided by 10.
        yScop = (int)(top+deNote-yBase);
        readScale = yScop/10;
        //计算坐标轴,标准线是否超过范围以及标准线应该显示的位置
        if(targetBsHeight>yBase+yScop){
            targetLineTypeHeight=TARGET_LINE_UP;
        }else if(targetBsHeight<yBase){
            targetLineTypeHeight=TARGET_LINE_DOWN;
        }else{
            targetLineTypeHeight=TARGET_LINE_MIDDLE;
            // Maps a value to pixels with 0 at the top. For target 140 with yBase 57 and yScop 96,
            // the line sits 83/96 of dHeight above the bottom.
            yPointTargetHeight = dHeight - ((targetBsHeight - yBase) / yScop) * dHeight;
        }
        if(targetBsLow>yBase+yScop){
            targetLineTypeLow=TARGET_LINE_UP;
        }else if(targetBsLow<yBase){
            targetLineTypeLow=TARGET_LINE_DOWN;
        }else{
            targetLineTypeLow=TARGET_LINE_MIDDLE;
            yPointTargetLow = dHeight - ((targetBsLow - yBase) / yScop) * dHeight;
        }
    }
    public float yPointTargetHeight,yPointTargetLow;

    // 计算每个读数的坐标
    private void calculatePointCordinateRect() {
        //计算坐标并进行赋值 (只需要计算20个值)
        for (int i = 0; i < xSegment&&i< readDataList.size(); i++) {
            readDataList.get(i).x = xSectMin * 2.0f + xSectMin * i;
            readDataList.get(i).calculateYCoor(dHeight, yBase, readScale,yScop,targetBsLow,targetBsHeight);
        }
    }

    private void calculateAxis() {
        for (int j = 0; j <= 10; j++) {
            // Index 0 is the bottom line at dHeight and index 10 the top at 0; with dHeight 600,
            // j=3 gives 420.
            this.yPointYAxis[j] = this.dHeight - (j / 10.0f) * this.dHeight;
        }
        //获取为某一个索引的点，用来做画图标准
        for (int i = 0; i < this.xSegment; i++) {
            this.xPointXAxis[i] = this.xOPoint + i * this.xSectMin;
        }
    }

    public int textSizePx;
    public int xOffsetIconDp;
    public int yOffsetIconDp;

    /**
     * Converts using the system display metrics and truncates to whole pixels.
     */
    private int getRawSize(int unit, float size) {
        return (int) TypedValue.applyDimension(unit, size, Resources.getSystem().getDisplayMetrics());
    }

}
