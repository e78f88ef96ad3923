/*
 * Custom view that draws a line graph of readings from an OcuDataGraphCordinate: grid lines, date
 * labels, a connecting path and one dot per reading. The view draws nothing until figure supplies
 * the coordinates and sets the refresh flag, and figure may be called from any thread. Y-axis
 * labels and tick images are not drawn on the canvas. Instead, initYaxisRead adds them as child
 * views to a separate RelativeLayout, using the same coordinate arrays. processClick and ShowTip
 * place a caller-supplied TextView as a tooltip over a reading.
 */
package com.prinoro.common.customview.datagraphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Looper;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinoro.common.utils.Common;
import com.prinoro.common.utils.LogUtils;
import com.prinoro.smart.R;

public class OcuDataGraphView extends View {
    private static final String TAG = "TemperView";

    private Context mContext;
    private OcuDataGraphCordinate mCordinate;
    private Paint mPaintLine, mPaintControlRect, mPaintGrid, mPaintText, mPaintDot, mPaintDoti,
            mPaintClear;
    int mesureW, mesureH;
    /**
     * flag to draw the graph
     */
    private boolean isRefresh = false;

    public OcuDataGraphView(Context context) {
        super(context);
        mContext = context;
        init();
        setPaint();
    }

    public OcuDataGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
        setPaint();
    }

    public OcuDataGraphView(Context context, int screenWdith) {
        super(context);
        mContext = context;
        init();
        setPaint();
    }

    /**
     * Storing the coordinates here does not make the view draw; figure must still run to set the
     * refresh flag.
     */
    public OcuDataGraphView(Context context, OcuDataGraphCordinate cordinate) {
        super(context);
        this.mCordinate = cordinate;
        mContext = context;
        init();
        setPaint();
    }

    /**
     * Clearing the will-not-draw flag keeps onDraw being called; pathData is created once here and
     * reused on every draw.
     */
    private void init() {
        this.setWillNotDraw(false);
        this.setWillNotCacheDrawing(false);
        pathData = new Path();
    }

    private void setPaint() {
        mPaintGrid = new Paint();
        mPaintGrid.setAntiAlias(true);
        mPaintGrid.setColor(mContext.getResources().getColor(R.color.gray_line));
        mPaintGrid.setStyle(Paint.Style.STROKE);
        mPaintGrid.setStrokeWidth(1);

        mPaintControlRect = new Paint();
        mPaintControlRect.setAntiAlias(true);
        mPaintControlRect.setColor(mContext.getResources().getColor(R.color.history_rect));
        mPaintControlRect.setStyle(Paint.Style.FILL);

        mPaintLine = new Paint();
        mPaintLine.setAntiAlias(true);
        mPaintLine.setColor(mContext.getResources().getColor(R.color.text_green_nomal));
        mPaintLine.setStrokeWidth(3);
        mPaintLine.setStyle(Paint.Style.STROKE);

        mPaintText = new Paint();
        mPaintText.setAntiAlias(true);
        mPaintText.setColor(mContext.getResources().getColor(R.color.gray_line));
        mPaintText.setStyle(Paint.Style.FILL_AND_STROKE);

        mPaintDot = new Paint();
        mPaintDot.setAntiAlias(true);
        mPaintDot.setColor(Color.BLACK);
        mPaintDot.setStyle(Paint.Style.STROKE);
        mPaintDot.setStrokeWidth(3.0f);
        mPaintDot.setTextSize(20);

        mPaintDoti = new Paint();
        mPaintDoti.setAntiAlias(true);
        mPaintDoti.setColor(mContext.getResources().getColor(R.color.text_green_nomal));
        mPaintDoti.setStyle(Paint.Style.FILL_AND_STROKE);

        mPaintClear = new Paint();
        mPaintClear.setXfermode(new
                PorterDuffXfermode(
                PorterDuff.Mode.CLEAR));
    }

    /**
     * Both sizes come from the coordinate object, so mCordinate must already be set, either by the
     * constructor or by figure.
     */
    public int getWdith() {
        return (int) mCordinate.wdith;
    }

    public int getHeigh() {
        return (int) mCordinate.height;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        Logd("temper ondraw");
        super.onDraw(canvas);
        // Constructors without coordinates leave mCordinate null, so this flag guards every access
        // below until figure has run.
        if (isRefresh) {
            int index = 0;

            // 坐标轴绘制
            mPaintGrid.setColor(mContext.getResources().getColor(R.color.gray_line));
            mPaintGrid.setStrokeWidth(1);
            // 绘制 x 坐标轴
            canvas.drawLine(mCordinate.xPointXAxis[0], mCordinate.yPointYAxis[0],
                    mCordinate.xPointXAxis[19], mCordinate.yPointYAxis[0], mPaintGrid);
            canvas.drawLine(mCordinate.xPointXAxis[0], mCordinate.yPointYAxis[mCordinate.ySegment],
                    mCordinate.xPointXAxis[19], mCordinate.yPointYAxis[mCordinate.ySegment], mPaintGrid);
            canvas.drawLine(mCordinate.xPointXAxis[0], mCordinate.yPointYAxis[0],
                    mCordinate.xPointXAxis[0], mCordinate.yPointYAxis[mCordinate.ySegment], mPaintGrid);

            mPaintGrid.setColor(mContext.getResources().getColor(R.color.gray_line));
            mPaintGrid.setStrokeWidth(1);
            // 绘制日期
            for (int i = mCordinate.readDataList.size() - 1; i >= 0; i--) {
                canvas.drawText(mCordinate.readDataList.get(i).dateMD, mCordinate.readDataList.get(i).x,
                        mCordinate.yPointYAxis[0] + mCordinate.textSizePx, mPaintText);
            }
            boolean isMove = false;
            // Reset so a redraw does not append to the previous frame's path.
            pathData.reset();

            // The path joins readings in list order, and the first reading starts it with moveTo
            // so no line comes from the canvas origin.
            for (index = 0; index < mCordinate.readDataList.size(); index++) {
                OcuDataRead rOcuDataRead = mCordinate.readDataList.get(index);
                if (isMove == false) {
                    isMove = true;
                    pathData.moveTo(rOcuDataRead.x, rOcuDataRead.y);
                } else {
                    pathData.lineTo(rOcuDataRead.x, rOcuDataRead.y);
                }
            }
            mPaintLine.setColor(mContext.getResources().getColor(R.color.gray_light));
            canvas.drawPath(pathData, mPaintLine);
            /**
             * draw circle other an coordinate
             */
            mPaintDoti.setColor(mContext.getResources().getColor(R.color.line_green));
            for (index = 0; index < mCordinate.readDataList.size(); index++) {
                OcuDataRead rOcuDataRead = mCordinate.readDataList.get(index);
                // Dots are drawn after the path so they sit on top of the line.
                canvas.drawCircle(rOcuDataRead.x, rOcuDataRead.y, 4, mPaintDoti);

            }
        }
    }

    /**
     * Centers the tooltip horizontally on the reading's x and lifts its bottom readScale pixels
     * above the reading's y, using the TextView's current measured width and height.
     */
    public void ShowTip(TextView mTvToolTip, int index) {
        float x, y;
        float value;
        y = mCordinate.readDataList.get(index).y;
        x = mCordinate.readDataList.get(index).x;
        value = mCordinate.readDataList.get(index).value;
        Logd("processShowTip: " + x + " # " + y);
        mTvToolTip.setVisibility(View.VISIBLE);
        mTvToolTip.setTextSize(mCordinate.TextSizeDp);
        mTvToolTip.setText(value + "");
        mTvToolTip.setX(x - mTvToolTip.getWidth() / 2);
        mTvToolTip.setY(y - mTvToolTip.getHeight() - mCordinate.readScale);
        mTvToolTip.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces every child of the container with one label and one tick image per gridline; the
     * loop starts at index 1, so the bottom line at yBase gets no label.
     */
    public void initYaxisRead(RelativeLayout rlytLayoutContainer) {
        if (mCordinate.isEmpter == false) {
            rlytLayoutContainer.removeAllViews();
            TextPaint mPaintText = new TextPaint();
            mPaintText.setAntiAlias(true);
            mPaintText.setStyle(Paint.Style.FILL_AND_STROKE);
            mPaintText.setTextSize(mCordinate.textSizePx);
            int textSizeWidth = (int) Layout.getDesiredWidth("1", 0, 1, mPaintText);

            // 绘制 y 坐标轴
            for (int i = 1; i < mCordinate.yPointYAxis.length; i++) {// 绘制颜色条和刻度字
                // The top label is skipped when the high target lies above the range.
                if (i == mCordinate.yPointYAxis.length - 1 && (mCordinate.targetLineTypeHeight == OcuDataGraphCordinate.TARGET_LINE_UP)) {
                    continue;
                }
                // E.g. yBase 0 and readScale 1.6 give 8.0 at i = 5; with isInt the cast truncates,
                // so 1.6 at i = 1 shows as 1.
                float value = mCordinate.yBase + i * mCordinate.readScale;
                String valueStr;
                if (mCordinate.isInt) {
                    valueStr = ((int) value + "");
                } else
                    valueStr = Common.getFormatFloat(value);
                int valueStrWidth = (int) Layout.getDesiredWidth(valueStr, 0, valueStr.length(), mPaintText);
                TextView tvAxisText = new TextView(mContext);
                tvAxisText.setTextColor(mContext.getResources().getColor(R.color.text_gray_color));
                tvAxisText.setTextSize(10);
                tvAxisText.setText(valueStr);
                // The label is shifted left by its measured width so it ends at the Y axis, and
                // raised by the width of the digit "1" as a vertical offset.
                tvAxisText.setX(mCordinate.xPointXAxis[0] - valueStrWidth);
                tvAxisText.setY(mCordinate.yPointYAxis[i] - textSizeWidth);
                ImageView tv = new ImageView(mContext);
                tv.setImageResource(R.drawable.shap_line_read);
                tv.setX(mCordinate.xPointXAxis[0]);
                tv.setY(mCordinate.yPointYAxis[i]);

                rlytLayoutContainer.addView(tvAxisText);
                rlytLayoutContainer.addView(tv);
            }
        }
    }

    private String simpleType = "";

    public boolean processClick(float clickX, float clickY, TextView mTvToolTip) {
        // The first rectangle that contains the point wins, and its index i is passed to ShowTip
        // as the reading index.
        for (int i = 0; i < mCordinate.rectAry.length; i++) {
            if (mCordinate.rectAry[i] != null && mCordinate.rectAry[i].contains((int) clickX, (int) clickY)) {
                Logd("contain x,y");
                ShowTip(mTvToolTip, i);
                return true;
            }
        }
        return false;
    }

    public void figure(OcuDataGraphCordinate s) {
        Logd("temper figure");
        simpleType = "mmol/L";
        mCordinate = s;
        // The coordinates are replaced before the flag is set, so the next onDraw uses the new
        // data, and the date paint gets the matching text size.
        mPaintText.setTextSize(mCordinate.textSizePx);
        isRefresh = true;
        Logd(s.wdith + " ## " + s.height);
        // invalidate must run on the UI thread; from any other thread, postInvalidate queues the
        // redraw instead.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    Path pathData;

    // 信息显示
    private void Logd(String msg) {
        LogUtils.d(TAG, msg);
    }
}
