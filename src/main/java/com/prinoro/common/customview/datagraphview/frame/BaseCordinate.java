/*
 * Holds the state of a chart coordinate system for a list of multi-value readings. The constructor
 * stores the readings and the target band, sizes the x axis from the reading count, and then calls
 * the subclass's initWorld to turn them into pixel positions. Callers read the public fields that
 * initWorld fills, and isValid becomes true only after it returns.
 */
package com.prinoro.common.customview.datagraphview.frame;

import android.content.Context;
import android.graphics.Rect;

import com.prinoro.common.customview.datagraphview.mutiview.OcuDataReadMuti;

import java.util.List;

/**
 * 坐标系的基类
 */
public abstract class BaseCordinate {

    protected static final int X_SECT_MIN_DP = 30; //x轴最小区间

    protected static final int NUM_GRID_PER_HOUR = 8;//每小时分的格子数目

    protected static final int DP_OX_OFFSET = 30; //yOXPoint点相对于低端的空隙点
    public final float MINDATA = -1000;
    Context mContext;
    protected int screenWdith;
    protected int[] mTemperAry;
    protected float yOPoint;
    protected float dHeight;//y轴绘制高度，等于yOPoint
    protected float yScop; //y轴的scoop
    protected boolean isValid = false;

    public int startTime = 0;
    public int endTime = 30;
    public int xSegment = 60;
    /**
     * Nine y intervals give ten tick positions, which matches the length of yPointYAxis.
     */
    public final int ySegment = 9;
    public float wdith;
    public int textSizePx;//坐标轴的值的大小
    public int textSizeValuePx;//坐标轴数据的大小
    public float height;
    public float xOffset;
    public final int xOffsetIcon = -40;
    public final int yOffsetIcon = -60;
    public int xOffsetIconDp;
    public int yOffsetIconDp;

    public float xOPoint;
    public float xSectMin;//x轴最小区间
    public float yBase;//y轴的基础值
    public float valueDown;//读数的最小值
    public float valueUP;//读数的最大值

    public float yPointTargetHeight, yPointTargetLow;//具体目标值的y坐标点

    public final static int TARGET_LINE_DOWN = 1;//目标线低于坐标范围
    public final static int TARGET_LINE_MIDDLE = 2;//目标线在坐标范围内
    public final static int TARGET_LINE_UP = 3;//目标线高于坐标范围

    protected final int rRect = 30; //矩形接近的圆角的角度

    public final int TextSizeDp = 10;
    public final int TextSizeValueDp = 14;

    public float readScale = 5;
    public float targetBsLow, targetBsHeight;//目标值下限与上限

    public float[] yPointYAxis = new float[10];//数据的scoop的点
    /**
     * This array is sized from the default xSegment of 60 when the field is initialized; the
     * constructor replaces it only when the readings need more slots.
     */
    public float[] xPointXAxis = new float[xSegment]; //x轴的点的坐标

    public List<OcuDataReadMuti> readDataList;//需要进行处理的数据点
    public Rect[][] rectAry;

    public boolean isEmpter = false;

    public int targetLineTypeHeight = TARGET_LINE_MIDDLE;
    public int targetLineTypeLow = TARGET_LINE_MIDDLE;

    public int mutiSize;
    public boolean isInt = false;

    public BaseCordinate(int height, List<OcuDataReadMuti> readDataList, float targetBsHeight, float targetBsLow, boolean isInt) {
        this.readDataList = readDataList;
        this.height = height;
        this.isInt = isInt;
        this.targetBsHeight = targetBsHeight;
        this.targetBsLow = targetBsLow;

        // With a null or empty list, mutiSize stays 0 and xSegment keeps its default of 60.
        if (readDataList != null && !readDataList.isEmpty()) {
            mutiSize = readDataList.get(0).mutiSize;
            // This reserves two slots beyond the reading count; for example, 10 readings give an
            // xSegment of 12.
            xSegment = readDataList.size() + 2;
            // The array only grows, so it can be longer than xSegment, for example 60 slots for 12
            // segments.
            if (xPointXAxis.length < xSegment) {//x轴点数超出默认数组长度时扩容
                xPointXAxis = new float[xSegment];
            }
        }
        // This abstract call runs before any subclass field initializer or constructor body, so an
        // override sees only what this constructor has already set.
        initWorld();
        isValid = true;
    }

    public abstract void initWorld();

    public boolean isValid() {
        return isValid;
    }

}
