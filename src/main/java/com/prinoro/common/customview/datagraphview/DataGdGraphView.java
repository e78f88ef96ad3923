/*
 * Draws a time-series chart from a precomputed coordinate object: a grid, a shaded target band,
 * time labels along the bottom, a line through every recorded reading and a colored dot at each.
 * onDraw does not compute any positions; it reads them all from that object and draws nothing
 * until figure() supplies it and requests a redraw. initYaxisRead fills a separate RelativeLayout
 * with value labels, guide lines and the high and low target labels. processClick checks whether a
 * tap falls inside one of the coordinate's rectangles, and ShowTip places a value tip above the
 * matching entry. Each public method reads mCordinate, so it must be set first, either by figure
 * or by the constructor that takes it.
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
import com.prinoro.common.utils.ScreenUtils;
import com.prinoro.smart.R;

public class DataGdGraphView extends View {
    private static final String TAG = "TemperView";



    private Paint mPaintGrid;
    private Paint mPaintControlRect;
    int mesureW, mesureH;

    private Paint mPaintLine;
    private Paint mPaintText;

    private Paint mPaintDot;
    private Paint mPaintDoti;
    private Paint mPaintClear;

    /**
     * Set only by figure(), so onDraw paints nothing until a coordinate object has been supplied
     * that way, even if the constructor already stored one.
     */
    private boolean isRefresh = false;


    private String simpleType=""; //当前数据单位
    private Context mContext;

    /**
     * Holds every screen position the view draws from; the arrays are indexed directly, so
     * xPointXAxis needs at least 30 entries, yPointYAxis at least 11, and readDataList at least
     * 30.
     */
    private DataGdGraphCordinate mCordinate;
    /**
     * Reused across frames and reset at the start of each path build, so earlier draws do not add
     * segments to it.
     */
    Path pathData;

    public DataGdGraphView(Context context,int i) {
        super(context);
        this.mContext=context;
        // init and setPaint read mContext, so it has to be assigned before these calls in every
        // constructor.
        init();
        setPaint();
    }

    public DataGdGraphView(Context context) {
        super(context);
        this.mContext=context;
        init();
        setPaint();
    }

    public DataGdGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext=context;
        init();
        setPaint();
    }

    public DataGdGraphView(Context context, DataGdGraphCordinate cordinate) {
        super(context);
        this.mCordinate=cordinate;
        this.mContext=context;
        init();
        setPaint();
    }

    private void init() {
        // A plain View skips onDraw unless this flag is cleared.
        setWillNotDraw(false);
        setWillNotCacheDrawing(false);
        pathData = new Path();
    }

    private void setPaint() {

        //坐标Paint
        mPaintGrid = new Paint();
        mPaintGrid.setAntiAlias(true);
        mPaintGrid.setColor(mContext.getResources().getColor(R.color.gray_line));
        mPaintGrid.setStyle(Paint.Style.STROKE);
        mPaintGrid.setStrokeWidth(1);

        //控制报警区域
        mPaintControlRect=new Paint();
        mPaintControlRect.setAntiAlias(true);
        mPaintControlRect.setColor(mContext.getResources().getColor(R.color.history_rect));
        mPaintControlRect.setStyle(Paint.Style.FILL);
        //线-线Paint
        mPaintLine = new Paint();
        mPaintLine.setAntiAlias(true);
        mPaintLine.setColor(mContext.getResources().getColor(R.color.text_green_nomal));
        mPaintLine.setStrokeWidth(1);
        mPaintLine.setStyle(Paint.Style.STROKE);
        //文字Paint
        mPaintText = new Paint();
        mPaintText.setAntiAlias(true);
        mPaintText.setColor(mContext.getResources().getColor(R.color.gray_line));
        mPaintText.setStyle(Paint.Style.FILL_AND_STROKE);

        //点画笔 (空心)
        mPaintDot = new Paint();
        mPaintDot.setAntiAlias(true);
        mPaintDot.setColor(Color.BLACK);
        mPaintDot.setStyle(Paint.Style.STROKE);
        mPaintDot.setStrokeWidth(3);
        mPaintDot.setTextSize(20);

        //圆-点画笔 (实心)
        mPaintDoti = new Paint();
        mPaintDoti.setAntiAlias(true);
        mPaintDoti.setColor(mContext.getResources().getColor(R.color.text_green_nomal));
        mPaintDoti.setStyle(Paint.Style.FILL_AND_STROKE);

        //用于清空的画笔
        mPaintClear = new Paint();
        // CLEAR mode erases the destination pixels wherever this paint draws.
        mPaintClear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public void figure(DataGdGraphCordinate cordinate) {
        LogUtils.d(TAG, "temper figure");
        simpleType="mmol/L";
        this.mCordinate=cordinate;
        // Text size is only known once the coordinate object arrives, so it is applied here rather
        // than in setPaint.
        mPaintText.setTextSize(mCordinate.textSizePx);
        isRefresh = true;
        LogUtils.d(TAG, mCordinate.wdith+" ## "+mCordinate.height);
        // invalidate may only be called on the UI thread; from any other thread postInvalidate
        // queues the redraw instead.
        if(Thread.currentThread() == Looper.getMainLooper().getThread()){
            invalidate();
        }else
            postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        LogUtils.d(TAG,"temper ondraw");
        super.onDraw(canvas);


        if (isRefresh) {
            //绘制网格线
            mPaintGrid.setColor(mContext.getResources().getColor(R.color.gray_line));
            mPaintGrid.setStrokeWidth(1);
            canvas.drawLine(mCordinate.xPointXAxis[0], mCordinate.yPointYAxis[0],
                    mCordinate.xPointXAxis[29], mCordinate.yPointYAxis[0], mPaintGrid);

            canvas.drawLine(mCordinate.xPointXAxis[0], mCordinate.yPointYAxis[10],
                    mCordinate.xPointXAxis[29], mCordinate.yPointYAxis[10], mPaintGrid);

            mPaintGrid.setColor(mContext.getResources().getColor(R.color.history_text_target));
            mPaintGrid.setStrokeWidth(3);
            //画控制报警区域
            mPaintGrid.setColor(mContext.getResources().getColor(R.color.history_text_target));
            // Although named x and y, these two hold the left and right edges of the band; w
            // becomes its bottom edge and z its top.
            int x=(int)mCordinate.xPointXAxis[0];
            int y=(int)mCordinate.xPointXAxis[29];
            // Type 1 on either target puts the bottom edge on the lowest grid line, and type 3
            // puts the top edge on the highest. Otherwise the edge stays 0, which is the top of
            // the view.
            int w=(mCordinate.targetLineTypeHeight==1 ||
                    mCordinate.targetLineTypeLow==1)?(int)mCordinate.yPointYAxis[0]:0;
            int z=(mCordinate.targetLineTypeHeight==3 ||
                    mCordinate.targetLineTypeLow==3)?(int)mCordinate.yPointYAxis[10]:0;
            // Type 2 is checked last, so it overrides both edges. For example, with a high type of
            // 2 and a low type of 1, z becomes yPointTargetHeight and w becomes yPointTargetLow,
            // not yPointYAxis[0].
            z=(mCordinate.targetLineTypeHeight==2 ||
                    mCordinate.targetLineTypeLow==2)?(int)mCordinate.yPointTargetHeight:z;
            w=(mCordinate.targetLineTypeHeight==2 ||
                    mCordinate.targetLineTypeLow==2)?(int)mCordinate.yPointTargetLow:w;
            canvas.drawRect(x,
                    z,
                    y,
                    w,
                    mPaintControlRect);


            mPaintGrid.setColor(mContext.getResources().getColor(R.color.gray_line));
            mPaintGrid.setStrokeWidth(1);
            // Draws 30 vertical grid lines and puts each entry's textTime one text height below
            // the bottom axis line at the same x.
            for (int i = 29; i >=0; i--) {
                canvas.drawLine(mCordinate.xPointXAxis[i], mCordinate.yPointYAxis[10],
                        mCordinate.xPointXAxis[i], mCordinate.yPointYAxis[0], mPaintGrid);

                canvas.drawText(mCordinate.readDataList.get(i).textTime, mCordinate.xPointXAxis[i], mCordinate.yPointYAxis[0] + mCordinate.textSizePx, mPaintText);
            }

            //构建数据路径
            boolean isPathHadPoint=false;
            pathData.reset();
            for (int i = 0; i < mCordinate.readDataList.size(); i++) {
                DataRead item=mCordinate.readDataList.get(i);
                // Each entry has 7 reading slots spaced xSectMin apart, starting at the entry's
                // own x; slot 3 of an entry at x=100 with xSectMin=10 is drawn at 130.
                for (int j = 0; j < 7; j++) {

                    // -1000 marks an empty slot; it is left out of both the path and the dots.
                    if (item.valAry[j]!=-1000) {
                        if(!isPathHadPoint){
                            pathData.moveTo(item.x+j*mCordinate.xSectMin, item.yCoorAry[j]);
                            isPathHadPoint=true;
                        }else
                            pathData.lineTo(item.x+j*mCordinate.xSectMin, item.yCoorAry[j]);
                    }
                }
            }
            mPaintLine.setColor(mContext.getResources().getColor(R.color.blue));
            //绘制线
            canvas.drawPath(pathData, mPaintLine);

            //绘制点
            for (int i = 0; i < mCordinate.readDataList.size(); i++) {
                DataRead item=mCordinate.readDataList.get(i);
                for (int j = 0; j < 7; j++) {

                    if (item.valAry[j]!=-1000) {
                        // Types other than 1, 2 or 3 keep whatever color the dot paint last had,
                        // which is the previous dot's color or the initial green from setPaint.
                        switch (item.getType(j)){
                            case 1:
                                mPaintDoti.setColor(mContext.getResources().getColor(R.color.line_green));
                                break;
                            case 2:
                                mPaintDoti.setColor(mContext.getResources().getColor(R.color.line_orange));
                                break;
                            case 3:
                                mPaintDoti.setColor(mContext.getResources().getColor(R.color.line_blue));
                                break;
                        }

                        // A filled radius-4 dot is drawn first, then a 5 px black ring stroked
                        // over it to give each point an outline.
                        canvas.drawCircle(item.x+j*mCordinate.xSectMin, item.yCoorAry[j], 4,mPaintDoti);
                        canvas.drawCircle(item.x+j*mCordinate.xSectMin, item.yCoorAry[j], 5,mPaintDot);
                        LogUtils.d(TAG,"drawCircle: x: "+(item.x+j*mCordinate.xSectMin)+" y: "+item.yCoorAry[j]);
                    }
                }
            }
        }
    }

    /**
     * Positions the tip using the entry's x and yBeforeDinner, and shows its first reading slot,
     * valAry[0], whatever the other slots hold. The tip is centered horizontally and raised by its
     * own height plus readScale. Width and height come from the TextView's last layout pass.
     */
    public void ShowTip(TextView mTipTime,int index){
        float indexX=mCordinate.readDataList.get(index).x;
        float indexY=mCordinate.readDataList.get(index).yBeforeDinner;
        float indexValue=mCordinate.readDataList.get(index).valAry[0];
        LogUtils.d(TAG,"processShowTip: "+indexX+" # "+indexY);
        mTipTime.setVisibility(View.VISIBLE);
        mTipTime.setTextSize(12);
        mTipTime.setText(indexValue+"");
        mTipTime.setX(indexX-(mTipTime.getWidth()/2));
        mTipTime.setY(indexY-mTipTime.getHeight()-mCordinate.readScale);
        mTipTime.setVisibility(View.VISIBLE);
    }
    /**
     * Does nothing for an empty coordinate object; otherwise it rebuilds the layout from scratch,
     * so repeated calls do not stack labels.
     */
    public void initYaxisRead(RelativeLayout layout) {

        if(mCordinate.isEmpter)
            return;
        layout.removeAllViews();

        // This local paint only measures text widths for placement; it is separate from the field
        // of the same name.
        TextPaint mPaintText = new TextPaint();
        mPaintText.setAntiAlias(true);
        mPaintText.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaintText.setTextSize(mCordinate.textSizePx);
        // The width of "1" serves as the vertical offset that lifts each label above its grid
        // line.
        String str = 1+ "";
        int sTh = (int) Layout.getDesiredWidth(str, 0, str.length(), mPaintText);
        // Index 0 is skipped, so the bottom line gets no label. The label for line i is yBase +
        // i*readScale; for example, yBase 2 and readScale 1.5 give 6.5 at i=3.
        for (int i = 1; i < mCordinate.yPointYAxis.length; i++) {
            // A high target of type 3 sits on the top line, so that line's scale label is left out
            // and only the target label appears there.
            if(i==mCordinate.yPointYAxis.length-1&&mCordinate.targetLineTypeHeight==3)
                continue;
            String s=Common.getFormatFloat(mCordinate.yBase+i*mCordinate.readScale);
            int sT = (int) Layout.getDesiredWidth(s, 0, s.length(), mPaintText);


            TextView valueTv = new TextView(mContext);
            valueTv.setTextColor(mContext.getResources().getColor(R.color.text_gray_color));
            valueTv.setTextSize(12);
            valueTv.setText(s);

            // Subtracting the measured text width makes each label end at the left edge of the
            // grid.
            valueTv.setX(mCordinate.xPointXAxis[0]-sT);
            valueTv.setY(mCordinate.yPointYAxis[i]-sTh);

            ImageView line=new ImageView(mContext);
            line.setImageResource(R.drawable.shap_line_read);
            line.setX(mCordinate.xPointXAxis[0]);
            line.setY(mCordinate.yPointYAxis[i]);
            layout.addView(valueTv);
            layout.addView(line);

        }
        TextView valueHeighTV = new TextView(mContext);
        valueHeighTV.setTextColor(mContext.getResources().getColor(R.color.history_text_target));
        valueHeighTV.setTextSize(12);
        valueHeighTV.setText(mCordinate.targetBsHeight+"");

        String hs=mCordinate.targetBsHeight+"";
        int sTHeigh = (int) Layout.getDesiredWidth(hs, 0, hs.length(), mPaintText);
        // Target labels are right-aligned to the screen edge with a 5 px margin. Their y follows
        // the same type codes as the shaded band, and any other type leaves y at 0.
        valueHeighTV.setX(ScreenUtils.screenWidth-sTHeigh-5);
        if(mCordinate.targetLineTypeHeight==1){
            valueHeighTV.setY(mCordinate.yPointYAxis[1]);
        }else if(mCordinate.targetLineTypeHeight==3){
            valueHeighTV.setY(mCordinate.yPointYAxis[10]);
        }else if(mCordinate.targetLineTypeHeight==2){
            valueHeighTV.setY(mCordinate.yPointTargetHeight);
        }
        layout.addView(valueHeighTV);

        TextView valueLowTV = new TextView(mContext);
        valueLowTV.setTextColor(mContext.getResources().getColor(R.color.history_text_target));
        valueLowTV.setTextSize(12);
        valueLowTV.setText(mCordinate.targetBsLow+"");

        String ls=mCordinate.targetBsLow+"";
        mPaintText.setAntiAlias(true);
        mPaintText.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaintText.setTextSize(mCordinate.textSizePx);
        int sTLow = (int) Layout.getDesiredWidth(ls, 0, ls.length(), mPaintText);
        valueLowTV.setX(ScreenUtils.screenWidth-sTLow-5);
        if(mCordinate.targetLineTypeLow==1){
            valueLowTV.setY(mCordinate.yPointYAxis[1]);
        }else if(mCordinate.targetLineTypeLow==3){
            valueLowTV.setY(mCordinate.yPointYAxis[10]);
        }else if(mCordinate.targetLineTypeLow==2){
            valueLowTV.setY(mCordinate.yPointTargetLow);
        }

        layout.addView(valueLowTV);

    }

    /**
     * Indexes rectAry and readDataList the same way, so rectangle i must belong to entry i. The
     * first rectangle containing the truncated point wins, and true is returned only when a tip
     * was shown.
     */
    public boolean processClick(float x,float y, TextView mTipTime) {
        for (int i = 0; i < mCordinate.rectAry.length; i++) {
            if(mCordinate.rectAry[i]!=null){
                if (mCordinate.rectAry[i].contains((int)x,(int)y)){
                    LogUtils.d(TAG,"contain x,y");
                    ShowTip(mTipTime,i);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Truncates the coordinate object's float width, and below its height, to whole pixels.
     */
    public int getWdith(){
        return (int)mCordinate.wdith;
    }

    public int getHeigh(){
        return (int)mCordinate.height;
    }
}
