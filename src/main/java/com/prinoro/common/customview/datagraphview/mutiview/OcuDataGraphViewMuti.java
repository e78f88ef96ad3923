/*
 * Draws a multi-series line chart on a fixed grid, using a coordinate object that already holds
 * pixel positions for the axes and the readings. figure() stores that object, builds one line
 * paint, one dot paint and one path per series from its mutiSize, sets the refresh flag and
 * requests a redraw. onDraw does nothing until then; after that it paints the grid, date labels,
 * lines and dots. initYaxisRead separately fills a caller's layout with y-axis labels. The other
 * public methods read the coordinate object, so it must first be set through figure or the
 * coordinate constructor.
 */
package com.prinoro.common.customview.datagraphview.mutiview;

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

public class OcuDataGraphViewMuti extends View {

    private final static String TAG = "TemperView";
    /**
     * Set only by figure(); until then onDraw returns at once, which keeps it away from paints and
     * paths that are still null.
     */
    private boolean isRefresh = false;
    private String simpleType = "";
    private OcuDataGraphCordinateMuti mCordinate;
    private Context mContext;
    private Paint mPaintGrid;
    private Paint mPaintControlRect;
    private Paint mPaintText;
    private Paint[] mPaintLine;
    private Paint[] mPaintDoti;
    /**
     * One path per series, indexed like each reading's value and y arrays; rebuilt on every draw.
     */
    Path[] pathData;
    private Paint mPaintDot;
    private Paint mPaintClear;

    public OcuDataGraphViewMuti(Context context,
                                AttributeSet attributeSet) {
        super(context, attributeSet);
        mContext = context;
        init();
    }

    public OcuDataGraphViewMuti(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public OcuDataGraphViewMuti(Context context, int simpleType) {
        super(context);
        mContext = context;
        init();
    }

    public OcuDataGraphViewMuti(Context context,
                                OcuDataGraphCordinateMuti coordinate) {
        super(context);
        mCordinate = coordinate;
        mContext = context;
        init();
    }

    /**
     * Clears the will-not-draw flag so the framework calls onDraw for this view.
     */
    private void init() {
        setWillNotDraw(false);
        setWillNotCacheDrawing(false);
    }

    /**
     * Reads mCordinate, so it runs inside figure() after mCordinate is assigned; the per-series
     * arrays are sized by mutiSize and recreated on each figure() call.
     */
    private void initPain() {

        mPaintGrid = new Paint();
        mPaintGrid.setAntiAlias(true);
        mPaintGrid.setColor(mContext.getResources().getColor(R.color.gray_line));
        mPaintGrid.setStyle(Paint.Style.STROKE);
        mPaintGrid.setStrokeWidth(1);

        mPaintControlRect = new Paint();
        mPaintControlRect.setAntiAlias(true);
        mPaintControlRect.setColor(mContext.getResources().getColor(R.color.history_rect));
        mPaintControlRect.setStyle(Paint.Style.FILL);

        pathData = new Path[mCordinate.mutiSize];
        mPaintLine = new Paint[mCordinate.mutiSize];
        mPaintDoti = new Paint[mCordinate.mutiSize];
        for (int i = 0;i < mCordinate.mutiSize; i++) {
            pathData[i] = new Path();
            mPaintLine[i] = new Paint();
            mPaintDoti[i] = new Paint();
            mPaintLine[i].setAntiAlias(true);
            mPaintLine[i].setStrokeWidth(3);
            mPaintLine[i].setStyle(Paint.Style.STROKE);
            mPaintDoti[i].setAntiAlias(true);
            mPaintDoti[i].setStyle(Paint.Style.FILL_AND_STROKE);
            mPaintDoti[i].setStrokeWidth(5);
            // Series 0 and 1 get distinct colors, 2 and 3 reuse existing ones, and any series past
            // index 3 gets no color set here.
            switch (i){
                case 0:
                    mPaintLine[i].setColor(mContext.getResources().getColor(R.color.ocu_line_blue));
                    mPaintDoti[i].setColor(mContext.getResources().getColor(R.color.ocu_dot_blue));
                    break;
                case 1:
                    mPaintLine[i].setColor(mContext.getResources().getColor(R.color.ocu_line_green));
                    mPaintDoti[i].setColor(mContext.getResources().getColor(R.color.ocu_dot_green));
                    break;
                case 2:
                    mPaintLine[i].setColor(mContext.getResources().getColor(R.color.ocu_line_blue));
                    mPaintDoti[i].setColor(mContext.getResources().getColor(R.color.ocu_dot_green));
                    break;
                case 3:
                    mPaintLine[i].setColor(mContext.getResources().getColor(R.color.ocu_line_blue));
                    mPaintDoti[i].setColor(mContext.getResources().getColor(R.color.ocu_dot_green));
                    break;
            }
        }

        mPaintText = new Paint();
        mPaintText.setAntiAlias(true);
        mPaintText.setColor(mContext.getResources().getColor(R.color.gray_line));
        mPaintText.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaintText.setTextSize(mCordinate.textSizePx);

        mPaintDot = new Paint();
        mPaintDot.setAntiAlias(true);
        mPaintDot.setColor(Color.BLACK);
        mPaintDot.setStyle(Paint.Style.STROKE);
        mPaintDot.setStrokeWidth(3);
        mPaintDot.setTextSize(20);

        mPaintClear = new Paint();
        mPaintClear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));


    }

    int mesureW;
    int mesureH;

    /**
     * 画类型折线
     *
     * @param type
     */
    public void figure(OcuDataGraphCordinateMuti type) {
        LogUtils.d(TAG, "temper figure");
        mCordinate = type;
        initPain();
        isRefresh = true;

        LogUtils.d(TAG, type.wdith + " ## " + type.height);

        // invalidate() must be called on the UI thread, so a call from any other thread posts the
        // redraw instead.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        LogUtils.d(TAG, "temper ondraw");
        super.onDraw(canvas);

        if (this.isRefresh == false) {
            return;
        }

        mPaintGrid.setColor(mContext.getResources().getColor(R.color.gray_line));
        mPaintGrid.setStrokeWidth(1);
        // Left edge of the plot, from row 0 to row 10; the grid needs at least 11 y positions and
        // 20 x positions.
        canvas.drawLine(mCordinate.xPointXAxis[0], mCordinate.yPointYAxis[0],
                mCordinate.xPointXAxis[0],
                mCordinate.yPointYAxis[10], mPaintGrid);

        mPaintGrid.setColor(mContext.getResources().getColor(R.color.gray_line));
        mPaintGrid.setStrokeWidth(1);
        // One vertical line per placed reading: only the first xSegment readings get an x slot,
        // and only those are drawn. Each date label sits under its reading's x.
        int placed = Math.min(mCordinate.readDataList.size(), mCordinate.xSegment);
        for (int i = placed-1; i >= 0; i--) {

            canvas.drawLine(mCordinate.xPointXAxis[i],
                    mCordinate.yPointYAxis[10],
                    mCordinate.xPointXAxis[i], mCordinate.yPointYAxis[0], mPaintGrid);

            canvas.drawText(mCordinate.readDataList.get(i).dateMD,
                    mCordinate.readDataList.get(i).x,
                    mCordinate.yPointYAxis[0] + mCordinate.textSizePx, mPaintText);

        }

        // Fixed vertical lines at x slots 1 to 18; slot 19 is used only as the right end of the
        // horizontal lines, so the grid spans 20 columns however many readings exist.
        for (int i = 1; i < 19; i++) {

            canvas.drawLine(mCordinate.xPointXAxis[i],
                    mCordinate.yPointYAxis[10],
                    mCordinate.xPointXAxis[i], mCordinate.yPointYAxis[0], mPaintGrid);

        }

        // Eleven horizontal lines, one per y row 0 to 10, each running from the first to the last
        // x slot.
        for (int i = 0; i <= 10; i++) {

            canvas.drawLine(mCordinate.xPointXAxis[0],
                    mCordinate.yPointYAxis[i],
                    mCordinate.xPointXAxis[19],
                    mCordinate.yPointYAxis[i], mPaintGrid);

        }


        // Clears the previous draw's paths so lines don't pile up across redraws.
        for (int i = 0; i < pathData.length; i++) {
            pathData[i].reset();
        }
        int[] count = new int[mCordinate.mutiSize];
        // False only while the first placed reading is handled: that reading starts every series
        // with moveTo, even a series whose value is UNUSE.
        boolean isFrist = false;
        for (int i = 0; i < placed; i++) {

            OcuDataReadMuti ocuDataReadMuti = mCordinate.readDataList.get(i);

            for(int n = 0;n < mCordinate.mutiSize;n++) {
                if (isFrist == false) {
                    pathData[n].moveTo(ocuDataReadMuti.x, ocuDataReadMuti.y[n]);
                }else {
                    // An UNUSE value adds no segment and no count, so that series' next real value
                    // joins straight to its last real point, bridging the gap.
                    if (ocuDataReadMuti.value[n] == OcuDataReadMuti.UNUSE) {
                        continue;
                    }
                    pathData[n].lineTo(ocuDataReadMuti.x, ocuDataReadMuti.y[n]);
                    count[n]++;
                }

                // flush the path in segments of ten lines
                if (count[n] > 10) {
                    // With no gaps, count reaches 11 at the 12th placed reading; the path is
                    // stroked, then restarted at that same point so the next segment stays joined.
                    canvas.drawPath(pathData[n], mPaintLine[n]);
                    pathData[n].reset();
                    pathData[n].moveTo(ocuDataReadMuti.x, ocuDataReadMuti.y[n]);
                    count[n] = 0;
                }
            }
            if (isFrist == false) {
                isFrist = true;
            }

        }
        // Strokes what remains after the last flush; a series with count 0 has had only a moveTo
        // since then and nothing to draw.
        for(int n = 0;n < mCordinate.mutiSize;n++) {
            if (count[n] > 0) {
                canvas.drawPath(pathData[n], mPaintLine[n]);
            }
        }



        // Dots go on after all lines so they sit on top: a radius-4 circle per placed reading and
        // series, at that reading's precomputed y.
        for (int i = 0; i < placed; i++) {

            OcuDataReadMuti ocuDataReadMuti = mCordinate.readDataList.get(i);
            for(int n = 0;n < mCordinate.mutiSize;n++) {
                canvas.drawCircle(ocuDataReadMuti.x, ocuDataReadMuti.y[n], 4, mPaintDoti[n]);
            }

        }


    }

    /**
     * Builds y-axis labels as child views of the given layout instead of drawing them on the
     * canvas; when isEmpter is set, it does nothing and any old children stay.
     */
    public void initYaxisRead(RelativeLayout horView_RelativeLayout_bar) {

        if (!mCordinate.isEmpter) {
            horView_RelativeLayout_bar.removeAllViews();

            TextPaint mPaintText = new TextPaint();
            mPaintText.setAntiAlias(true);
            mPaintText.setStyle(Paint.Style.FILL_AND_STROKE);
            mPaintText.setTextSize(mCordinate.textSizePx);
            // 纵坐标文字宽度
            int desireLong = (int) Layout.getDesiredWidth("1", 0, 1, mPaintText);
            // 填充纵坐标文字
            for (int i = 1; i < mCordinate.yPointYAxis.length - 1; i++) {
                if (i == mCordinate.yPointYAxis.length - 1) {
                    if (mCordinate.targetLineTypeHeight == 3) {
                        continue;
                    }
                }
                // The label value grows by readScale per row from yBase: yBase 0 and readScale 0.5
                // give 1.0 at row 2. Row 0 and the last row get no label.
                float yBase = mCordinate.yBase + i * mCordinate.readScale;

                String yStr = "";
                if (mCordinate.isInt) {
                    // Integer mode truncates with a cast, so 2.7 shows as 2.
                    yStr = "" + (int) yBase;
                } else {
                    yStr = Common.getFormatFloat(yBase);
                }
                // 计算文字的宽度
                int ylen = (int) Layout.getDesiredWidth(yStr, 0, yStr.length(), mPaintText);

                TextView tv = new TextView(mContext);
                tv.setTextColor(mContext.getResources().getColor(R.color.text_gray_color));
                tv.setTextSize(10);
                tv.setText(yStr);
                // Right-aligns the label against the axis. The width is measured at textSizePx,
                // while the TextView itself is sized at 10 sp.
                tv.setX(mCordinate.xPointXAxis[0] - ylen);
                // Lifts the label by the measured width of "1", used here as the vertical offset
                // above the row line.
                tv.setY(mCordinate.yPointYAxis[i] - desireLong);

                ImageView image_yaxis = new ImageView(mContext);
                image_yaxis.setImageResource(R.drawable.shap_line_read);
                image_yaxis.setX(mCordinate.xPointXAxis[0]);
                image_yaxis.setY(mCordinate.yPointYAxis[i]);

                horView_RelativeLayout_bar.addView(tv);
                horView_RelativeLayout_bar.addView(image_yaxis);


            }

        }
    }

    /**
     * 判断是否点击到按钮区域
     *
     * @param x
     * @param y
     * @return
     */
    public boolean processClick(float x, float y, TextView textView) {

        // Returns true once the point, truncated to whole pixels, falls in any non-null rectangle
        // of rectAry.
        for (int i = 0; i < mCordinate.rectAry.length; i++) {
            if (mCordinate.rectAry[i] != null) {
                if (mCordinate.rectAry[i].contains((int) x, (int) y)) {
                    LogUtils.d(TAG, "contain x,y");
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Width and height are stored as floats in the coordinate object and truncated here.
     */
    public int getWdith() {
        return (int) mCordinate.wdith;
    }

    public int getHeigh() {
        return (int) mCordinate.height;
    }
}
