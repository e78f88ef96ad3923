/*
 * Draws a multi-series line chart on a Canvas from a coordinate object: vertical date ticks,
 * horizontal grid lines, one polyline per series, and a labelled dot for each reading. The
 * coordinate object is handed in through figure(), which sizes every per-series paint and path by
 * its mutiSize, sets isRefresh and requests a redraw. Until then onDraw returns early. onDraw only
 * reads the x, y[] and value[] fields already stored on each reading, and skips a value of 9999
 * when joining lines after the first reading and when drawing dots. initYaxisRead runs separately
 * and places y-axis labels as TextViews in a caller-supplied RelativeLayout, using the same
 * coordinate data.
 */
package com.prinoro.common.customview.datagraphview.mutiview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.os.Looper;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinoro.common.customview.datagraphview.frame.BaseCordinate;
import com.prinoro.common.utils.Common;
import com.prinoro.common.utils.HealthUtils;
import com.prinoro.common.utils.LogUtils;
import com.prinoro.common.utils.ScreenUtils;
import com.prinoro.smart.R;

public class AnnoDataGraphViewMuti extends View {
    private Context mContext;
    private BaseCordinate mCordinate;
    /**
     * mPaintGrid is created with a 2dp stroke, but onDraw resets it to 1 px before every draw.
     */
    private Paint mPaintGrid,mPaintHori,mPaintControlRect;
    /**
     * One Path per series. Each is reset at the start of every onDraw and rebuilt, and the array
     * length equals mutiSize of the coordinate passed to figure.
     */
    Path[] pathData;
    private Paint[] mPaintLine,mPaintDoti;
    private Paint mPaintDotiCenter,mPaintDotiException;

    /**
     * Selects how out-of-range dots are decided: TYPE_BP uses the blood-pressure helpers per
     * series, and any other value uses each reading's isExcep flag.
     */
    private int type;
    public static final int TYPE_BP=1;//血压
    public static final int TYPE_GLUCOSE=2;//血糖
    public static final int TYPE_OXYGEN=3;//血氧
    public static final int TYPE_VELOCITY=4;//血流速度
    private Paint mPaintText;
    private Paint mPaintDot,mPaintClear;
    private Paint[] mPaintTextValue;
    private Paint mPaintTextValueExcep;

    public void setType(int type) {
        this.type = type;
    }

    /**
     * This constructor stores the coordinate but builds no paints, so figure still has to run
     * before anything is drawn.
     */
    public AnnoDataGraphViewMuti(Context context, BaseCordinate cordinate) {
        super(context);
        mCordinate = cordinate;
        mContext = context;
        init();
    }

    public AnnoDataGraphViewMuti(Context context) {
        super(context);
        mContext=context;
        init();
    }

    Path pathHori;
    public AnnoDataGraphViewMuti(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext=context;
        init();
    }

    public AnnoDataGraphViewMuti(Context context, int compareType) {
        super(context);
        mContext=context;
        init();
    }
    private void init(){
        // Needed so the framework calls onDraw for this View.
        setWillNotDraw(false);
        setWillNotCacheDrawing(false);
    }


    /**
     * Builds every Paint and Path. Array lengths come from mCordinate.mutiSize, so this must run
     * after mCordinate is set, which figure ensures by assigning it first.
     */
    private void initPain() {
        mPaintGrid = new Paint();
        mPaintGrid.setAntiAlias(true);
        mPaintGrid.setColor(mContext.getResources().getColor(R.color.gray_line));
        mPaintGrid.setStyle(Paint.Style.STROKE);
        mPaintGrid.setStrokeWidth(ScreenUtils.dip2px(2));
        mPaintHori = new Paint();
        mPaintHori.setAntiAlias(true);
        mPaintHori.setColor(mContext.getResources().getColor(R.color.gray_light));
        mPaintHori.setStyle(Paint.Style.STROKE);
        // Dashes of 20 px drawn and 10 px gap, used for the inner horizontal grid lines.
        mPaintHori.setPathEffect(new DashPathEffect(new float[]{20, 10}, 0));
        mPaintHori.setStrokeWidth(1);
        mPaintControlRect = new Paint();
        mPaintControlRect.setAntiAlias(true);
        mPaintControlRect.setColor(mContext.getResources().getColor(R.color.history_rect));
        mPaintControlRect.setStyle(Paint.Style.FILL);
        pathData=new Path[mCordinate.mutiSize];
        pathHori = new Path();
        mPaintLine=new Paint[mCordinate.mutiSize];
        mPaintDoti=new Paint[mCordinate.mutiSize];
        mPaintTextValue=new Paint[mCordinate.mutiSize];
        mPaintDotiCenter=new Paint();
        mPaintDotiCenter.setAntiAlias(true);
        mPaintDotiCenter.setStyle(Paint.Style.FILL);
        mPaintDotiCenter.setStrokeWidth(ScreenUtils.dip2px(3));
        mPaintDotiCenter.setColor(mContext.getResources().getColor(R.color.white));
        //异常颜色
        mPaintDotiException=new Paint();
        mPaintDotiException.setAntiAlias(true);
        mPaintDotiException.setStrokeWidth(ScreenUtils.dip2px(2));
        mPaintDotiException.setStyle(Paint.Style.STROKE);
        mPaintDotiException.setAntiAlias(true);
        mPaintDotiException.setStyle(Paint.Style.STROKE);
        mPaintDotiException.setStrokeWidth(ScreenUtils.dip2px(2));
        mPaintDotiException.setColor(mContext.getResources().getColor(R.color.common_orange_line));
        //异常数值text
        mPaintTextValueExcep=new Paint();
        mPaintTextValueExcep.setTextSize(mCordinate.textSizeValuePx);
        mPaintTextValueExcep.setTypeface(Typeface.create("System", Typeface.NORMAL));
        mPaintTextValueExcep.setTextAlign(Paint.Align.CENTER);
        mPaintTextValueExcep.setColor(mContext.getResources().getColor(R.color.common_orange_line));
        // Series 0 is blue and series 1 to 3 are green. A series index of 4 or more matches no
        // case and keeps the Paint default color.
        for (int i = 0; i <mCordinate.mutiSize ; i++) {
            pathData[i]=new Path();
            mPaintLine[i]=new Paint();
            mPaintDoti[i]=new Paint();
            mPaintTextValue[i]=new Paint();
            mPaintLine[i].setAntiAlias(true);
            mPaintLine[i].setStrokeWidth(ScreenUtils.dip2px(2));
            mPaintLine[i].setStyle(Paint.Style.STROKE);
            mPaintDoti[i].setAntiAlias(true);
            mPaintDoti[i].setStyle(Paint.Style.STROKE);
            mPaintDoti[i].setStrokeWidth(ScreenUtils.dip2px(2));
            mPaintTextValue[i].setTextSize(mCordinate.textSizeValuePx);
            mPaintTextValue[i].setTypeface(Typeface.create("System", Typeface.NORMAL));
            mPaintTextValue[i].setTextAlign(Paint.Align.CENTER);
            switch (i){
                case 0:
                    mPaintLine[i].setColor(mContext.getResources().getColor(R.color.ocu_dot_blue));
                    mPaintDoti[i].setColor(mContext.getResources().getColor(R.color.ocu_dot_blue));
                    mPaintTextValue[i].setColor(mContext.getResources().getColor(R.color.ocu_dot_blue));
                    break;
                case 1:
                    mPaintLine[i].setColor(mContext.getResources().getColor(R.color.ocu_dot_green));
                    mPaintDoti[i].setColor(mContext.getResources().getColor(R.color.ocu_dot_green));
                    mPaintTextValue[i].setColor(mContext.getResources().getColor(R.color.ocu_dot_green));
                    break;
                case 2:
                    mPaintLine[i].setColor(mContext.getResources().getColor(R.color.ocu_dot_green));
                    mPaintDoti[i].setColor(mContext.getResources().getColor(R.color.ocu_dot_green));
                    mPaintTextValue[i].setColor(mContext.getResources().getColor(R.color.ocu_dot_green));
                    break;
                case 3:
                    mPaintLine[i].setColor(mContext.getResources().getColor(R.color.ocu_dot_green));
                    mPaintDoti[i].setColor(mContext.getResources().getColor(R.color.ocu_dot_green));
                    mPaintTextValue[i].setColor(mContext.getResources().getColor(R.color.ocu_dot_green));
                    break;
            }
        }
        mPaintText=new Paint();
        mPaintText.setAntiAlias(true);
        mPaintText.setColor(mContext.getResources().getColor(R.color.gray_line));
        mPaintText.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaintText.setTextSize(mCordinate.textSizePx);

        mPaintDot=new Paint();
        mPaintDot.setAntiAlias(true);
        mPaintDot.setColor(Color.BLACK);
        mPaintDot.setStyle(Paint.Style.STROKE);
        mPaintDot.setStrokeWidth(3f);
        mPaintDot.setTextSize(20);
        mPaintClear=new Paint();
        mPaintClear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }
    /**
     * Guards onDraw: it stays false until figure has supplied coordinates and paints, so a draw
     * pass before then touches no uninitialised paint.
     */
    private boolean isRefresh=false;
    public void figure(BaseCordinate cordinate) {
        LogUtils.d(TAG, "temper figure");
        mCordinate=cordinate;
        initPain();
        isRefresh=true;
        LogUtils.d(TAG, mCordinate.wdith+" ## "+mCordinate.height);
		// invalidate may only be called on the UI thread, so calls from other threads use
		// postInvalidate, which lets figure be called from any thread.
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			invalidate();
		} else {
			postInvalidate();
		}
	}
    private static final String TAG="TemperView";
    private String simpleType="";
    @Override
    protected void onDraw(Canvas canvas) {
        LogUtils.d(TAG, "temper ondraw");
        super.onDraw(canvas);
        if(!isRefresh)
            return;

        // The grid paint is set to a 1 px width before every draw, so both the axis ticks and the
        // solid outer horizontal lines are hairlines.
        mPaintGrid.setColor(mContext.getResources().getColor(R.color.gray_line));
        mPaintGrid.setStrokeWidth(1);
        mPaintGrid.setColor(mContext.getResources().getColor(R.color.gray_line));
        mPaintGrid.setStrokeWidth(1);
        //竖线
        for (int i = mCordinate.readDataList.size()-1; i >=0; i--) {
            canvas.drawLine(mCordinate.readDataList.get(i).x, mCordinate.yPointYAxis[0]
                , mCordinate.readDataList.get(i).x, mCordinate.yPointYAxis[0]+mCordinate.textSizePx*0.4f
            , mPaintGrid);
            canvas.drawText(mCordinate.readDataList.get(i).dateMD,
                    mCordinate.readDataList.get(i).x-mCordinate.textSizePx*1.3f, mCordinate.yPointYAxis[0]+mCordinate.textSizePx*1.2f, mPaintText);
            canvas.drawText(mCordinate.readDataList.get(i).dateHM, 
                    mCordinate.readDataList.get(i).x-mCordinate.textSizePx*1.3f, mCordinate.yPointYAxis[0]+mCordinate.textSizePx*2.5f, mPaintText);
        }
        //横线
        for (int i = 0; i <mCordinate.ySegment; i++) {
        	// Only the first and last horizontal lines are solid; the lines between use the dashed
        	// paint.
        	if(i==0||i==mCordinate.ySegment-1){
        		canvas.drawLine(mCordinate.xOPoint, mCordinate.yPointYAxis[i]
        				, mCordinate.xOPoint+mCordinate.wdith, mCordinate.yPointYAxis[i]
        						, mPaintGrid);
        	}else{
        		canvas.drawLine(mCordinate.xOPoint, mCordinate.yPointYAxis[i]
        				, mCordinate.xOPoint+mCordinate.wdith, mCordinate.yPointYAxis[i]
        						, mPaintHori);
        	}
        }
        // Paths persist across draws, so they must be cleared before rebuilding or points from the
        // previous draw would be drawn again.
        for (int i = 0; i <pathData.length; i++) {
            pathData[i].reset();
        }
        // Counts the lineTo segments added to each series path since it was last drawn and
        // restarted.
        int pathCount[] = new int[mCordinate.mutiSize];
        boolean isFirstPoint=true;
        for (int j = 0; j < mCordinate.readDataList.size(); j++) {
            OcuDataReadMuti readData = mCordinate.readDataList.get(j);
            for (int k = 0; k < mCordinate.mutiSize; k++) {
                //计算原始的圆点
                if(isFirstPoint){
                    // The first reading starts every series path, even where its value is 9999.
                    pathData[k].moveTo(readData.x, readData.y[k]);
                    LogUtils.d(TAG, "move to:  x:"+readData.x+"  y:"+readData.y[k]+"  data:"+readData.value[k]);
                }else{
                    // A 9999 reading adds no segment, so the line runs straight from the previous
                    // valid point to the next one.
                    if(readData.value[k] != 9999){
                        //点在合法范围内才连线
                        pathData[k].lineTo(readData.x, readData.y[k]);
                        pathCount[k]++;
                        LogUtils.d(TAG, "line to:  x:"+readData.x+"  y:"+readData.y[k]+"  data:"+readData.value[k]);
                    }
                }
                //检查是否符合条件去连续画线
                if(pathCount[k]>10){
                    canvas.drawPath(pathData[k], mPaintLine[k]);
                    LogUtils.d(TAG, "drawpath since pathconut to 10, position :"+j+"  index:"+k);
                    pathData[k].reset();
                    pathData[k].moveTo(readData.x, readData.y[k]);
                    pathCount[k]=0;
                }
            }
            isFirstPoint=false;
        }

        //畫剩下的線
        for (int i = 0; i < mCordinate.mutiSize; i++) {
            // A series whose remaining path has no segments, because everything was flushed or all
            // later values were 9999, is not drawn again.
            if(pathCount[i]>0){
                canvas.drawPath(pathData[i], mPaintLine[i]);
                LogUtils.d(TAG, "drawpath since pathconut to tail, tail :"+pathCount[i]+"  index:"+i);
            }
        }

        // 畫點
        for (int j = 0; j < mCordinate.readDataList.size(); j++) {
            OcuDataReadMuti readData = mCordinate.readDataList.get(j);
            for (int k = 0; k < mCordinate.mutiSize; k++) {
                // A 9999 reading gets neither a dot nor a label.
                if(readData.value[k] == 9999){
                    continue;
                }
                String valueString;
                // The int cast truncates toward zero, so 120.7 shows as "120"; otherwise the
                // float's default string, such as "120.7", is shown.
                if(mCordinate.isInt){
                    valueString=""+(int)readData.value[k];
                }else{
                    valueString=""+readData.value[k];
                }
                boolean isExceptValue;
                // For blood pressure, series 0 is checked with the high-pressure helper and every
                // other series with the low-pressure one, and a status other than 1 marks the dot.
                // Other types use one isExcep flag for all series of the reading.
                if (type == TYPE_BP){		//判断是否越界
                    if (k== 0)
                        isExceptValue=HealthUtils.statusHeighBp(valueString)!=1;
                    else
                        isExceptValue=HealthUtils.statusLowBp(valueString)!=1;
                } else {
                    isExceptValue=readData.isExcep;
                }
                // A 4dp stroked ring in the series or orange color, with a filled white 3dp disc
                // over it, makes a hollow dot that hides the line underneath. The value text is
                // centred 9dp above the dot's centre.
                canvas.drawCircle(readData.x, readData.y[k]
                        , ScreenUtils.dip2px(4), isExceptValue?mPaintDotiException: mPaintDoti[k]);	//圆点
                canvas.drawCircle(readData.x, readData.y[k]
                        , ScreenUtils.dip2px(3), mPaintDotiCenter);
                canvas.drawText(valueString, readData.x,
                        readData.y[k]-ScreenUtils.dip2px(9), isExceptValue?mPaintTextValueExcep: mPaintTextValue[k]);
            }
        }
    }

    /**
     * mCordinate must already be set. When it is flagged empty nothing happens, and read keeps its
     * old children.
     */
    public void initYaxisRead(RelativeLayout read) {
        if(mCordinate.isEmpter)
            return;
        // Clearing first lets this be called repeatedly without stacking duplicate labels.
        read.removeAllViews();
        View view=new View(mContext);
        // Adds a 1dp-wide light vertical line just left of the origin, starting 5dp below the top
        // grid line and as tall as the distance from the top line to the bottom line.
        view.setX(mCordinate.xOPoint-ScreenUtils.dip2px(2));
        view.setY(mCordinate.yPointYAxis[mCordinate.ySegment-1]+ScreenUtils.dip2px(5));
        view.setBackgroundColor(mContext.getResources().getColor(R.color.gray_light));
        read.addView(view);
        int width=ScreenUtils.dip2px(1);
        int height=(int) (mCordinate.yPointYAxis[0]-mCordinate.yPointYAxis[mCordinate.ySegment-1]);
        view.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        TextPaint paintTextValueCenter=new TextPaint();
        paintTextValueCenter.setAntiAlias(true);
        paintTextValueCenter.setStyle(Paint.Style.FILL_AND_STROKE);
        paintTextValueCenter.setTextSize(mCordinate.textSizePx);
        // The width of "1" serves as the vertical offset that lifts each label onto its grid line.
        int height2=(int) Layout.getDesiredWidth("1", 0, 1, paintTextValueCenter);
        for (int j = 0; j < mCordinate.yPointYAxis.length; j++) {
			// When the upper target lies above the range, the topmost label is left out.
			if(j==mCordinate.yPointYAxis.length-1&&mCordinate.targetLineTypeHeight==mCordinate.TARGET_LINE_UP)
				continue;
			// The label value grows linearly with the index: with yBase 57 and readScale 9.6, j=3
			// gives 85.8, or 85 when isInt.
			float valueItem=mCordinate.yBase+j*mCordinate.readScale;
            String valueString=""+ (mCordinate.isInt? (int)valueItem: Common.getFormatFloat(valueItem));
			int width2=(int) Layout.getDesiredWidth(valueString, 0, valueString.length(), paintTextValueCenter);
            width2=width2+ScreenUtils.dip2px(4);
            TextView textItem=new TextView(mContext);
            textItem.setTextColor(mContext.getResources().getColor(R.color.text_gray_color));
            textItem.setTextSize(mCordinate.TextSizeDp);
            textItem.setText(valueString);
            // The measured text width plus 4dp is subtracted from xOPoint, so each label ends just
            // left of the axis.
            textItem.setX(mCordinate.xOPoint-width2);
            textItem.setY(mCordinate.yPointYAxis[j]-height2+ScreenUtils.dip2px(5));
            read.addView(textItem);
        }
    }

    // 血压类型下按收缩压/舒张压判断该值的状态
    private boolean isExceptValue(String valueString, int index) {
        // Non-BP types always yield false. For BP it returns true when the matching status helper
        // reports 1.
        boolean isExceptValue = false;
        if (type == TYPE_BP){
            if (index== 0)
                isExceptValue=HealthUtils.statusHeighBp(valueString)==1;
            else
                isExceptValue=HealthUtils.statusLowBp(valueString)==1;
        }
        return isExceptValue;
    }
    /**
     * The dimensions are floats in the coordinate and are truncated to int here.
     */
    public int getWdith() {
        return (int) mCordinate.wdith;
    }
    public int getHeigh() {
        return (int) mCordinate.height;
    }
}
