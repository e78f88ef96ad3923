/*
 * Lays out a chart whose y range is the target band and whose x slot width is one ninth of the
 * view height. initWorld runs five steps in a fixed order: slot and chart width, then origin and
 * text sizes, then the y range and target line placement, then x copied into each reading and its
 * y computed, and finally the tick arrays. The constructor repeats the base constructor's
 * assignments and runs initWorld a second time.
 */
package com.prinoro.common.customview.datagraphview.mutiview;

import android.content.res.Resources;
import android.graphics.Rect;
import android.util.TypedValue;

import com.prinoro.common.customview.datagraphview.frame.BaseCordinate;
import com.prinoro.common.utils.LogUtils;
import com.prinoro.common.utils.ScreenUtils;

import java.lang.reflect.Array;
import java.util.List;

public class AnnoDataGraphCordinate extends BaseCordinate {

    public boolean isInt = false;

    public AnnoDataGraphCordinate(int height, List<OcuDataReadMuti> readDataList, float targetBsHeight, float targetBsLow, boolean isInt) {
        super(height, readDataList, targetBsHeight, targetBsLow, isInt);
        this.isInt = isInt;

        if (readDataList != null && !readDataList.isEmpty()) {
            mutiSize = readDataList.get(0).mutiSize;
            xSegment = readDataList.size() + 2;
        }
        this.readDataList = readDataList;
        this.height = height;
        this.targetBsHeight = targetBsHeight;
        this.targetBsLow = targetBsLow;

        initWorld();

        isValid = true;
    }

    @Override
    public void initWorld() {
        calculateBase();
        calculateOPoint();
        calculateYBaseScop();
        calculatePointCordinateRect();
        calculateAxis();
    }

    private void calculateBase() {
        // Only height is cast, so the division is integer division; for example, a height of 905
        // gives 905 / 9 = 100.
        xSectMin = (int) height / ySegment;
        wdith = xSectMin * xSegment;
        LogUtils.d("AnnoCordinate", "width: " + wdith + "  xSegment: " + xSegment + " xSectMin: " + xSectMin);
        // For example, 12 slots of 100 give 1200, which is kept; 5 slots give 500, which is raised
        // to the screen width, such as 1080.
        if (wdith < ScreenUtils.screenWidth) {
            wdith = ScreenUtils.screenWidth;
        }
    }

    private void calculateOPoint() {
        xOPoint = ScreenUtils.dip2px(DP_OX_OFFSET);
        // dHeight is the distance from the top of the view to the origin, so it serves as the
        // drawing height.
        yOPoint = height - ScreenUtils.dip2px(DP_OX_OFFSET);
        dHeight = yOPoint;//坐标中的值都是实现坐标值
        textSizePx = getRawSize(TypedValue.COMPLEX_UNIT_DIP, TextSizeDp);
        textSizeValuePx = getRawSize(TypedValue.COMPLEX_UNIT_DIP, TextSizeValueDp);
        xOffsetIconDp = ScreenUtils.px2dip(xOffsetIcon);
        yOffsetIconDp = ScreenUtils.px2dip(yOffsetIcon);
    }

    private void calculateYBaseScop() {
        yBase = targetBsLow;
        yScop = targetBsHeight - targetBsLow;
        if (yBase < 0) {
            yBase = 0;
        }
        // Example: a band from 4 to 13 gives yScop 9, readScale 1, valueUP 12 and valueDown 4.
        readScale = yScop / ySegment;

        valueUP = targetBsHeight - readScale;
        valueDown = targetBsLow;

        // With the band from 4 to 13, the high line is MIDDLE at y 0 and the low line is MIDDLE at
        // dHeight. With targetBsLow at -2, yBase is clamped to 0 while yScop stays at
        // targetBsHeight + 2, so the high line is MIDDLE and the low line is DOWN.
        if (targetBsHeight > yBase + yScop) {
            targetLineTypeHeight = TARGET_LINE_UP;
        } else if (targetBsHeight < yBase) {
            targetLineTypeHeight = TARGET_LINE_DOWN;
        } else {//在坐标范围之内
            targetLineTypeHeight = TARGET_LINE_MIDDLE;
            yPointTargetHeight = dHeight - ((targetBsHeight - yBase) / (yScop) * dHeight);
        }

        if (targetBsLow > yBase + yScop) {
            targetLineTypeLow = TARGET_LINE_UP;
        } else if (targetBsLow < yBase) {
            targetLineTypeLow = TARGET_LINE_DOWN;
        } else {//在坐标范围之内
            targetLineTypeLow = TARGET_LINE_MIDDLE;
            yPointTargetLow = dHeight - ((targetBsLow - yBase) / (yScop) * dHeight);
        }
    }

    private void calculatePointCordinateRect() {

        // This is sized as readings by mutiSize and is left unfilled here.
        rectAry = (Rect[][]) Array.newInstance(Rect.class, readDataList.size(), mutiSize);
        for (int i = 0; i < xSegment && i < readDataList.size(); i++) {//有值的点进行处理
            // This copies whatever xPointXAxis holds at this point, because calculateAxis writes
            // the array later in initWorld.
            readDataList.get(i).x = xPointXAxis[i];
            readDataList.get(i).calculateYCoor(dHeight, yBase, ySegment, yScop, valueDown, valueUP);
        }
    }

    private void calculateAxis() {
        for (int i = 0; i <= ySegment; i++) {//计算y轴刻度的坐标
            // i = 0 gives dHeight, the baseline, and i = 9 gives 0, the top.
            yPointYAxis[i] = dHeight - ((float) i / ySegment) * dHeight;
        }
        for (int i = 0; i < xSegment; i++) {//x轴的点坐标
            // Index 0 is the rightmost slot; with wdith 1200 and xSectMin 100, the values are
            // 1100, 1000 and so on.
            xPointXAxis[i] = wdith - ((float) (i + 1) * xSectMin);
            LogUtils.d("AnnoCordinate", "xAxis " + i + " :" + xPointXAxis[i]);
        }
        fixXAxisWithFewData();
    }

    //修复当数据量比较少时
    private void fixXAxisWithFewData() {

        LogUtils.d("AnnoCordinate", "  xOPoint: " + xOPoint + "  ");
        if (xSegment >= 3) {
            // This holds when the width was stretched to the screen. Example: xSegment 5, xSectMin
            // 100, xOPoint 90 and wdith 1080 give 780 > 190, so the slots become 390, 290, 190, 90
            // and -10, with index xSegment - 2 on the origin.
            if (xPointXAxis[xSegment - 3] > xOPoint + xSectMin) {
                for (int i = 0; i < xSegment; i++) {
                    xPointXAxis[i] = xOPoint + ((xSegment - i - 2) * xSectMin);
                    LogUtils.d("AnnoCordinate", "xAxis " + i + " :" + xPointXAxis[i]);
                }
            }
        }
    }

    private int getRawSize(int unit, float size) {
        Resources r = Resources.getSystem();
        // The result is truncated to whole pixels; for example, 10 dp at density 3 gives 30 px.
        float value = TypedValue.applyDimension(unit, size, r.getDisplayMetrics());
        return (int) value;
    }

}
