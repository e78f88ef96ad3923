/*
 * Centered dialog with a title, a message line and left and right button areas, inflated once in
 * the constructor. The constructor inflates the layout, looks up the two text views and both
 * button areas, attaches one shared click handler and sets window attributes; onCreate later
 * installs that layout as content. setContent can fill the texts at any time after construction,
 * and button taps go, together with this dialog, to the listener given to setButtonProperty, or
 * are dropped if none is set.
 */
package com.prinoro.common.customview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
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

public class CustomDialogUpdate extends Dialog {

    private Context m_context;
    private Window m_window = null;
    private LinearLayout m_dialogLayout = null;
    private LinearLayout leftButtonLayout;
    private LinearLayout rightButtonLayout;
    /**
     * Null until setButtonProperty; taps before then are ignored.
     */
    private IDialogsCallBack m_listener = null;


    private View.OnClickListener m_buttonOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (m_listener != null) {
                // The shared handler tells the two button areas apart by view id; other ids do
                // nothing.
                switch (v.getId()) {
                    case R.id.dialog_left_button_layout:
                        m_listener.DialogsCallBack(ButtonType.leftButton, CustomDialogUpdate.this);
                        break;
                    case R.id.dialog_right_button_layout:
                        m_listener.DialogsCallBack(ButtonType.rightButton, CustomDialogUpdate.this);
                        break;
                    default:
                        break;
                }
            }
        }
    };
    ImageView ivPwd;


    TextView tvTitle;
    TextView tvChargeTips;




    /**
     * 按钮类型 左按钮、右按钮、正中按钮
     */
    public enum ButtonType {
        leftButton,
        rightButton,
        ssidButton
    }
    /**
     * Works before or after show because both text views are found in the constructor; the title
     * goes to the control_customize_msg view and the second argument to tvDialogMsg.
     */
    public void setContent(String title,String context){
        tvTitle.setText(title);
        tvChargeTips.setText(context);
    }




    public interface IDialogsCallBack
    {
        /**
         * 对话框 按钮回调函数
         * @param type
         * @param customDialogs
         */
        void DialogsCallBack(ButtonType type, CustomDialogUpdate customDialogs);
    }

    public CustomDialogUpdate(Context _context) {
        super(_context, R.style.mydialog);
        m_context = _context;
        // Must be set before initView, whose setProperty reads and writes this window's
        // attributes.
        m_window = this.getWindow();
        initView();
    }


    /**
     * 初始化对话框布局及相关按钮
     */
    private void initView() {
        // 得到加载view
        LayoutInflater layoutInflater = LayoutInflater.from(m_context);
        // No parent is passed, so the root's layout size is ignored and the dialog width comes
        // from setProperty.
        m_dialogLayout = (LinearLayout) layoutInflater.inflate(R.layout.view_custom_dialog_update, null);

        //Find id
        tvTitle=(TextView)m_dialogLayout.findViewById(R.id.control_customize_msg);
        tvChargeTips=(TextView)m_dialogLayout.findViewById(R.id.tvDialogMsg);
        leftButtonLayout = (LinearLayout) m_dialogLayout.findViewById(R.id.dialog_left_button_layout);
        rightButtonLayout = (LinearLayout) m_dialogLayout.findViewById(R.id.dialog_right_button_layout);

        leftButtonLayout.setOnClickListener(m_buttonOnClick);
        rightButtonLayout.setOnClickListener(m_buttonOnClick);


        // 设置属性
        setProperty();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Content is set here rather than in the constructor; onCreate runs when the dialog is
        // first shown.
        super.onCreate(savedInstanceState);

        // 对话框布局内容
        super.setContentView(m_dialogLayout);
    }


    /**
     * 设置对象的按钮回调函数
     *
     * @param listener
     */
    public void setButtonProperty(IDialogsCallBack listener) {
        m_listener = listener;
    }


    /**
     * 设置窗口属性
     */
    private void setProperty() {
        WindowManager.LayoutParams lp = m_window.getAttributes();
        lp.alpha = 1.0f; // 透明度
        lp.gravity = Gravity.CENTER;  // 居中
        lp.width = ScreenUtils.GetScreenScaleSize(280);  // 窗口宽度
        m_window.setAttributes(lp);
    }


}
