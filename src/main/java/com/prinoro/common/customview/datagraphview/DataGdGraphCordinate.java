/*
 * Computes the pixel layout for a 30-day chart of readings. The list constructor sorts the
 * readings, takes the first one's date as day 0, and puts the readings into 30 daily DataRead
 * buckets that count back from that day. initWorld then runs a fixed sequence: section width and
 * total width, origin and plot height, the y-axis floor and span fitted to the targets and bucket
 * values, each bucket's x and y, and finally the axis tick positions. The public fields hold the
 * results for a drawing view to read.
 */
package com.prinoro.common.customview.datagraphview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.TypedValue;

import com.prinoro.common.utils.DateUtils;
import com.prinoro.common.utils.ScreenUtils;
import com.prinoro.core.net.beans.PRequestGData.PGData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class DataGdGraphCordinate {
    /**
     * x轴上刻度之间的距离
     */
    public float xSectMin;
    /**
     * 文字大小
     */
    public int textSizePx;
    /**
     * Both are set in calculateOPoint by converting the pixel values -40 and -60 to dp.
     */
    public int xOffsetIconDp;
    public int yOffsetIconDp;
    /**
     * Pixel y of each target line, counted down from the top; it is only updated while the
     * matching target type is TARGET_LINE_MIDDLE.
     */
    public float yPointTargetHeight;
    public float yPointTargetLow;

    /**
     * Exactly 30 buckets after the list constructor; slot i holds the day i days before the anchor
     * day.
     */
    public List<DataRead> readDataList;
    public Rect[] rectAry;
    int screenWdith;
    Context mContext;
    int[] mTemperAry;
    /**
     * 总体长宽
     */
    public float height;
    public float wdith;

    private static final int DP_OX_OFFSET = 30;
    float xOPoint;
    float yOPoint;

    private boolean isValid = false;

    public boolean isValid() {
        return isValid;
    }

    public int startTime = 0;
    public int endTime = 30;

    private void inputReadDataDsc(List<PGData> readDataList) {
        // The sort runs before the null check, so the list must not be null; the constructor
        // ensures this. With an empty list, the anchor stays at the current time.
        Collections.sort(readDataList);
        long startTime = System.currentTimeMillis();
        if (readDataList != null && !readDataList.isEmpty()) {
            startTime = DateUtils.getTimeFromeFormatDate(readDataList.get(0).test_time);
        }

        this.readDataList = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startTime);
        // All 30 slots are built even with no data; each step moves the calendar back one day, so
        // slot 0 is labelled with the anchor date.
        for (int i = 0; i < xSegment; i++) {
            DataRead dataRead = new DataRead();
            dataRead.textTime = DateUtils.getDateWithFormatMMDD(calendar.getTimeInMillis());
            this.readDataList.add(dataRead);
            calendar.add(Calendar.DAY_OF_YEAR, -1);
        }
        if (readDataList != null) {
            for (int i = 0; i < readDataList.size(); i++) {
                PGData PGData = readDataList.get(i);
                long dataTime = DateUtils.getTimeFromeFormatDate(PGData.test_time);
                int daybetween = betweenDay(startTime, dataTime);
                // Readings whose day difference from the anchor falls outside 0..29 are dropped,
                // such as readings after the anchor day or more than 29 days before it.
                if (daybetween >= 0 && daybetween < xSegment) {
                    this.readDataList.get(daybetween).importBsData(PGData.test_value, PGData.test_type, dataTime);
                }
            }
        }
    }

    /**
     * Day difference t1 minus t2, found by dividing epoch milliseconds into whole 86400000 ms
     * days. Boundaries fall at local midnight of the default time zone. Example: in UTC, 3 days
     * plus 1 hour against 1 day gives 2.
     */
    private int betweenDay(long t1, long t2) {
        return DateUtils.betweenDay(t1, t2);
    }

    public final float MINDATA = -1.f * 1000;
    private static final int X_SECT_MIN_DP = 8;
    private static final int NUM_GRID_PER_HOUR = 8;
    public float xOffset;

    /**
     * yBase is the value at the x axis and yScop is the span up to the top edge;
     * calculateYBaseScop sets both.
     */
    float yScop;
    float yBase;

    private final int SEGMENG_SPLITE_LINE_VALUE_XXS = 4;
    private final int SEGMENG_SPLITE_LINE_VALUE_XS = 7;
    private final int SEGMENG_SPLITE_LINE_VALUE_S = 13;
    private final int SEGMENG_SPLITE_LINE_VALUE_M = 25;
    private final int SEGMENG_SPLITE_LINE_VALUE_L = 50;

    public float readScale = 5;
    private final float READ_SCALE_XXS = (float) 0.5;
    private final int READ_SCALE_XS = 1;
    private final int READ_SCALE_S = 2;
    private final int READ_SCALE_M = 5;
    private final int READ_SCALE_L = 10;
    private final int READ_SCALE_XL = 20;

    public final int xSegment = 30;
    public final int ySegment = 10;
    public final int xOffsetIcon = -40;
    public final int yOffsetIcon = -60;
    private final int rRect = 30;
    public final int TextSizeDp = 12;
    /**
     * 枚举类型定义目标线的位置
     */
    public final static int TARGET_LINE_DOWN = 1;
    public final static int TARGET_LINE_MIDDLE = 2;
    public final static int TARGET_LINE_UP = 3;

    public float[] yPointYAxis = new float[ySegment + 1];;
    public float[] xPointXAxis = new float[xSegment];

    public float targetBsHeight;
    public float targetBsLow;

    /**
     * True when the list constructor receives null or an empty list; the height-only constructor
     * leaves it false.
     */
    public boolean isEmpter = false;

    /**
     * 目标线的位置类型
     */
    public int targetLineTypeHeight = TARGET_LINE_MIDDLE;
    public int targetLineTypeLow = TARGET_LINE_MIDDLE;

    /**
     * Bucketing must finish before initWorld, because the y range and the point positions read
     * readDataList.
     */
    public DataGdGraphCordinate(int height, List<PGData> readDataList,
                                float targetBsHeight, float targetBsLow) {
        if (readDataList == null) {
            readDataList = new ArrayList<>();
            isEmpter = true;
        } else if (readDataList.size() <= 0) {
            isEmpter = true;
        }
        this.height = height;
        this.targetBsHeight = targetBsHeight;
        this.targetBsLow = targetBsLow;
        inputReadDataDsc(readDataList);
        // 初始化属性
        initWorld();
        isValid = true;
    }

    /**
     * With no buckets, the y range comes only from the targets, which stay 0, giving yBase 0 and
     * yScop 4.
     */
    public DataGdGraphCordinate(int height) {
        this.height = height;
        wdith = 3.1F * this.height;
        this.readDataList = new ArrayList<>();
        initWorld();
        isValid = true;
    }

    /**
     * The order matters: calculateYBaseScop needs dHeight from calculateOPoint, and the point and
     * axis steps need xSectMin, xOPoint, yBase and yScop from the steps before them.
     */
    private void initWorld() {
        calculateBase();
        calculateOPoint();
        calculateYBaseScop();
        calculatePointCordinateRect();
        calculateAxis();
    }

    /**
     * Plot height in pixels, from the top edge to the x axis; a larger value in this range sits
     * lower on screen.
     */
    private float dHeight;

    /**
     * Tick 0 is at the bottom and tick 10 at the top; for example, with dHeight 400, tick 3 is at
     * y 280. X ticks are 8 sections apart, one per day.
     */
    private void calculateAxis() {
        for (int i = 0; i <= ySegment; i++) {
            yPointYAxis[i] = dHeight - ((float) i / (float) ySegment)
                    * dHeight;
        }
        for (int i = 0; i < xSegment; i++) {
            xPointXAxis[i] = xOPoint + (xSectMin * NUM_GRID_PER_HOUR * i);
        }
    }

    /**
     * The range starts at 4 below the low target and 4 above the high target, and each bucket may
     * widen it. Padding by one tenth of the span gives the floor and the span. For example, a min
     * of 0 and a max of 14 give sectMin 1.4 and yBase floor(-1.4) = -2, which is clamped to 0.
     * yScop is then truncated from 15.4 to 15, and readScale is 1.5.
     */
    private void calculateYBaseScop() {

        float mindata = targetBsLow - 4;
        float maxdata = targetBsHeight + 4;

        for (int i = 0; i < xSegment && i < readDataList.size(); i++) {
            mindata = readDataList.get(i).getMinVal(mindata);
            maxdata = readDataList.get(i).getMaxVal(maxdata);
        }

        float sectMin = (maxdata - mindata) / ySegment;
        yBase = (float) Math.floor(mindata - sectMin);
        if (yBase < 0) {
            yBase = 0;
        }
        yScop = (int) (maxdata + sectMin - yBase);
        readScale = (float) yScop / 10;

        // A target outside the visible range only records whether it lies above or below, and its
        // pixel y keeps its old value.
        if (targetBsHeight > yBase + yScop) {
            targetLineTypeHeight = TARGET_LINE_UP;
        } else if (targetBsHeight < yBase) {
            targetLineTypeHeight = TARGET_LINE_DOWN;
        } else {
            targetLineTypeHeight = TARGET_LINE_MIDDLE;
            yPointTargetHeight = dHeight - ((float) (targetBsHeight - yBase) / (float) yScop) * dHeight;
        }

        if (targetBsLow > yBase + yScop) {
            targetLineTypeLow = TARGET_LINE_UP;
        } else if (targetBsLow < yBase) {
            targetLineTypeLow = TARGET_LINE_DOWN;
        } else {
            targetLineTypeLow = TARGET_LINE_MIDDLE;
            yPointTargetLow = dHeight - ((float) (targetBsLow - yBase) / (float) yScop) * dHeight;
        }
    }

    /**
     * Each bucket's x matches the xPointXAxis tick at the same index; DataRead maps its y using
     * the same range as the target lines.
     */
    private void calculatePointCordinateRect() {
        for (int i = 0; i < xSegment && i < readDataList.size(); i++) {
            readDataList.get(i).x = (xOPoint + (xSectMin
                    * NUM_GRID_PER_HOUR * i));

            readDataList.get(i).calculateYCoor(
                    dHeight,
                    yBase, readScale, yScop);

        }
    }

    /**
     * The origin sits 24dp from the left and 30dp above the bottom. dHeight equals yOPoint, so the
     * plot runs from the top edge down to the x axis.
     */
    private void calculateOPoint() {
        xOPoint = ScreenUtils.dip2px(24);
        yOPoint = height - ScreenUtils.dip2px(30);
        dHeight = yOPoint;
        // 计算字体大小
        textSizePx = getRawSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        xOffsetIconDp = ScreenUtils.px2dip(-40);
        yOffsetIconDp = ScreenUtils.px2dip(-60);
    }

    /**
     * Uses the system display metrics rather than a Context, and the cast drops any fraction.
     */
    private int getRawSize(int unit, float size) {
        return (int) TypedValue.applyDimension(unit, size,
                Resources.getSystem().getDisplayMetrics());
    }

    /**
     * Width is xSectMin * (8 * 30 + 4), which is 244 sections, so all 30 daily points fit. At 8dp
     * per section that is 1952dp.
     */
    private void calculateBase() {
        xSectMin = ScreenUtils.dip2px(X_SECT_MIN_DP);
        wdith = xSectMin * NUM_GRID_PER_HOUR * xSegment + xSectMin
                * 4;
    }
}
