/*
 * Lets the user pick a family role from a grid before adding a member. The names come from
 * FamilyManage with the first entry left out, and a tap highlights one cell and records its index
 * in the full list. The confirm button forwards the incoming intent, with that index as
 * "memberRealtionShip", to FamilyMemberAddFirstActivity and closes this screen, but only once a
 * role has been chosen.
 */
package com.prinoro.smart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;

import com.prinoro.common.customview.CustomTitlebar;
import com.prinoro.smart.R;
import com.prinoro.smart.bussiness.family.FamilyManage;
import com.prinoro.smart.main.BaseActivity;

/**
 * 家庭成员添加-1
 */
public class FamilyMemberAddSelectRelationActivity extends BaseActivity implements View.OnClickListener {

    GridView gvRelationShip;
    Button btNext;

    CustomTitlebar mTitlebar;
    View lastSelectView;
    int relationShipIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_member_add_select_relationship);
        initView();
    }

    private void initView() {
        gvRelationShip = ((GridView) findViewById(R.id.gvRelationShip));
        View btEnsure = findViewById(R.id.btEnsure);
        btEnsure.setOnClickListener(this);
        initGridview();
        initTitlebar();
    }

    private void initGridview() {
        String[] temp = FamilyManage.getInstance().getAllRelationShip();
        // A null or empty list leaves the grid without an adapter; a list of one entry gives an
        // empty grid.
        if(temp == null || temp.length < 1) {
            return;
        }
        //跳过第一个关系
        String[] relationShipList = new String[temp.length - 1];
        for (int i = 0; i < relationShipList.length; i++) {
            relationShipList[i] = temp[i+1];
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.adapter_item_grid_relationship, relationShipList);
        gvRelationShip.setAdapter(adapter);
        gvRelationShip.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Selection is tracked by hand: the tapped cell is marked and the previously
                // marked one cleared, unless it is the same cell.
                view.setSelected(true);
                if(lastSelectView != null && lastSelectView != view) {
                    lastSelectView.setSelected(false);
                }
                lastSelectView = view;
                relationShipIndex = position + 1;
            }
        });
    }

    // 初始化标题
    private void initTitlebar() {
        mTitlebar = (CustomTitlebar) findViewById(R.id.ctFamilyJoin);
        mTitlebar.initCustom("", 0, "选择家庭角色", "", -1);
        mTitlebar.setButtonOnClickCallback((BtnType, view) -> {
            switch (BtnType) {
                case LeftimgBtn:// left
                    finish();break;
                default:break;
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.btEnsure) {
            goAddMember();
        }
    }

    /**
     * 跳转到添加成员页
     */
    private void goAddMember () {
        // The field starts at 0 and each tap stores at least 1, so confirming before any tap does
        // nothing.
        if (relationShipIndex < 1) {
            return;
        }
        // Reusing the incoming intent carries its extras on to the next screen.
        Intent intent = getIntent();
        intent.setClass(this, FamilyMemberAddFirstActivity.class);
        intent.putExtra("memberRealtionShip", relationShipIndex);
        startActivity(intent);
        finish();
    }
}
