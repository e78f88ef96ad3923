/*
 * Builds a centered, fixed-width dialog from one inflated layout, whose title, message, inner
 * content area and one or two bottom buttons are set up after construction. The constructor
 * inflates the layout, looks up every view and sizes the window. onCreate then makes the whole
 * layout the window content, while the setContentView overloads fill only the inner content area.
 * Button presses reach one IDialogsCallBack, but only after setButtonProperty attaches the click
 * listeners. An optional timer, started by enbaleAutoDismissOnTimeOut and cleared in dismiss,
 * cancels the dialog and finishes an Activity host.
 */
package com.prinoro.common.customview.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinoro.common.utils.ResourceUtils;
import com.prinoro.common.utils.ScreenUtils;
import com.prinoro.smart.R;

public class CustomDialog extends Dialog{
    /**
     * The layout is inflated with this context, and when it is an Activity, the timeout path
     * finishes it.
     */
    protected Context m_context = null;
    private Window m_window = null;
    private LinearLayout m_dialogLayout = null;
    /**
     * Every setContentView overload fills this inner container, and it holds at most one child
     * view at a time.
     */
    private LinearLayout m_switchView = null;

    private TextView dialogTitleText = null;

    private TextView dialogMsgText = null;

    private View mBtnDevider = null;
    private View mTitleBottomLine = null;
    private View mBtnBottomLine = null;

    private LinearLayout bottomButtonLayout;
    private LinearLayout leftButtonLayout;
    private LinearLayout rightButtonLayout;


    private TextView leftButton;
    private TextView rightButton;

    /**
     * Stays null until setButtonProperty runs, and while it is null, button clicks produce no
     * callback.
     */
    private IDialogsCallBack  m_listener = null;

    /**
     * Stays null until enbaleAutoDismissOnTimeOut runs, which is why dismiss checks it before
     * removing messages.
     */
    private Handler mHandler;

    /**
     * The what code of the delayed timeout message; the handler callback and dismiss both match on
     * it.
     */
    private final int MSG_REFUSE_DOORBELL_WHAT = 1111;
    private long mTimeout = 60000;

    public CustomDialog(Context context) {
        super(context, R.style.mydialog);
        m_context = context;
        m_window = this.getWindow();
        initView();
    }

    /**
     * Looks up each child view once so later setters can reach them directly, and ends with
     * setProperty so the window is sized before the dialog is first shown.
     */
    private void initView() {
        m_dialogLayout = (LinearLayout) LayoutInflater.from(m_context).inflate(R.layout.view_custom_dialog,
                null);
        m_switchView = (LinearLayout) m_dialogLayout.findViewById(R.id.control_customize_dialog_view_switch);//填充区域。
        dialogMsgText = (TextView) m_dialogLayout.findViewById(R.id.control_customize_dialog_text);
        dialogTitleText = (TextView) m_dialogLayout.findViewById(R.id.control_customize_title);
        mBtnDevider = m_dialogLayout.findViewById(R.id.dialog_btn_devider);
        mTitleBottomLine = m_dialogLayout.findViewById(R.id.title_bottom_line);
        mBtnBottomLine = m_dialogLayout.findViewById(R.id.view_bottom_line);
        bottomButtonLayout = (LinearLayout) m_dialogLayout.findViewById(R.id.ll_bottom_btn);
        leftButtonLayout = (LinearLayout) m_dialogLayout.findViewById(R.id.dialog_left_button_layout);
        rightButtonLayout = (LinearLayout) m_dialogLayout.findViewById(R.id.dialog_right_button_layout);
        leftButton = (TextView) m_dialogLayout.findViewById(R.id.dialog_left_button_text);
        rightButton = (TextView) m_dialogLayout.findViewById(R.id.dialog_right_button_text);
        setProperty();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls the superclass method directly because this class's own setContentView overloads
        // would put the layout inside its inner content area instead of making it the window
        // content.
        super.setContentView(m_dialogLayout);
    }

    @Override
    public void setContentView(int resId) {
        // Passes null params, so the inflated view is added with the container's default layout
        // params.
        this.setContentView(resId, null);
    }

    public void setContentView(int resId, ViewGroup.LayoutParams params){
        View view = LayoutInflater.from(m_context).inflate(resId, null);
        this.setContentView(view, params);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params){
        if (m_switchView == null){
            return;
        }
        // Clearing comes before the null check, so setContentView(null, params) empties the
        // content area and adds nothing.
        if (m_switchView.getChildCount() > 0){
            m_switchView.removeAllViews();
        }
        if (view == null){
            return;
        }
        if (params == null){
            m_switchView.addView(view);
        } else {
            m_switchView.addView(view, params);
        }
    }

    @Override
    public void setContentView(View view) {
        // These default params fill the content area's width and wrap the view's height.
        this.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setTitle(int resId) {
        if (dialogTitleText != null){
            dialogTitleText.setVisibility(View.VISIBLE);
            // Setting a title always makes the title view visible, and nothing in this class hides
            // it again.
            dialogTitleText.setText(ResourceUtils.getResourcesString(resId));
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        if (dialogTitleText != null){
            dialogTitleText.setVisibility(View.VISIBLE);
            dialogTitleText.setText(title);
        }
    }

    public void setMessage(int resId) {
        this.setMessage(ResourceUtils.getResourcesString(resId));
    }

    public void setMessage(String text){
        if (dialogMsgText != null){
            dialogMsgText.setText(text);
        }
    }

    public void setMessageAlignLeft(){
        // Replaces the content area's layout params with wrap-content in both directions, so any
        // params it had before are dropped.
        if (m_switchView != null){
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            dialogMsgText.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
            m_switchView.setLayoutParams(layoutParams);
        }
    }

    public void setButtonText(int leftBtnId,int rightBtnId){
        // Both ids must be positive or nothing changes: (id, 0) leaves both buttons as they were,
        // whereas the String overload with a null right text hides the right button.
        if (leftBtnId > 0 && rightBtnId > 0) {
			this.setButtonText(ResourceUtils.getResourcesString(leftBtnId), ResourceUtils.getResourcesString(rightBtnId));
		}
    }

    public void setButtonText(String xLeftBtnText, String xRightBtnText) {
        // A null left text leaves the left button as it was rather than hiding it;
        // enableSingleBtnMode is the way to hide it.
        if (xLeftBtnText != null){
            leftButton.setText(xLeftBtnText);
            leftButtonLayout.setVisibility(View.VISIBLE);
        }
        if (xRightBtnText != null) {
            rightButton.setText(xRightBtnText);
            rightButtonLayout.setVisibility(View.VISIBLE);
            showBtnDevider(true);
        } else {
            rightButtonLayout.setVisibility(View.GONE);
            showBtnDevider(false);
        }
    }

    public void setButtonProperty(IDialogsCallBack	listener){
        m_listener = listener;
        // Both button containers share one listener, which tells them apart by view id. Calling
        // this again only replaces the listener.
        leftButtonLayout.setOnClickListener(m_buttonOnClick);
        rightButtonLayout.setOnClickListener(m_buttonOnClick);
    }


    public void setProperty(){
        Window dialogWindow = m_window;
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.alpha = 1.0f;
        lp.gravity = Gravity.CENTER;
        // ScreenUtils scales the value 280 to get the width. The other window attributes keep
        // their existing values.
        lp.width = ScreenUtils.GetScreenScaleSize(280);
        dialogWindow.setAttributes(lp);
    }

    public void showBtnDevider(boolean xConfig) {
        if (xConfig) {
            mBtnDevider.setVisibility(View.VISIBLE);
        } else {
            mBtnDevider.setVisibility(View.GONE);
        }
    }

    public void setTitleCenter(){
        // Changes the title's existing params object in place. The cast assumes the title sits
        // inside a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dialogTitleText.getLayoutParams();
        params.gravity = Gravity.CENTER;
        dialogTitleText.setGravity(Gravity.CENTER);
    }

    public void showTitleBottomLine(boolean xconfig){
        if (xconfig){
            mTitleBottomLine.setVisibility(View.VISIBLE);
        } else {
            mTitleBottomLine.setVisibility(View.GONE);
        }
    }

    public void setTitleColor(int colorId){
        // Takes a color resource id and resolves it through ResourceUtils, whereas the button
        // color setters take a color value as is.
        dialogTitleText.setTextColor(ResourceUtils.getResourcesColor(colorId));
    }

    public void setBottomVisiable(boolean visiable){
        if (visiable){
            bottomButtonLayout.setVisibility(View.VISIBLE);
        }else {
            bottomButtonLayout.setVisibility(View.GONE);
        }
    }

    public void setBottomLineVisiable(boolean visiable){
        if (visiable){
            mBtnBottomLine.setVisibility(View.VISIBLE);
        }else {
            // Hiding uses INVISIBLE, so the line keeps its space, unlike the other visibility
            // toggles here, which use GONE.
            mBtnBottomLine.setVisibility(View.INVISIBLE);
        }
    }

    public void setBottomBackground(int resId){
        bottomButtonLayout.setBackgroundResource(resId);
    }

    public void enableSingleBtnMode(){
        // Hides only the left button. The divider state set by setButtonText stays as it was.
        leftButtonLayout.setVisibility(View.GONE);
    }

    public void setLeftButtonTextColor(int color){
        leftButton.setTextColor(color);
    }

    public void setRightButtonTextColor(int color){
        rightButton.setTextColor(color);
    }


    public interface IDialogsCallBack{
        public void DialogsCallBack(ButtonType btnType, CustomDialog dialog);
    }

    public enum ButtonType{
        leftButton,
        rightButton
    }
    /**
     * Maps the clicked view's id to a ButtonType; a click on any other id makes no call.
     */
    private View.OnClickListener m_buttonOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (m_listener != null){
                switch (v.getId()){
                    case R.id.dialog_left_button_layout:
                        m_listener.DialogsCallBack(ButtonType.leftButton, CustomDialog.this);
                        break;
                    case R.id.dialog_right_button_layout:
                        m_listener.DialogsCallBack(ButtonType.rightButton, CustomDialog.this);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Timeout in milliseconds. Each call creates a new Handler and queues another timeout message.
     * Dismissing the dialog removes the message queued by the latest call. Calling again does not
     * remove a message already queued.
     */
    public void enbaleAutoDismissOnTimeOut(long timeout){
        // Stored first because initHandler reads the delay from this field when it queues the
        // message.
        mTimeout = timeout;
        initHandler();
    }

    @Override
    public void dismiss() {
        // Removes a pending timeout, so a dialog closed another way does not later finish its
        // Activity.
        if (mHandler != null) {
            mHandler.removeMessages(MSG_REFUSE_DOORBELL_WHAT);
        }
        super.dismiss();
    }

    // Cancels the dialog after the timeout and finishes the hosting activity.
    private void initHandler() {
        // This handler constructor binds to the Looper of the calling thread, so the callback runs
        // on that thread.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg == null){
                    return true;
                }
                if (msg.what == MSG_REFUSE_DOORBELL_WHAT){
                    // cancel also dismisses the dialog, which passes through the dismiss override
                    // above.
                    cancel();
                    if (!(m_context == null) && m_context instanceof Activity){
                        ((Activity)m_context).finish();
                    }
                }
                // Returning false lets the Handler's own handleMessage run too, and that method
                // does nothing here.
                return false;
            }
        });
        // Example: after enbaleAutoDismissOnTimeOut(5000), the message fires five seconds later
        // unless dismiss removes it first.
        mHandler.sendEmptyMessageDelayed(MSG_REFUSE_DOORBELL_WHAT, mTimeout);
    }
}
