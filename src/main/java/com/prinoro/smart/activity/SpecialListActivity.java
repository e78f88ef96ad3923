/*
 * Lists doctors for a department and lets the user switch department from a bottom popup. onCreate
 * binds the list and title bar first. initData then wraps a shared PDoctorList in an adapter and
 * requests doctors for the department id from the launching intent. ConsultManager's callback
 * copies each successful response into that same PDoctorList and refreshes the adapter. Tapping a
 * row opens DoctorDetailActivity with that doctor.
 */
package com.prinoro.smart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.prinoro.common.OnCallback;
import com.prinoro.common.customview.CustomTitlebar;
import com.prinoro.common.customview.popupwindow.ShowPopupWindowUtil;
import com.prinoro.common.utils.LogUtils;
import com.prinoro.common.utils.ToastUtils;
import com.prinoro.core.net.beans.PDoctorList;
import com.prinoro.smart.R;
import com.prinoro.smart.adapter.SpecialListAdapter;
import com.prinoro.smart.bussiness.consult.ConsultManager;
import com.prinoro.smart.main.BaseActivity;

import java.util.ArrayList;

public class SpecialListActivity extends BaseActivity {

    private static final String TAG = "SpecialListActivity";

    ListView lvSpecialList;
    CustomTitlebar mTitlebar;
    SpecialListAdapter mSpecialListAdapter;
    /**
     * One instance shared with the adapter. Responses are copied into it rather than replacing it,
     * so the adapter always reads the current data.
     */
    PDoctorList mPDoctorList;

    /**
     * Labels for the department popup, loaded from a string array resource in initData.
     */
    String[] doctorTypes;
    String depId;

    ShowPopupWindowUtil mShowPopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_list);
        // initView must run first, because initData sets the adapter on lvSpecialList, which
        // initView looks up.
        initView();
        initData();
    }

    private void initData(){
        doctorTypes = getResources().getStringArray(R.array.title_doctory_select);
        String departMentId = getIntent().getStringExtra("departMentId");
        mPDoctorList = new PDoctorList();
        // Starts with an empty list so the adapter can render before the first response arrives.
        mPDoctorList.list = new ArrayList<>();
        mSpecialListAdapter = new SpecialListAdapter(this,mPDoctorList);

        lvSpecialList.setAdapter(mSpecialListAdapter);

        lvSpecialList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                goDoctorDetail(position);
            }
        });

        doRequestDoctorList(departMentId);
    }

    private void initView(){
        lvSpecialList = (ListView) findViewById(R.id.lvSpecial);
        initTitlebar();
    }

    private void initTitlebar(){
        mTitlebar = (CustomTitlebar) findViewById(R.id.ctSpecialList);
        mTitlebar.initCustom("", 0, getResources().getString(R.string.diagnosis_list_title), "科室", -1);
        mTitlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonCallback() {
            @Override
            public void OnClickResultCallback(CustomTitlebar.ButtonType buttonType, View v) {
                switch (buttonType){
                    case LeftimgBtn:
                        finish();
                        break;
                    case RighttvBtn:
                        showTypeSelect();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void updateSpecialList(){
        mSpecialListAdapter.notifyDataSetChanged();
    }

    private void showTypeSelect(){
        // The popup is built on first use and reused afterwards; the empty branch skips rebuilding
        // it.
        if(mShowPopup!=null){
        }else{
            mShowPopup = new ShowPopupWindowUtil(this,R.layout.view_custom_popwindow_full_listview);
            /**
             * 底部项目popwindow
             */
            mShowPopup.initPopupWindow(doctorTypes,null, R.layout.view_custom_popwindow_listview_full_item, R.layout.view_custom_popwindow_full_listview, null,0,1);
            mShowPopup.setOnCallback(new OnCallback<Integer>() {
                @Override
                public void onCallback(int state, String message, Integer data) {
                    // The popup reports the chosen item as an Integer, which becomes the
                    // department id string for a fresh request (3 becomes "3").
                    doRequestDoctorList(""+data);
                }
            });
        }
        mShowPopup.showBottom(mTitlebar);
    }

    private void doRequestDoctorList(String departMentId){
        LogUtils.i("testDebug","testDebug");
        ConsultManager.getInstance().requestDoctorList(departMentId,new OnCallback<PDoctorList>() {
            @Override
            public void onCallback(int state, String message, PDoctorList data) {
                // 1000 means success. Any other code, including -1101, shows the returned message
                // as a short toast and leaves the current list unchanged.
                if(state==1000){
                    mPDoctorList.copy(data);
                    updateSpecialList();
                }else if(state==-1101){
                    ToastUtils.showShortToast(SpecialListActivity.this,message);
                }else{
                    ToastUtils.showShortToast(SpecialListActivity.this,message);
                }
            }
        });
    }

    private void goDoctorDetail(int position){
        // position indexes straight into the shared list, which is the same list the adapter uses
        // for its rows.
        PDoctorList.Doctor doctor = mPDoctorList.list.get(position);
        // The full image address is the list's img_url prefix joined with the doctor's img. It is
        // set on the doctor before the doctor is serialized into the intent.
        doctor.fullImage = mPDoctorList.img_url+doctor.img;
        Intent it = new Intent(this,DoctorDetailActivity.class);
        Bundle bd = new Bundle();
        bd.putSerializable("doctor",doctor);
        it.putExtras(bd);
        startActivity(it);
    }
}
