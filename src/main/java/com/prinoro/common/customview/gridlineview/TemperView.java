/*
 * Draws a 30-column line chart onto the canvas from a TemperCordinate passed to figure(), which
 * stores it, sets the label text size and requests a redraw. onDraw then paints the grid, the
 * per-column time labels, the target lines, then three polylines with a dot at each reading.
 * initYaxisRead adds the y-axis value labels and the two target labels as TextViews to a separate
 * RelativeLayout, and processClick hit-tests a tap against the coordinate's rectangles, then
 * positions a tip TextView through ShowTip. Every method except onDraw reads mCordinate without
 * checking it, so a coordinate must be supplied by figure() or the matching constructor first.
 * Paints are shared and recoloured during drawing.
 */
package com.prinoro.common.customview.gridlineview;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinoro.common.utils.LogUtils;
import com.prinoro.smart.R;

public class TemperView extends View {
	int mesureW, mesureH;

	/**
	 * One path per reading series, reset and rebuilt on every draw instead of being reallocated.
	 */
	Path pathBeforeDinner, pathAfterDinner, pathBeforeSleep;
	/**
	 * Stays false until figure() runs, so onDraw paints nothing before that, even when a
	 * coordinate came through the constructor.
	 */
	private boolean isRefresh = false;
	private TemperCordinate mCordinate;

	private Paint mPaintGrid, mPaintLine, mPaintText, mPaintDot, mPaintDoti, mPaintClear;
	private Context mContext;
	/**
	 * Unit suffix for the last y-axis label; it stays empty until figure() sets it.
	 */
	private String simpleType = "";
	private final static String TAG = "TemperView";

	public TemperView(Context context) {
		super(context);
		this.mContext = context;
		init();
		setPaint();
	}

	public TemperView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init();
		setPaint();
	}

	/**
	 * Stores the coordinate for initYaxisRead, processClick and the size getters, but drawing
	 * still waits for figure().
	 */
	public TemperView(Context context, TemperCordinate mCordinate) {
		super(context);
		this.mCordinate = mCordinate;
		this.mContext = context;
		init();
		setPaint();
	}

	public TemperView(Context context, int isTag) {
		super(context);
		this.mContext = context;
		init();
		setPaint();
	}

	/**
	 * setWillNotDraw(false) keeps onDraw being called for this view.
	 */
	private void init() {
		setWillNotDraw(false);
		setWillNotCacheDrawing(false);
		pathBeforeDinner = new Path();
		pathAfterDinner = new Path();
		pathBeforeSleep = new Path();
	}

	/**
	 * Colours are read through mContext, so every constructor sets mContext before calling this.
	 */
	private void setPaint() {
		mPaintGrid = new Paint();
		// 设置抗锯齿
		mPaintGrid.setAntiAlias(true);
		// 设置线条的颜色
		mPaintGrid.setColor(mContext.getResources().getColor(R.color.gray_line));
		// 设置空心
		mPaintGrid.setStyle(Paint.Style.STROKE);
		// 设置宽度为1
		mPaintGrid.setStrokeWidth(1);

		// 画线
		mPaintLine = new Paint();
		// 设置抗锯齿
		mPaintLine.setAntiAlias(true);
		// 设置线条的颜色
		mPaintLine.setColor(mContext.getResources().getColor(R.color.text_green_nomal));
		// 设置宽度为3
		mPaintLine.setStrokeWidth(3);
		// 设置空心
		mPaintLine.setStyle(Paint.Style.STROKE);

		// 文字
		mPaintText = new Paint();
		// 设置抗锯齿
		mPaintText.setAntiAlias(true);
		// 设置线条的颜色
		mPaintText.setColor(mContext.getResources().getColor(R.color.gray_line));
		// 设置填充
		mPaintText.setStyle(Paint.Style.FILL_AND_STROKE);

		// 画点
		mPaintDot = new Paint();
		// 设置抗锯齿
		mPaintDot.setAntiAlias(true);
		// 设置线条的颜色
		mPaintDot.setColor(Color.WHITE);
		// 空心
		mPaintDot.setStyle(Paint.Style.STROKE);
		// 设置宽度为3
		mPaintDot.setStrokeWidth(3);
		mPaintDot.setTextSize(20);

		// Fill for dot centres, recoloured per series in onDraw, while mPaintDot adds a white ring
		// around each centre.
		mPaintDoti = new Paint();
		// 设置抗锯齿
		mPaintDoti.setAntiAlias(true);
		// 设置线条的颜色
		mPaintDoti.setColor(mContext.getResources().getColor(R.color.text_green_nomal));
		// 设置填充
		mPaintDoti.setStyle(Paint.Style.FILL_AND_STROKE);

		mPaintClear = new Paint();
		mPaintClear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}

	/**
	 * 传入数据，开始绘制
	 * 
	 * @param mCordinate
	 */
	public void figure(TemperCordinate mCordinate) {
		LogUtils.d(TAG, "temper figure");
		simpleType = "mmol/L";
		this.mCordinate = mCordinate;
		// Sets the size of the column time labels drawn in onDraw.
		mPaintText.setTextSize(this.mCordinate.textSizePx);

		isRefresh = true;
		LogUtils.d(TAG, mCordinate.wdith + " ## " + mCordinate.height);
		// invalidate() may only be called on the UI thread; from other threads postInvalidate()
		// queues the redraw instead.
		if (Thread.currentThread() == Looper.getMainLooper().getThread())
			invalidate();
		else
			postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		LogUtils.d(TAG, "temper ondraw");
		super.onDraw(canvas);

		if (this.isRefresh) {
			// 画网格
			mPaintGrid.setColor(mContext.getResources().getColor(R.color.gray_line));
			mPaintGrid.setStrokeWidth(1);
			// 横向
			for (int i = 1; i <= 10; i++) {
				// Horizontal lines use yPointYAxis indices 1 to 10 and run from column 0 to 29, so
				// the coordinate needs at least 11 y positions and 30 x positions.
				canvas.drawLine(mCordinate.xPointXAxis[0], mCordinate.yPointYAxis[i],
						mCordinate.xPointXAxis[29], mCordinate.yPointYAxis[i], mPaintGrid);
			}
			// 竖向
			for (int i = 29; i >= 0; i--) {
				// Each of the 30 columns gets a vertical line and the time text of its
				// readDataList entry, drawn one text size past yPointYAxis[1]; readDataList
				// therefore needs at least 30 entries.
				canvas.drawLine(mCordinate.xPointXAxis[i], mCordinate.yPointYAxis[10], mCordinate.xPointXAxis[i],
						mCordinate.yPointYAxis[1], mPaintGrid);
				canvas.drawText(mCordinate.readDataList.get(i).textTime, mCordinate.xPointXAxis[i],
						mCordinate.yPointYAxis[1] + mCordinate.textSizePx, mPaintText);
			}
			// 画目标值
			mPaintGrid.setColor(mContext.getResources().getColor(R.color.history_text_target));
			// Target lines are drawn three pixels wide, against the one-pixel grid.
			mPaintGrid.setStrokeWidth(3);
			mPaintGrid.setColor(mContext.getResources().getColor(R.color.history_text_target));

			// Type 1 puts a target line on yPointYAxis[1], type 3 on yPointYAxis[10], and type 2
			// uses the computed positions; a match on either the high or the low type draws the
			// line, and type 2 draws both computed lines together.
			if (mCordinate.targetLineTypeHeight == 1 || mCordinate.targetLineTypeLow == 1) {
				canvas.drawLine(mCordinate.xPointXAxis[0], mCordinate.yPointYAxis[1],
						mCordinate.xPointXAxis[29], mCordinate.yPointYAxis[1], mPaintGrid);
			}

			if (mCordinate.targetLineTypeHeight == 3 || mCordinate.targetLineTypeLow == 3) {
				canvas.drawLine(mCordinate.xPointXAxis[0], mCordinate.yPointYAxis[10],
						mCordinate.xPointXAxis[29],
						mCordinate.yPointYAxis[10], mPaintGrid);
			}
			if (mCordinate.targetLineTypeHeight == 2 || mCordinate.targetLineTypeLow == 2) {
				canvas.drawLine(mCordinate.xPointXAxis[0], mCordinate.yPointTargetHeight,
						mCordinate.xPointXAxis[29], mCordinate.yPointTargetHeight, mPaintGrid);
				canvas.drawLine(mCordinate.xPointXAxis[0], mCordinate.yPointTargetLow,
						mCordinate.xPointXAxis[29], mCordinate.yPointTargetLow, mPaintGrid);
			}

			// 画线

			pathBeforeDinner.reset();
			pathAfterDinner.reset();
			pathBeforeSleep.reset();
			// Each flag records whether its series has started, so its first valid reading gets
			// moveTo and later readings get lineTo.
			boolean isbd = false, isad = false, isbs = false;
			// Walks the list from last to first and skips readings equal to -1000, which bridges
			// gaps: if entries 29 and 27 are valid and 28 is -1000, the path runs straight from 29
			// to 27.
			for (int i = mCordinate.readDataList.size() - 1; i >= 0; i--) {
				if (mCordinate.readDataList.get(i).readBeforeDinner != -1000) {
					if (isbd == false) {
						pathBeforeDinner.moveTo(mCordinate.readDataList.get(i).x,
								mCordinate.readDataList.get(i).yBeforeDinner);
						isbd = true;
					} else
						pathBeforeDinner.lineTo(mCordinate.readDataList.get(i).x,
								mCordinate.readDataList.get(i).yBeforeDinner);
					LogUtils.d(TAG, i + " bd# " + mCordinate.readDataList.get(i).x + "  ### "
							+ mCordinate.readDataList.get(i).yBeforeDinner);
				}

				if (mCordinate.readDataList.get(i).readAfterDinner != -1000) {
					if (isad == false) {
						pathAfterDinner.moveTo(mCordinate.readDataList.get(i).x,
								mCordinate.readDataList.get(i).yAfterDiner);
						isad = true;
					} else
						pathAfterDinner.lineTo(mCordinate.readDataList.get(i).x,
								mCordinate.readDataList.get(i).yAfterDiner);
					LogUtils.d(TAG, i + " ad# " + mCordinate.readDataList.get(i).x + "  ### "
							+ mCordinate.readDataList.get(i).yAfterDiner);
				}

				if (mCordinate.readDataList.get(i).readBeforeSleep != -1000) {
					if (isbs == false) {
						pathBeforeSleep.moveTo(mCordinate.readDataList.get(i).x,
								mCordinate.readDataList.get(i).yBeforeSleep);
						isbs = true;
					} else
						pathBeforeSleep.lineTo(mCordinate.readDataList.get(i).x,
								mCordinate.readDataList.get(i).yBeforeSleep);
					LogUtils.d(TAG, i + " bs# " + mCordinate.readDataList.get(i).x + "  ### "
							+ mCordinate.readDataList.get(i).yBeforeSleep);

				}
			}

			// One paint is recoloured before each path, so each colour has to be set right before
			// its drawPath call.
			mPaintLine.setColor(mContext.getResources().getColor(R.color.line_green));
			canvas.drawPath(pathBeforeDinner, mPaintLine);
			mPaintLine.setColor(mContext.getResources().getColor(R.color.line_orange));
			canvas.drawPath(pathAfterDinner, mPaintLine);
			mPaintLine.setColor(mContext.getResources().getColor(R.color.line_blue));
			canvas.drawPath(pathBeforeSleep, mPaintLine);

			// 画点
			for (int i = 0; i < 30; i++) {
				if (mCordinate.readDataList.get(i).readBeforeDinner != -1000) {
					mPaintDoti.setColor(mContext.getResources().getColor(R.color.line_green));
					canvas.drawCircle(mCordinate.readDataList.get(i).x, mCordinate.readDataList.get(i).yBeforeDinner, 4,
							mPaintDoti);
					canvas.drawCircle(mCordinate.readDataList.get(i).x, mCordinate.readDataList.get(i).yBeforeDinner, 5,
							mPaintDot);
				}

				if (mCordinate.readDataList.get(i).readAfterDinner != -1000) {
					mPaintDoti.setColor(mContext.getResources().getColor(R.color.line_orange));
					canvas.drawCircle(mCordinate.readDataList.get(i).x, mCordinate.readDataList.get(i).yAfterDiner, 4,
							mPaintDoti);
					canvas.drawCircle(mCordinate.readDataList.get(i).x, mCordinate.readDataList.get(i).yAfterDiner, 5,
							mPaintDot);
				}

				if (mCordinate.readDataList.get(i).readBeforeSleep != -1000) {
					mPaintDoti.setColor(mContext.getResources().getColor(R.color.line_blue));
					canvas.drawCircle(mCordinate.readDataList.get(i).x, mCordinate.readDataList.get(i).yBeforeSleep, 4,
							mPaintDoti);
					canvas.drawCircle(mCordinate.readDataList.get(i).x, mCordinate.readDataList.get(i).yBeforeSleep, 5,
							mPaintDot);
				}
			}

		}
	}

	/**
	 * Always shows the before-dinner reading and its y position for entry posi, whichever series
	 * was tapped.
	 */
	public void ShowTip(TextView tvTip, int posi) {
		float x = mCordinate.readDataList.get(posi).x;
		float y = mCordinate.readDataList.get(posi).yBeforeDinner;
		float value = mCordinate.readDataList.get(posi).readBeforeDinner;
		LogUtils.d(TAG, "processShowTip: " + x + " # " + y);
		tvTip.setVisibility(View.VISIBLE);
		tvTip.setTextSize(12);
		tvTip.setText("" + value);
		// Centres the tip on the point using integer division: for x = 100 and a tip 41 wide, 41 /
		// 2 = 20, so the tip's left edge sits at 80.
		tvTip.setX(x - tvTip.getWidth() / 2);
		// Lifts the tip above the point by its own height plus readScale, which serves as the gap.
		tvTip.setY(y - tvTip.getHeight() - mCordinate.readScale);
		tvTip.setVisibility(View.VISIBLE);
	}

	/**
	 * 绘制y轴 的值， 和其他值
	 * 
	 * @param rlTop
	 */
	public void initYaxisRead(RelativeLayout rlTop) {
		// Does nothing while isEmpter is true; otherwise clears rlTop first so that repeated calls
		// do not stack the labels.
		if (!mCordinate.isEmpter) {
			rlTop.removeAllViews();
			// Indices 0 and 1 get no value label; labels start at index 2.
			for (int i = 2; i < mCordinate.yPointYAxis.length; i++) {
				// The last label is skipped when the high target is type 3, because that target
				// label is placed on yPointYAxis[10].
				if (i == mCordinate.yPointYAxis.length - 1 && mCordinate.targetLineTypeHeight == 3) {
					continue;
				}
				// Label value grows by readScale per grid step: with yBase 2 and readScale 1.5,
				// index 2 shows 3.5 and index 3 shows 5.0.
				float value = mCordinate.yBase + (i - 1) * mCordinate.readScale;
				TextView tvRead = new TextView(mContext);
				tvRead.setTextColor(mContext.getResources().getColor(R.color.text_gray_color));
				tvRead.setTextSize(12);
				// Only the last label carries the unit suffix.
				if (i == mCordinate.yPointYAxis.length - 1) {
					tvRead.setText(value + simpleType);
				} else {
					tvRead.setText("" + value);
				}
				tvRead.setX(mCordinate.xPointXAxis[0]);
				tvRead.setY(mCordinate.yPointYAxis[i]);

				rlTop.addView(tvRead);
			}
			// 添加目标值
			int width;
			String txRead;
			TextView tv = new TextView(mContext);
			tv.setTextColor(mContext.getResources().getColor(R.color.history_text_target));
			tv.setTextSize(12);
			tv.setText("" + mCordinate.targetBsHeight);
			txRead = "" + mCordinate.targetBsHeight;
			TextPaint dash = new TextPaint();
			dash.setAntiAlias(true);
			dash.setStyle(Paint.Style.FILL_AND_STROKE);
			dash.setTextSize(mCordinate.textSizePx);
			// The width is measured at textSizePx rather than the TextView's 12sp, and the label
			// is moved left by that width: with xPointXAxis[0] = 60 and a width of 24, the label
			// starts at x = 36.
			width = (int) Layout.getDesiredWidth(txRead, 0, txRead.length(), dash);
			if (mCordinate.targetLineTypeHeight == 1) {
				tv.setX(mCordinate.xPointXAxis[0] - width);
				tv.setY(mCordinate.yPointYAxis[1]);
			} else if (mCordinate.targetLineTypeHeight == 3) {
				tv.setX(mCordinate.xPointXAxis[0] - width);
				tv.setY(mCordinate.yPointYAxis[10]);
			} else if (mCordinate.targetLineTypeHeight == 2) {
				tv.setX(mCordinate.xPointXAxis[0] - width);
				tv.setY(mCordinate.yPointTargetHeight);
			}
			// If the type is not 1, 2 or 3, the label is still added, at its default position.
			rlTop.addView(tv);

			// Repeats the same steps for the low target, using targetLineTypeLow and
			// yPointTargetLow.
			tv = new TextView(mContext);
			tv.setTextColor(mContext.getResources().getColor(R.color.history_text_target));
			tv.setTextSize(12);
			tv.setText("" + mCordinate.targetBsLow);
			txRead = "" + mCordinate.targetBsLow;
			dash = new TextPaint();
			dash.setAntiAlias(true);
			dash.setStyle(Paint.Style.FILL_AND_STROKE);
			dash.setTextSize(mCordinate.textSizePx);
			width = (int) Layout.getDesiredWidth(txRead, 0, txRead.length(), dash);
			if (mCordinate.targetLineTypeLow == 1) {
				tv.setX(mCordinate.xPointXAxis[0] - width);
				tv.setY(mCordinate.yPointYAxis[1]);
			} else if (mCordinate.targetLineTypeLow == 3) {
				tv.setX(mCordinate.xPointXAxis[0] - width);
				tv.setY(mCordinate.yPointYAxis[10]);
			} else if (mCordinate.targetLineTypeLow == 2) {
				tv.setX(mCordinate.xPointXAxis[0] - width);
				tv.setY(mCordinate.yPointTargetLow);
			}
			rlTop.addView(tv);
		}
	}

	/**
	 * 检测是否是显示点击数据
	 * 
	 * @param x
	 * @param y
	 * @param tvTip
	 * @return
	 */
	public boolean processClick(float x, float y, TextView tvTip) {
		// Each rectAry index matches a readDataList index; null slots are skipped, the tap is
		// truncated to int pixels, and the first rectangle that contains it wins.
		for (int i = 0; i < mCordinate.rectAry.length; i++) {
			if (mCordinate.rectAry[i] == null) {
				continue;
			}
			if (mCordinate.rectAry[i].contains((int) x, (int) y)) {
				LogUtils.d(TAG, "contain x,y");
				ShowTip(tvTip, i);
				return true;
			}

		}
		return false;
	}

	/**
	 * @return the wdith
	 */
	public int getWdith() {
		// Truncates the stored float size to int.
		return (int) this.mCordinate.wdith;
	}

	/**
	 * @return the height
	 */
	public int getHeigh() {
		return (int) this.mCordinate.height;
	}

}
