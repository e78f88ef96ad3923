/*
 * Computes the pixel layout of a graph of readings for a view of a given height. It works out a
 * fixed chart width, an origin inset from the bottom-left corner, a Y value range fitted around a
 * low and a high target, and the screen position of each reading and grid line. All the work
 * happens once in the constructor, which stores its inputs and then runs the initWorld steps. The
 * drawing view then reads the resulting public fields and arrays. Readings are updated in place,
 * so the caller's list objects gain their x and y.
 */
package com.prinoro.common.customview.datagraphview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.TypedValue;

import com.prinoro.common.utils.ScreenUtils;

import java.util.List;

public class OcuDataGraphCordinate {
    private final int SEGMENG_SPLITE_LINE_VALUE_XXS = 4;
    private final int SEGMENG_SPLITE_LINE_VALUE_XS = 7;
    private final int SEGMENG_SPLITE_LINE_VALUE_S = 13;
    private final int SEGMENG_SPLITE_LINE_VALUE_M = 25;
    private final int SEGMENG_SPLITE_LINE_VALUE_L = 50;
    public float readScale = 5;//Y轴每一段读数的刻度
    private final float READ_SCALE_XXS = 0.5f;
    private final int READ_SCALE_XS = 1, READ_SCALE_S = 2,
            READ_SCALE_M = 5, READ_SCALE_L = 10, READ_SCALE_XL = 20;
    private static final int NUM_GRID_PER_HOUR = 8;//每小时分成多少份,
    private static final int X_SECT_MIN_DP = 30;//X轴最小小格，30dp
    private static final int DP_OX_OFFSET = 30;//坐标原点偏移，30dp
    /**
     * Height, targets and the list must be assigned before initWorld, because every step reads
     * them; isValid turns true only after all steps finish.
     */
    public OcuDataGraphCordinate(int viewHeight, List<OcuDataRead> readDataList, float targetBsHeight, float targetBsLow, boolean isInt) {
        this.isInt = isInt;
        this.readDataList = readDataList;
        this.height = viewHeight;
        this.targetBsHeight = targetBsHeight;
        this.targetBsLow = targetBsLow;
        initWorld();
        isValid = true;
    }

    private boolean isValid = false;

    public boolean isValid() {
        return isValid;
    }

    /**
     * Order matters: calculateOPoint sets dHeight, which the Y range, point mapping and grid all
     * use, and the point mapping also needs yBase, yScop and readScale from calculateYBaseScop.
     */
    private void initWorld() {
        calculateBase();//X轴最小小格，
        calculateOPoint();//坐标原点
        calculateYBaseScop();//Y轴刻度
        calculatePointCordinateRect();//计算圆点
        calculateAxis();//计算坐标轴yPointYAxis和xPointXAxis
    }

    public int startTime = 0;
    public int endTime = 30;

    private void calculateBase() {
        xSectMin = ScreenUtils.dip2px(X_SECT_MIN_DP);//计算X轴最小小格，
        // The width spans 19 small cells, e.g. 1140px when a cell is 60px.
        wdith = xSectMin * 15.0F + xSectMin * 4.0F;
    }

    private void calculateOPoint() {
        xOPoint = ScreenUtils.dip2px(DP_OX_OFFSET);//计算坐标原点，即图表左下角X
        // dHeight equals this origin y, so every later Y coordinate maps values onto 0..dHeight,
        // with 0 at the top.
        yOPoint = height - ScreenUtils.dip2px(DP_OX_OFFSET);//计算坐标原点，即图表左下角y
        dHeight = yOPoint;
        textSizePx = getRawSize(TypedValue.COMPLEX_UNIT_DIP, 10);//日期字体大小
        xOffsetIconDp = ScreenUtils.px2dip(xOffsetIcon);//坐标轴原点的偏移量-字体长度和小数点,对应背景文件
        yOffsetIconDp = ScreenUtils.px2dip(yOffsetIcon);//坐标轴原点的偏移量-字体大小,对应背景文件
    }

    /**
     * The range pads the target band by 5 on each side plus a tenth of that padded band; e.g. low
     * 4 and high 10 give safeHigh -1, safeTop 15, delta 1.6, yBase floor(-2.6) = -3 clamped to 0,
     * yScop (int)16.6 = 16 and readScale 1.6 per gridline, and the high target 10 falls inside
     * with pixel y dHeight - 10/16*dHeight.
     */
    private void calculateYBaseScop() {//计算外边值
        float safeHigh = targetBsLow - 5;
        float safeTop = targetBsHeight + 5;
        float safeZone = safeTop - safeHigh;
        float delta = (float) (safeZone / 10);
        yBase = (float) Math.floor(safeHigh - delta);//区间的最小值
        if (yBase < 0)
            yBase = 0;
        yScop = (int) (safeTop + delta - yBase);//区间范围
        readScale = yScop / 10;//每个刻度的labelValue
        // Type 3 means the target is above the top of the range, 1 below the bottom, and 2 inside;
        // only type 2 gets a pixel y.
        if (targetBsHeight > yBase + yScop) {
            targetLineTypeHeight = 3;
        } else if (targetBsHeight < yBase) {
            targetLineTypeHeight = 1;
        } else {
            targetLineTypeHeight = 2;
            yPointTargetHeight = dHeight - (targetBsHeight - yBase) / yScop * dHeight;
        }
        if (targetBsLow > yBase + yScop) {
            targetLineTypeLow = 3;
        } else if (targetBsLow < yBase) {
            targetLineTypeLow = 1;
        } else {
            targetLineTypeLow = 2;
            yPointTargetLow = dHeight - (targetBsLow - yBase) / yScop * dHeight;
        }
    }

    /**
     * Only the first xSegment (20) readings are placed, and later ones keep whatever x and y they
     * already had; reading i sits 2 + i cells from the left edge.
     */
    private void calculatePointCordinateRect() {  // 计算圆点在X轴和Y轴的截距
        int i = 0;
        while (i < xSegment && i < readDataList.size()) {
            readDataList.get(i).x = xSectMin * 2.0F + xSectMin * i;
            // The bounds test uses the target band, not the axis range: a value below the low
            // target is pinned to the bottom (dHeight), one above the high target to the top (0),
            // and in-band values are mapped linearly, with readScale passed in a slot the mapping
            // ignores.
            if (readDataList.get(i).attemptAcross(dHeight, targetBsLow, targetBsHeight) == false) {//不越界
                readDataList.get(i).calculateYCoor(dHeight, yBase, readScale, yScop);
            }
            i++;
        }
    }

    private void calculateAxis() {
        int i = 0;
        // Index 0 is the bottom line at dHeight and index ySegment is the top at 0, e.g. with
        // dHeight 600, index 3 lies at 420.
        while (i <= ySegment) {
            yPointYAxis[i] = dHeight - (float) i / ySegment * dHeight;
            i++;
        }
        i = 0;
        while (i < xSegment) {
            xPointXAxis[i] = (xOPoint + i * xSectMin);
            i++;
        }
    }

    public float[] yPointYAxis = new float[11];
    public float[] xPointXAxis = new float[20];
    public boolean isEmpter = false;
    public final float MINDATA = -1000f;
    public final int xSegment = 20, ySegment = 10;
    public final int xOffsetIcon = -40, yOffsetIcon = -60;//坐标轴原点的偏移量-px
    private final int rRect = 30;//屏幕上按钮的范围
    public int xOffsetIconDp, yOffsetIconDp;//X轴偏移量
    public final int TextSizeDp = 10;//日期字体大小
    public Rect[] rectAry;//矩形区域
    public float height;
    public float wdith;//图表总宽度，单位像素
    public float xOffset;
    public float targetBsHeight;
    float yBase, yScop, yOPoint, xOPoint;
    private float dHeight;
    public float targetBsLow;
    Context mContext;
    int[] mTemperAry;
    int screenWdith;

    public List<OcuDataRead> readDataList;

    public int targetLineTypeHeight = 2, targetLineTypeLow = 2;// 空腹血糖， 餐后2小时血糖在图中的状态，
    public static final int TARGET_LINE_DOWN = 1, TARGET_LINE_MIDDLE = 2, TARGET_LINE_UP = 3;//低消 中间 上
    public float yPointTargetHeight, yPointTargetLow, xSectMin;
    public int textSizePx;
    public boolean isInt = false;//是否是整形单位

    /**
     * Converts using the system display metrics, not a view's own context.
     */
    private int getRawSize(int unit, float size) {
        return (int) TypedValue.applyDimension(unit, size, Resources.getSystem().getDisplayMetrics());
    }
}
