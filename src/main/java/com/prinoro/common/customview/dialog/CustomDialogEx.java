/*
 * Shows a centered, fixed-width dialog with a title, an optional message and up to two buttons,
 * all from one inflated layout. The constructor inflates the layout, wires both button containers
 * to one shared click listener and sizes the window, before onCreate makes the layout the window
 * content. setContent fills or hides each part. setButtonProperty sets the IDialogsCallBack, which
 * receives the pressed button along with this dialog.
 */
package com.prinoro.common.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinoro.common.utils.ScreenUtils;
import com.prinoro.smart.R;

public class CustomDialogEx extends Dialog{
    TextView tvTitle;
    private LinearLayout llMsg, leftButtonLayout, rightButtonLayout;
    TextView tvMsg, tvLeft, tvRight;
    ImageView ivPwd;

    private Context m_context = null;
    private Window m_window = null;
    private LinearLayout m_dialogLayout = null;

    private IDialogsCallBack  m_listener = null;

    public CustomDialogEx(Context context) {
        super(context, R.style.mydialog);
        m_context = context;
        m_window = this.getWindow();
        initView();

    }

    public void setContent(String title, String msg, String textLeft, String textRight) {
        tvTitle.setText(title);

        // Empty or null text hides the row rather than leaving it blank, and no call shows it
        // again. With setContent(t, m, "OK", null), only the left button remains.
        if (!TextUtils.isEmpty(msg)) {
            tvMsg.setText(msg);
        } else {
            llMsg.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(textLeft)) {
            tvLeft.setText(textLeft);
        } else {
            leftButtonLayout.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(textRight)) {
            tvRight.setText(textRight);
        } else {
            rightButtonLayout.setVisibility(View.GONE);
        }
    }

    private void initView() {
        m_dialogLayout = (LinearLayout) LayoutInflater.from(m_context).inflate(R.layout.view_custom_dialog_ex,
                null);
        tvTitle = (TextView) m_dialogLayout.findViewById(R.id.tvDialogTitle);
        llMsg = (LinearLayout) m_dialogLayout.findViewById(R.id.llDialogMsg);
        tvMsg = (TextView) m_dialogLayout.findViewById(R.id.tvDialogMsg);
        leftButtonLayout = (LinearLayout) m_dialogLayout.findViewById(R.id.llDialogLeft);
        tvLeft = (TextView) m_dialogLayout.findViewById(R.id.tvDialogLeft);
        rightButtonLayout = (LinearLayout) m_dialogLayout.findViewById(R.id.llDialogRight);
        tvRight = (TextView) m_dialogLayout.findViewById(R.id.tvDialogRight);

        // m_buttonOnClick is non-null here, because field initializers run before the constructor
        // body reaches initView.
        leftButtonLayout.setOnClickListener(m_buttonOnClick);
        rightButtonLayout.setOnClickListener(m_buttonOnClick);

        setProperty();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(m_dialogLayout);

    }

    public void setButtonProperty(IDialogsCallBack	listener){
        // Clicks that arrive before this is called find a null listener and are dropped.
        m_listener = listener;
    }

    private void setProperty(){
        Window dialogWindow = m_window;
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.alpha = 1.0f;
        lp.gravity = Gravity.CENTER;
        lp.width = ScreenUtils.GetScreenScaleSize(280);
        dialogWindow.setAttributes(lp);
    }

    public interface IDialogsCallBack{
        /**
         * Receives the pressed button and the dialog. This ButtonType enum is separate from the
         * ones in the other dialog classes.
         */
        public void DialogsCallBack(ButtonType btnType, CustomDialogEx dialog);
    }

    public enum ButtonType{
        leftButton,
        rightButton
    }
    private View.OnClickListener m_buttonOnClick = new View.OnClickListener() {

        public void onClick(View v) {
            // Only the two button container ids lead to a callback; any other id does nothing.
            if (m_listener != null){
                switch (v.getId()){
                    case R.id.llDialogLeft:
                        m_listener.DialogsCallBack(ButtonType.leftButton, CustomDialogEx.this);
                        break;
                    case R.id.llDialogRight:
                        m_listener.DialogsCallBack(ButtonType.rightButton, CustomDialogEx.this);
                        break;
                    default:
                        break;
                }
            }
        }
    };

}
