/*
 * Reusable title bar that inflates its layout into itself and then lets callers show, hide and
 * fill six child views: a left image, back text, title, right text, right image and a second right
 * image. Preset methods set several visibilities at once and setters adjust one view, so the last
 * call touching a view decides its state. Taps on the left image or back text, right image, second
 * right image and right text become ButtonType values handed with the tapped view to the
 * ButtonCallback given to setButtonOnClickCallback. Background setters act on the inner root
 * layout, not on this view.
 */
package com.prinoro.common.customview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinoro.common.utils.ResourceUtils;
import com.prinoro.smart.R;

/**
* Info：自定义操作栏
*/
public class CustomTitlebar extends RelativeLayout implements OnClickListener  {

	/**
	 * Value for initCustom's image arguments meaning show the image already set in the layout;
	 * initCustom tests the literal 0.
	 */
	public static final int IMG_DEFAULT = 0;  //显示布局里默认的图片
	/**
	 * Value meaning hide that image; initCustom and the right-image presets test the literal -1.
	 */
	public static final int IMG_NO = -1;      //不显示图片

	/**
	 * Values passed to ButtonCallback; LeftimgBtn is reported for both the left image and the back
	 * text.
	 */
	public enum ButtonType {
		LeftimgBtn,	TitleBtn, RighttvBtn, RightimgBtn, AlRightimgBtn
	}
	
	private RelativeLayout mRlView;     //总布局
	private ImageView mIvLeft;    //左图标
	private TextView mTvBack;     //返回按钮
	private TextView mTvTitle;    //标题
	private ImageView mIvRight;   //右图标
	private ImageView mIvAlRight; //右第二个图标
	private TextView mTvRight;    //右文字按钮
	
	/**
	 * Null until setButtonOnClickCallback; the click handler checks it on each tap, so taps before
	 * then are ignored.
	 */
	private ButtonCallback mButtonCallback;  //回调接口

	public CustomTitlebar(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflateView(context);
	}
	public CustomTitlebar(Context context) {
		super(context);
		inflateView(context);
	}	
	

	private void inflateView(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as root attaches the layout's views under this RelativeLayout, which the
		// findViewById lookups below then search.
		inflater.inflate(R.layout.view_custom_titlebar, this);

		// id
		mRlView    = (RelativeLayout) findViewById(R.id.rl_titlebar_view);
		mIvLeft    = (ImageView) findViewById(R.id.iv_titlebar_left);
		mTvTitle   = (TextView) findViewById(R.id.tv_titlebar_title);
		mTvBack    = (TextView) findViewById(R.id.tv_titlebar_back);
		mTvRight   = (TextView) findViewById(R.id.tv_titlebar_right);
		mIvRight   = (ImageView) findViewById(R.id.iv_titlebar_right);
		mIvAlRight = (ImageView) findViewById(R.id.iv_titlebar_alright);

		// click
		if (!this.isInEditMode()) {
			// Listeners are wired only when running on a device, not in the layout editor preview.
			mIvLeft.setOnClickListener(mOnClickListener);
			mTvBack.setOnClickListener(mOnClickListener);
			mTvRight.setOnClickListener(mOnClickListener);
			mIvRight.setOnClickListener(mOnClickListener);
			mIvAlRight.setOnClickListener(mOnClickListener);
		}
	}

	/**
	 * Handles the five clickable child views; the class's own onClick is empty and is not attached
	 * to any view here.
	 */
	private OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_titlebar_left:    //图片按钮
			// Falls through to share the left image's case, so both left views report LeftimgBtn.
			case R.id.tv_titlebar_back:    //文字按钮
				if (mButtonCallback != null) {
					mButtonCallback.OnClickResultCallback(ButtonType.LeftimgBtn, v);
				}
				break;
			case R.id.iv_titlebar_right: 
				if (mButtonCallback != null) {
					mButtonCallback.OnClickResultCallback(ButtonType.RightimgBtn, v);
				}
				break;
			case R.id.iv_titlebar_alright: 
				if (mButtonCallback != null) {
					mButtonCallback.OnClickResultCallback(ButtonType.AlRightimgBtn, v);
				}
				break;
			case R.id.tv_titlebar_right: 
				if (mButtonCallback != null) {
					mButtonCallback.OnClickResultCallback(ButtonType.RighttvBtn, v);
				}
				break;
			}
		}
	};

	/**
	 * 初始化操作栏
	 * @param backText   左按钮文字
	 * @param leftImgRes 左按钮图片
	 * @param titleText  标题文字
	 * @param rightText  右按钮文字
	 * @param rightImgRes 右按钮图片
	 */
	public void initCustom(String backText, int leftImgRes, String titleText, String rightText, int rightImgRes) {
		
		// Each slot is set independently and the second right image is left as it was; empty or
		// null text hides that text view. Example: initCustom("", 0, "Settings", null, -1) hides
		// the back text, shows the left image from the layout, shows the title Settings, and hides
		// the right text and right image.
		if (TextUtils.isEmpty(backText))
			mTvBack.setVisibility(View.GONE);
		else if (!TextUtils.isEmpty(backText)) {
			mTvBack.setVisibility(View.VISIBLE);
			mTvBack.setText(backText);
		}

		// For images, -1 hides, 0 shows the layout's image, and any other id replaces the image
		// source without changing visibility, so an image hidden earlier stays hidden.
		if (leftImgRes == -1)
			mIvLeft.setVisibility(View.GONE);
		else if (leftImgRes == 0)
			mIvLeft.setVisibility(View.VISIBLE);
		else mIvLeft.setImageResource(leftImgRes);

		if (TextUtils.isEmpty(titleText))
			mTvTitle.setVisibility(View.GONE);
		else if (!TextUtils.isEmpty(titleText)) {
			mTvTitle.setVisibility(View.VISIBLE);
			mTvTitle.setText(titleText);
		}
		
		if (TextUtils.isEmpty(rightText))
			mTvRight.setVisibility(View.GONE);
		else if (!TextUtils.isEmpty(rightText)) {
			mTvRight.setVisibility(View.VISIBLE);
			mTvRight.setText(rightText);
		}

		// Same three-way rule as the left image; this sets the image source, whereas the newInit
		// presets set the right image's background.
		if (rightImgRes == -1)
			mIvRight.setVisibility(View.GONE);
		else if (rightImgRes == 0)
			mIvRight.setVisibility(View.VISIBLE);
		else mIvRight.setImageResource(rightImgRes);
	}
	
	/**
	 * 设置 只显示 标题
	 */
	public void newInitOnlyTitle(String titleText) {
		// Every newInit preset sets the visibility of all six child views, so the result does not
		// depend on earlier calls except for text and images.
		mIvLeft.setVisibility(View.GONE);
		mTvBack.setVisibility(View.GONE);
		mTvTitle.setVisibility(View.VISIBLE);
		mTvRight.setVisibility(View.GONE);
		mIvRight.setVisibility(View.GONE);
		mIvAlRight.setVisibility(View.GONE);
		
		// A null title keeps whatever title text was shown before.
		if (titleText != null) {
			setTitleTxt(titleText);
		}
	}
	
	/**
	 * 设置 显示标题 显示返回图片
	 */
	public void newInitTitleAndBack(String titleText) {
		mIvLeft.setVisibility(View.VISIBLE);
		mTvBack.setVisibility(View.GONE);
		mTvTitle.setVisibility(View.VISIBLE);
		mTvRight.setVisibility(View.GONE);
		mIvRight.setVisibility(View.GONE);
		mIvAlRight.setVisibility(View.GONE);
		
		if (titleText != null) {
			setTitleTxt(titleText);
		}
	}

	/**
	 * 设置 显示标题 显示返回图片 显示tv
	 */
	public void newInitTitleAndRightTv(String titleText, String rightTv) {
		mIvLeft.setVisibility(View.VISIBLE);
		mTvBack.setVisibility(View.GONE);
		mTvTitle.setVisibility(View.VISIBLE);
		mTvRight.setVisibility(View.VISIBLE);
		mIvRight.setVisibility(View.GONE);
		mIvAlRight.setVisibility(View.GONE);

		if (titleText != null) {
			setTitleTxt(titleText);
		}
		
		// setRightTxt also enables the right text, undoing an earlier setRightEnable(false).
		if (rightTv != null) {
			setRightTxt(rightTv);
		}
	}

	/**
	 * 设置 显示标题 没有返回按钮 显示tv
	 */
	public void newInitTitleRightTvNoBack(String titleText, String rightTv) {
		mIvLeft.setVisibility(View.GONE);
		mTvBack.setVisibility(View.GONE);
		mTvTitle.setVisibility(View.VISIBLE);
		mTvRight.setVisibility(View.VISIBLE);
		mIvRight.setVisibility(View.GONE);
		mIvAlRight.setVisibility(View.GONE);
		
		if (titleText != null) {
			setTitleTxt(titleText);
		}
		
		if (rightTv != null) {
			setRightTxt(rightTv);
		}
	}
	
	/**
	 * 设置 显示标题 没有返回按钮 显示img
	 */
	public void newInitTitleRightImgNoBack(String titleText, int rightImgRes) {
		mIvLeft.setVisibility(View.GONE);
		mTvBack.setVisibility(View.GONE);
		mTvTitle.setVisibility(View.VISIBLE);
		mTvRight.setVisibility(View.GONE);
		mIvRight.setVisibility(View.VISIBLE);
		mIvAlRight.setVisibility(View.GONE);
		
		if (titleText != null) {
			setTitleTxt(titleText);
		}
		
		// -1 keeps the current background; any other value, including 0, is passed to
		// setBackgroundResource, where 0 removes the background.
		if (-1 != rightImgRes) {
			setRightIV2Background(rightImgRes);
		}
	}
	
	/**
	 * 设置 显示标题 显示返回图片 显示img
	 */
	public void newInitTitleAndRightImg(String titleText, int rightImgRes) {
		mIvLeft.setVisibility(View.VISIBLE);
		mTvBack.setVisibility(View.GONE);
		mTvTitle.setVisibility(View.VISIBLE);
		mTvRight.setVisibility(View.GONE);
		mIvRight.setVisibility(View.VISIBLE);
		mIvAlRight.setVisibility(View.GONE);
		
		if (titleText != null) {
			setTitleTxt(titleText);
		}
		
		if (-1 != rightImgRes) {
			setRightIV2Background(rightImgRes);
		}
	}
	
	////////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * 设置 只显示 标题
	 */
	@Deprecated
	public void initViewOnlyTitle(String titleText) {
		mIvLeft.setVisibility(View.GONE);
		mTvBack.setVisibility(View.GONE);
		mTvTitle.setVisibility(View.VISIBLE);
		mTvRight.setVisibility(View.GONE);
		mIvRight.setVisibility(View.GONE);
		mIvAlRight.setVisibility(View.GONE);
		
		if (titleText != null) {
			setTitleTxt(titleText);
		}
	}
	
	/**
	 * 设置 无右按钮
	 */
	@Deprecated
	public void initViewNoRight(String backText, String titleText) {
		// backText is not used; when titleText is null the title's visibility is left as it was.
		mIvLeft.setVisibility(View.VISIBLE);
		mTvBack.setVisibility(View.GONE);
		mTvRight.setVisibility(View.GONE);
		mIvRight.setVisibility(View.GONE);
		mIvAlRight.setVisibility(View.GONE);
		
		if (titleText != null) {
			mTvTitle.setVisibility(View.VISIBLE);
			setTitleTxt(titleText);
		}
	}
	
	/**
	 * 设置 无标题 无右按钮
	 */
	@Deprecated
	public void initViewNoTitle() {
		// Delegates with null, so the title view is left untouched.
		initViewNoTitle(null);
	}
	
	/**
	 * 设置 无右按钮，文字非空时显示为标题
	 */
	@Deprecated
	public void initViewNoTitle(String backText) {
		mIvLeft.setVisibility(View.VISIBLE);
		mTvBack.setVisibility(View.GONE);
		mTvRight.setVisibility(View.GONE);
		mIvRight.setVisibility(View.GONE);
		mIvAlRight.setVisibility(View.GONE);
		
		// The text goes into the title view, not the back text view.
		if (backText != null) {
			mTvTitle.setVisibility(View.VISIBLE);
			setTitleTxt(backText);
		}
	}

	/**
	 * 设置 只用左右文字
	 */
	@Deprecated
	public void initLeftAndRightTxt(String backText, String rightText) {
		mIvLeft.setVisibility(View.GONE);
		mTvBack.setVisibility(View.VISIBLE);
		mTvTitle.setVisibility(View.GONE);
		mTvRight.setVisibility(View.VISIBLE);
		mIvRight.setVisibility(View.GONE);
		mIvAlRight.setVisibility(View.GONE);

		if (backText != null) {
			setBackTxt(backText);
		}
		
		if (rightText != null) {
			setRightTxt(rightText);
		}
	}

	/**
	 * 设置 无右图标
	 */
	@Deprecated
	public void initViewNoTitle(String titleText, String rightText) {
		// This two-string overload forwards to initViewNoRightImg rather than to the one-string
		// initViewNoTitle.
		initViewNoRightImg(titleText, rightText);
	}

	/**
	 * 设置 无右图标
	 */
	@Deprecated
	public void initViewNoRightImg(String titleText, String rightText) {
		initViewNoRightImg(null, titleText, rightText);
	}

	/**
	 * 设置 无右图标
	 */
	@Deprecated
	public void initViewNoRightImg(String backText, String titleText, String rightText) {
		// The back text view is only made visible when backText is non-null; otherwise its
		// visibility is left as it was.
		mIvLeft.setVisibility(View.VISIBLE);
		mTvTitle.setVisibility(View.VISIBLE);
		mTvRight.setVisibility(View.VISIBLE);
		mIvRight.setVisibility(View.GONE);
		mIvAlRight.setVisibility(View.GONE);

		if (titleText != null) {
			setTitleTxt(titleText);
		}
		if (rightText != null) {
			setRightTxt(rightText);
		}
		if (backText != null) {
			mTvBack.setVisibility(View.VISIBLE);
			setBackTxt(backText);
		}
	}

	/**
	 * 设置 右边两个按钮
	 */
	@Deprecated
	public void initViewNoRightTxt(String titleText, int alRightImgRes, int rightImgRes) {
		mIvLeft.setVisibility(View.GONE);
		mTvBack.setVisibility(View.GONE);
		mTvTitle.setVisibility(View.VISIBLE);
		if (titleText != null) {
			setTitleTxt(titleText);
		}
		mTvRight.setVisibility(View.GONE);
		
		// -1 hides the second right image; any other id shows it and becomes its background, so 0
		// shows it with no background.
		if (-1 == alRightImgRes) {
			mIvAlRight.setVisibility(View.GONE);
		} else {
			mIvAlRight.setVisibility(View.VISIBLE);
			mIvAlRight.setBackgroundResource(alRightImgRes);
		}
		
		if (-1 == rightImgRes) {
			mIvRight.setVisibility(View.GONE);
		} else {
			mIvRight.setVisibility(View.VISIBLE);
			mIvRight.setBackgroundResource(rightImgRes);
		}
	}

	/**
	 * 设置 左右按钮、标题
	 */
	@Deprecated
	public void initViewNoTitle(String titleText, int alRightImgRes, int rightImgRes) {
		// Same as the three-argument initViewNoRightTxt except that the left image is shown.
		mIvLeft.setVisibility(View.VISIBLE);
		mTvBack.setVisibility(View.GONE);
		mTvTitle.setVisibility(View.VISIBLE);
		if (titleText != null) {
			setTitleTxt(titleText);
		}
		mTvRight.setVisibility(View.GONE);
		
		if (-1 == alRightImgRes) {
			mIvAlRight.setVisibility(View.GONE);
		} else {
			mIvAlRight.setVisibility(View.VISIBLE);
			mIvAlRight.setBackgroundResource(alRightImgRes);
		}
		
		if (-1 == rightImgRes) {
			mIvRight.setVisibility(View.GONE);
		} else {
			mIvRight.setVisibility(View.VISIBLE);
			mIvRight.setBackgroundResource(rightImgRes);
		}
	}

	/**
	 * 设置 无右边文字
	 */
	@Deprecated
	public void initViewNoRightTxt(String titleText, int alRightImgRes) {
		// Passing -1 hides the right image; the second right image follows the -1 rule above.
		initViewNoRightTxt(titleText, alRightImgRes, -1);
	}
	
	/**
	 * 设置 无左两个图标
	 */
	@Deprecated
	public void initViewNoLeft(String titleText, int alRightImgRes, int rightImgRes) {
		// titleText is not used; both right images are shown and given the backgrounds as passed,
		// with no -1 check.
		mIvLeft.setVisibility(View.GONE);
		mTvBack.setVisibility(View.GONE);
		mTvTitle.setVisibility(View.GONE);
		mTvRight.setVisibility(View.GONE);
		mIvAlRight.setVisibility(View.VISIBLE);
		mIvAlRight.setBackgroundResource(alRightImgRes);
		mIvRight.setVisibility(View.VISIBLE);
		mIvRight.setBackgroundResource(rightImgRes);
	}

	/**
	 * 设置 只显示 标题 和 右文字
	 */
	@Deprecated
	public void initViewWithTitleAndRight(String titleText, String rightText) {
		mIvLeft.setVisibility(View.GONE);
		mTvBack.setVisibility(View.GONE);
		mTvTitle.setVisibility(View.VISIBLE);
		// Unlike the other presets, the texts are set without a null check; TextView shows null as
		// empty text.
		mTvTitle.setText(titleText);
		mTvRight.setVisibility(View.VISIBLE);
		mTvRight.setText(rightText);
		mIvAlRight.setVisibility(View.GONE);
		mIvRight.setVisibility(View.GONE);
	}
	
	///////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * 设置右边文字
	 */
	public void setRightTxt(String txt) {
		// Setting text also makes the right text visible and enabled through setRightEnable.
		mTvRight.setText(txt);
		setRightEnable(true);
	}
	
	/**
	 * 设置标题颜色
	 */
	public void setTitleTxtColors(int color){
	    mTvTitle.setTextColor(color);
	}
	
	/**
	 * 设置标题
	 */
	public void setTitleTxt(String txt) {
		mTvTitle.setText(txt);
	}
	
	/**
	 * 设置右文字颜色
	 * @param color 颜色资源ID
	 */
	public void setRightTxtColor(int color) {
	    // Takes a color resource id resolved through ResourceUtils, whereas setTitleTxtColors
	    // takes a color value directly.
	    mTvRight.setTextColor(ResourceUtils.getResourcesColor(color));
	}
	/**
	 * 是否可点击
	 */
	public void setRightEnable(boolean flag){
	    // true shows and enables the right text; false only disables it and leaves its visibility
	    // as it was.
	    if(flag){
	        mTvRight.setVisibility(View.VISIBLE);
	    }
	    mTvRight.setEnabled(flag);
	}
	
	public void setRightTxtColorList(int resId){
	    // Applies a color state list resource, letting the text color follow states such as the
	    // disabled state set by setRightEnable.
	    mTvRight.setTextColor(getResources().getColorStateList(resId));
	}
	
	/**
	 * 设置返回文字（显示在标题上）
	 */
	@Deprecated
	public void setBackTxt(String txt) {
		// Writes into the title view; the back text view's text is changed only by initCustom.
		setTitleTxt(txt);
	}

	/**
	 * 设置返回图片背景
	 */
	public void setBackImg(int resImg) {
		// Shows the left image and sets its background, not its image source.
		mIvLeft.setVisibility(View.VISIBLE);
		mIvLeft.setBackgroundResource(resImg);
	}
	
	/**
	 * 隐藏图标右按钮
	 */
	public void hideRightButton(){
		// Only hides; showing it again needs setRightIV2Visible or a preset.
		mIvRight.setVisibility(View.GONE);
	}

	/**
	 * 设置文字右按钮是否显示
	 */
	public void setRightTxtVisibility(boolean flag){
		mTvRight.setVisibility(flag? View.VISIBLE : View.GONE);
	}

	/**
	 * 设置操作栏点击按钮点击回调接口
	 */
	public void setButtonOnClickCallback(ButtonCallback buttonCallback) {
		mButtonCallback = buttonCallback;
	}

	/**
	 * 设置右按钮图片背景
	 */
	public void setRightIV2Background(int rightImg) {
		// Sets the background, so any image source set by initCustom stays drawn on top of it.
		mIvRight.setBackgroundResource(rightImg);
	}

	/**
	 * 设置右按钮图片按钮是否可点击
	 */
	public void setRightIV2Enable(boolean flag){
	    mIvRight.setEnabled(flag);
	}
	
	/**
	 * 设置右按钮图片按钮是否显示
	 */
	public void setRightIV2Visible(boolean flag) {
	    mIvRight.setVisibility(flag ? View.VISIBLE : View.GONE);
	}

	/**
	 * 设置背景
	 */
	public void setBackground(int resId) {
		// An int overload that sets a background resource on the inner root layout rather than
		// this view.
		mRlView.setBackgroundResource(resId);
	}

	/**
	 * 设置背景
	 */
	@Override
	public void setBackgroundColor(int color) {
		// Overridden so the color goes to the inner root layout instead of this container.
		mRlView.setBackgroundColor(color);
	}
	
	/**
	 * Receives the ButtonType and the child view that was tapped.
	 */
	public interface ButtonCallback {
		void OnClickResultCallback(ButtonType btnType, View v);
	}

	/**
	 * Required by OnClickListener but empty; child views use mOnClickListener instead.
	 */
	@Override
	public void onClick(View v) {
		
	}


}
