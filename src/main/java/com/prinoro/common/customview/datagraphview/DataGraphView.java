/*
 * Draws a blood-sugar history chart from a DataGraphCordinate that holds precomputed pixel
 * positions and readings. figure() stores that object and requests a redraw, and onDraw() paints
 * the grid, a shaded target band, time labels, one polyline and colored dots. initYaxisRead()
 * builds y-axis and target labels as child views of a separate RelativeLayout. processClick()
 * hit-tests a touch against the cordinate's rectangles and positions a tip through ShowTip(). All
 * of these read the same mCordinate, so it must be set first, either by the coordinate constructor
 * or by figure().
 */
package com.prinoro.common.customview.datagraphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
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

/** 曲线折线等图形 */
public class DataGraphView extends View {
	private static final String TAG = "TemperView";
	private Context mContext;

	private Paint mPaintClear;
	private Paint mPaintLine;
	private Paint mPaintDot; // 数值点
	private Paint mPaintDoti;
	private Paint mPaintControlRect; // 达标区域
	private Paint mPaintGrid; // 网格线
	/**
	 * Only the coordinate constructor and figure() set this; every method except onDraw() and
	 * figure() dereferences it without a check.
	 */
	private DataGraphCordinate mCordinate;
	private Paint mPaintText;
	/**
	 * Reused on every draw and reset before each polyline build, so segments from the previous
	 * frame are not kept.
	 */
	Path pathData;
	int mesureW;
	int mesureH;
	/**
	 * Keeps onDraw() from touching mCordinate before figure() has run; it is never cleared, so
	 * later redraws repaint the last figure.
	 */
	private boolean isRefresh = false;

	private String simpleType = "";

	public DataGraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
		setPaint();
	}

	public DataGraphView(Context context, DataGraphCordinate cord) {
		super(context);
		this.mCordinate = cord;
		mContext = context;
		init();
		setPaint();
	}

	public DataGraphView(Context context, int width) {
		super(context);
		mContext = context;
		init();
		setPaint();
	}

	public DataGraphView(Context context) {
		super(context);
		mContext = context;
		init();
		setPaint();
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
		mPaintDot.setStrokeWidth(3);
		mPaintDot.setTextSize(20);

		mPaintDoti = new Paint();
		mPaintDoti.setAntiAlias(true);
		mPaintDoti.setColor(mContext.getResources().getColor(R.color.text_green_nomal));
		mPaintDoti.setStyle(Paint.Style.FILL_AND_STROKE);

		mPaintClear = new Paint();
		mPaintClear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}

	private void init() {
		setWillNotDraw(false);
		setWillNotCacheDrawing(false);
		pathData = new Path();
	}

	/**
	 * The tip shows the reading's first section value and is centered on the column x using half
	 * its current width. It is raised above yBeforeDinner by its own height plus readScale. A tip
	 * that has not been laid out yet reports 0 for its width and height.
	 */
	public void ShowTip(TextView tvTip, int index) {
		float x;
		float y;
		float name;
		x = mCordinate.readDataList.get(index).x;
		y = mCordinate.readDataList.get(index).yBeforeDinner;
		name = mCordinate.readDataList.get(index).valAry[0];
		LogUtils.d(TAG, "processShowTip: " + x + " # " + y);
		tvTip.setVisibility(View.VISIBLE);
		tvTip.setTextSize(12);
		tvTip.setText(name + "");
		tvTip.setX(x - tvTip.getWidth() / 2);
		tvTip.setY(y - tvTip.getHeight() - mCordinate.readScale);
		tvTip.setVisibility(View.VISIBLE);
	}

	public void figure(DataGraphCordinate cordinateNow) {
		LogUtils.d(TAG, "temper figure");
		simpleType = "mmol/L";
		this.mCordinate = cordinateNow;
		mPaintText.setTextSize(mCordinate.textSizePx);
		isRefresh = true;
		LogUtils.d(TAG, cordinateNow.wdith + " ## " + cordinateNow.height);
		// invalidate() must run on the UI thread; postInvalidate() queues the same redraw from any
		// other thread.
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
		if (isRefresh) {
			mPaintGrid.setColor(mContext.getResources().getColor(R.color.gray_line));
			mPaintGrid.setStrokeWidth(1);
			// X 轴最后一个刻度下标为 29，Y 轴顶部刻度下标为 10
			canvas.drawLine(mCordinate.xPointXAxis[0], mCordinate.yPointYAxis[0],
					mCordinate.xPointXAxis[29], mCordinate.yPointYAxis[0], mPaintGrid);
			canvas.drawLine(mCordinate.xPointXAxis[0], mCordinate.yPointYAxis[10],
					mCordinate.xPointXAxis[29], mCordinate.yPointYAxis[10], mPaintGrid);
			mPaintGrid.setColor(mContext.getResources().getColor(R.color.history_text_target));
			mPaintGrid.setStrokeWidth(3);

			// =========画达标区域
			mPaintGrid.setColor(mContext.getResources().getColor(R.color.history_text_target));
			int l = (int) mCordinate.xPointXAxis[0]; // 左
			int r = (int) mCordinate.xPointXAxis[29]; // 右
			// Both edges start at 0, so with no matching type the band has zero height and draws
			// nothing. Type 1 pins the bottom to the x axis, type 3 pins the top to tick 10, and
			// type 2, checked last, overrides both with the target positions. For example, high
			// type 3 and low type 1 shade from tick 10 down to the axis.
			int t = 0; // 顶
			int b = 0; // 底

			if (mCordinate.targetLineTypeHeight == 1 || mCordinate.targetLineTypeLow == 1) {
				b = (int) mCordinate.yPointYAxis[0];
			}
			if (mCordinate.targetLineTypeHeight == 3 || mCordinate.targetLineTypeLow == 3) {
				t = (int) mCordinate.yPointYAxis[10];
			}

			if (mCordinate.targetLineTypeHeight == 2 || mCordinate.targetLineTypeLow == 2) {
				t = (int) mCordinate.yPointTargetHeight;
				b = (int) mCordinate.yPointTargetLow;
			}
			canvas.drawRect(l, t, r, b, mPaintControlRect);
			mPaintGrid.setColor(mContext.getResources().getColor(R.color.gray_line));
			mPaintGrid.setStrokeWidth(1);
			// Draws one vertical line and one time label per x tick, so readDataList needs at
			// least 30 entries or get(i) throws; each label sits one text size below the x axis.
			for (int i = 29; i >= 0; i--) {
				canvas.drawLine(mCordinate.xPointXAxis[i], mCordinate.yPointYAxis[10], mCordinate.xPointXAxis[i],
						mCordinate.yPointYAxis[0], mPaintGrid);
				canvas.drawText(mCordinate.readDataList.get(i).textTime, mCordinate.xPointXAxis[i],
						mCordinate.yPointYAxis[0] + mCordinate.textSizePx, mPaintText);
			}
			pathData.reset();
			// The first valid point opens the path with moveTo and each later valid point extends
			// it, so sections holding USELESSATA are bridged by a straight segment instead of
			// breaking the line.
			boolean isFirstMove0 = false;
			for (int i = 0; i < mCordinate.readDataList.size(); i++) {
				DataRead dt = mCordinate.readDataList.get(i);
				for (int j = 0; j < DataRead.NUM_SECT; j++) {
					if (dt.valAry[j] != DataRead.USELESSATA) {
						if (!isFirstMove0) {
							pathData.moveTo(dt.x + j * mCordinate.xSectMin, dt.yCoorAry[j]);
							isFirstMove0 = true;
						} else {
							pathData.lineTo(dt.x + j * mCordinate.xSectMin, dt.yCoorAry[j]);
						}
					}
				}
			}
			mPaintLine.setColor(mContext.getResources().getColor(R.color.gray_light));
			canvas.drawPath(pathData, mPaintLine);

			for (int i = 0; i < mCordinate.readDataList.size(); i++) {
				DataRead dt = mCordinate.readDataList.get(i);
				for (int j = 0; j < DataRead.NUM_SECT; j++) {
					if (dt.valAry[j] != DataRead.USELESSATA) {
						// getType gives 1 for sections 0, 2 and 4, 2 for 1, 3 and 5, and 3 for 6,
						// so with j in 0..6 the default branch never runs.
						switch (dt.getType(j)) {
						case 1:
							mPaintDoti.setColor(mContext.getResources().getColor(R.color.line_green)); // 餐前
							break;
						case 2:
							mPaintDoti.setColor(mContext.getResources().getColor(R.color.line_orange)); // 餐后
							break;
						case 3:
							mPaintDoti.setColor(mContext.getResources().getColor(R.color.line_blue)); // 睡前
							break;
						default:
							break;
						}

						// A 4 px filled dot in the section color is drawn first, then a 5 px black
						// stroked ring over it.
						canvas.drawCircle(dt.x + j * mCordinate.xSectMin, dt.yCoorAry[j], 4f, mPaintDoti);
						canvas.drawCircle(dt.x + j * mCordinate.xSectMin, dt.yCoorAry[j], 5, mPaintDot);
					}
				}
			}
		}
	}

	/**
	 * Does nothing when the coordinate is marked empty; clearing the layout first keeps repeated
	 * calls from stacking duplicate labels.
	 */
	public void initYaxisRead(RelativeLayout rlReadShow) {
		if (!mCordinate.isEmpter) {
			rlReadShow.removeAllViews();
			TextPaint textPaint;
			textPaint = new TextPaint();
			textPaint.setAntiAlias(true);
			textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			textPaint.setTextSize(mCordinate.textSizePx);
			// The width of "1" at the chart text size serves as an approximate text height, used
			// to lift each label above its tick.
			int textSizeHeight = (int) Layout.getDesiredWidth("1", 0, 1, textPaint);

			String strTemp;
			float tempValue;
			for (int i = 1; i < mCordinate.yPointYAxis.length - 1; i++) {
				if (i == mCordinate.yPointYAxis.length - 1
						&& mCordinate.targetLineTypeHeight == 3) {
					continue;
				}
				// Label values grow linearly from yBase: with yBase 2 and readScale 2, tick 3
				// reads 2 + 3 * 2 = 8.
				tempValue = (float) (mCordinate.yBase + (float) i * mCordinate.readScale);
				strTemp = Common.getFormatFloat(tempValue);
				int textHeight = (int) Layout.getDesiredWidth(strTemp, 0, strTemp.length(), textPaint);
				TextView tvRead = new TextView(mContext);
				tvRead.setTextColor(mContext.getResources().getColor(R.color.text_gray_color));
				tvRead.setTextSize(12);
				tvRead.setText(strTemp);
				tvRead.setX(mCordinate.xPointXAxis[0] - textHeight);
				tvRead.setY(mCordinate.yPointYAxis[i] - textSizeHeight);

				ImageView imgLine = new ImageView(mContext);
				imgLine.setImageResource(R.drawable.shap_line_read);
				imgLine.setX(mCordinate.xPointXAxis[0]);
				imgLine.setY(mCordinate.yPointYAxis[i]);

				rlReadShow.addView(tvRead);
				rlReadShow.addView(imgLine);
			}
			float sugarHeight; // 血糖高值
			float sugarLow; // 血糖低值
			TextView tvReadMax = new TextView(mContext);
			tvReadMax.setTextColor(mContext.getResources().getColor(R.color.history_text_target));
			tvReadMax.setTextSize(12);
			tvReadMax.setText(mCordinate.targetBsHeight + "");
			String targetHeight = mCordinate.targetBsHeight + "";
			int targetHeightCount = (int) Layout.getDesiredWidth(targetHeight, 0, targetHeight.length(), textPaint);
			// Target labels are right-aligned 5 px in from the screen width and placed vertically
			// by the same type codes as the band; a type outside 1..3 leaves the default Y.
			tvReadMax.setX(ScreenUtils.screenWidth - targetHeightCount - 5);
			if (mCordinate.targetLineTypeHeight == 1) {
				sugarHeight = mCordinate.yPointYAxis[1];
				tvReadMax.setY(sugarHeight);
			} else if (mCordinate.targetLineTypeHeight == 3) {
				sugarHeight = mCordinate.yPointYAxis[10];
				tvReadMax.setY(sugarHeight);
			} else if (mCordinate.targetLineTypeHeight == 2) {
				sugarHeight = mCordinate.yPointTargetHeight;
				tvReadMax.setY(sugarHeight);
			}
			rlReadShow.addView(tvReadMax);

			TextView tvReadMin = new TextView(mContext);
			tvReadMin.setTextColor(mContext.getResources().getColor(R.color.history_text_target));
			tvReadMin.setTextSize(12);
			tvReadMin.setText(mCordinate.targetBsLow + "");
			String targetLow = mCordinate.targetBsLow + "";
			TextPaint textPaint1 = new TextPaint();
			textPaint.setAntiAlias(true);
			textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			textPaint.setTextSize(mCordinate.textSizePx);
			int targetLowCount = (int) Layout.getDesiredWidth(targetLow, 0, targetLow.length(), textPaint);
			tvReadMin.setX(ScreenUtils.screenWidth - targetLowCount - 5);
			if (mCordinate.targetLineTypeLow == 1) {
				sugarLow = mCordinate.yPointYAxis[1];
				tvReadMin.setY(sugarLow);
			} else if (mCordinate.targetLineTypeLow == 3) {
				sugarLow = mCordinate.yPointYAxis[10];
				tvReadMin.setY(sugarLow);
			} else if (mCordinate.targetLineTypeLow == 2) {
				sugarLow = mCordinate.yPointTargetLow;
				tvReadMin.setY(sugarLow);
			}
			rlReadShow.addView(tvReadMin);
		}
	}

	/**
	 * Truncates the touch to whole pixels and shows the tip for the first non-null rectangle
	 * containing it, returning true. Rectangle index i doubles as the readDataList index, so
	 * rectAry must follow the order of the reading list. Returns false when nothing matches.
	 */
	public boolean processClick(float x, float y, TextView tvTip) {
		boolean isContain;
		for (int i = 0; i < mCordinate.rectAry.length; i++) {
			if (mCordinate.rectAry[i] == null) {
				continue;
			}
			Rect cr = mCordinate.rectAry[i];
			if (cr.contains((int) x, (int) y)) {
				LogUtils.d(TAG, "contain x,y");
				ShowTip(tvTip, i);
				isContain = true;
				return isContain;
			}
		}
		return false;
	}

	public int getWdith() {
		return (int) mCordinate.wdith;
	}

	public int getHeigh() {
		return (int) mCordinate.height;
	}
}
