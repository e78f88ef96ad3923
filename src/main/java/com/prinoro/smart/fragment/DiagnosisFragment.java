/*
 * Shows the expert consultation screen: a title bar with a left image button and a right text
 * button, above a list of recent expert messages. onCreateView looks up the views and then fills
 * the list. The left button does not navigate by itself. It hands an operate bean carrying
 * FRAGMENT_OPERATE_RETURN to the listener held by the base fragment. The right button and every
 * list row each start an activity.
 */
package com.prinoro.smart.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.prinoro.common.customview.CustomTitlebar;
import com.prinoro.core.net.beans.PSpecialMsgLastList;
import com.prinoro.smart.R;
import com.prinoro.smart.activity.SpecialConsultActivity;
import com.prinoro.smart.activity.SpecialListActivity;
import com.prinoro.smart.adapter.SpecialMsgLastAdapter;
import com.prinoro.smart.main.BaseFragment;

import java.util.ArrayList;

public class DiagnosisFragment extends BaseFragment {
    /**
     * Id put into the operate bean when the left image button is pressed, so the receiving
     * listener can tell a return request from other operations.
     */
    public static final int FRAGMENT_OPERATE_RETURN = 0x1f;
    CustomTitlebar mTitlebar;
    LinearLayout llContent;
    ListView lvSpecialMsgLast;

    SpecialMsgLastAdapter mSpecialMsgLastAdapter;
    PSpecialMsgLastList mSpecialMsgLastList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_diagnosis, container, false);
        // The flags are set on the host activity's window, not on this fragment's view. They stay
        // on that window after this fragment is replaced.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        // initView has to run first because initData attaches the adapter to lvSpecialMsgLast,
        // which stays null until initView looks it up.
        initView(view);
        initData();
        return view;
    }

    private void initView(View view){
        lvSpecialMsgLast = (ListView)view.findViewById(R.id.lvMsgLast);

        initTitlebar(view);
    }

    private void initTitlebar(View view){
        mTitlebar = (CustomTitlebar)view.findViewById(R.id.ct_diagnosis);
        mTitlebar.initCustom("", -1,"专家在线","专家", -1);
        mTitlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonCallback() {
            @Override
            public void OnClickResultCallback(CustomTitlebar.ButtonType buttonType, View view) {
                switch (buttonType){
                    case LeftimgBtn:
                        // When no listener has been set, pressing the left button does nothing.
                        if(mFragOperateListener != null){
                            DiagnosisFragment.BaseFragmentOperateBean operateBean = new BaseFragmentOperateBean();
                            operateBean.id = FRAGMENT_OPERATE_RETURN;
                            mFragOperateListener.onOperate(operateBean);
                        }
                        break;
                    case RighttvBtn:
                        goSelectSpecialList();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Builds the list contents in code as two fixed entries, each holding a name and a last
     * message. It then wraps them in the adapter and wires row clicks.
     */
    private void initData(){
        mSpecialMsgLastList = new PSpecialMsgLastList();
        mSpecialMsgLastList.list = new ArrayList<>();
        PSpecialMsgLastList.SpecialMsgLast msg1  = new PSpecialMsgLastList.SpecialMsgLast();
        msg1.name = "陈晓";
        msg1.lastMsg = "多运动多锻炼";
        mSpecialMsgLastList.list.add(msg1);
        PSpecialMsgLastList.SpecialMsgLast msg2  = new PSpecialMsgLastList.SpecialMsgLast();
        msg2.name = "赵明";
        msg2.lastMsg = "少吃辛辣食物";
        mSpecialMsgLastList.list.add(msg2);

        mSpecialMsgLastAdapter = new SpecialMsgLastAdapter(getActivity(),mSpecialMsgLastList);
        lvSpecialMsgLast.setAdapter(mSpecialMsgLastAdapter);

        lvSpecialMsgLast.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every row, whatever its position, takes the same path with an empty id.
                goSpecialConsult("");
            }
        });
    }

    /**
     * Starts the consult activity from the host activity with an intent that carries no extras.
     */
    private void goSpecialConsult(String specialId){
        Intent intent = new Intent(getActivity(), SpecialConsultActivity.class);
        startActivity(intent);
    }

    private void goSelectSpecialList(){
        Intent intent = new Intent(getActivity(),SpecialListActivity.class);
        startActivity(intent);
    }
}
