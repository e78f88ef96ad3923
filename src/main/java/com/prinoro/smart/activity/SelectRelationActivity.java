/*
 * Lets the user pick a family role from a grid and sends its position back to the screen that
 * opened this one. onCreate inflates the layout. initView then wires the confirm button, fills the
 * grid from FamilyManage's relationship list without its first entry, and sets up the title bar.
 * Tapping a cell marks it selected, clears the previously selected cell and stores the index.
 * Confirming puts that index into the launching Intent and finishes with RESULT_OK.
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

public class SelectRelationActivity extends BaseActivity implements View.OnClickListener {
    CustomTitlebar mTitlebar;
    GridView gvRelationShip;
    Button btNext;

    /**
     * Index into FamilyManage's full relationship list, not into the grid. It stays 0 if the user
     * confirms without tapping any cell.
     */
    int relationShipIndex;
    View lastSelectView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_relationship);
        initView();
    }

    private void initView(){
        gvRelationShip = (GridView) findViewById(R.id.gvRelationShip);
        findViewById(R.id.btEnsure).setOnClickListener(this);

        initGridview();
        initTitlebar();
    }

    private void initGridview(){
        String[] relationShipDefault = FamilyManage.getInstance().getAllRelationShip();
        // A null list leaves the grid with no adapter. A list of length 1 gives an empty grid that
        // has an adapter and a click listener.
        if(relationShipDefault!=null&&relationShipDefault.length>=1){
            // skip the first relationship entry
            String[] fix = new String[relationShipDefault.length-1];
            for(int i=0;i<fix.length;i++){
                fix[i] = relationShipDefault[i+1];
            }
            relationShipDefault = fix;
            ArrayAdapter<String> gvAdapter = new ArrayAdapter<>(this,R.layout.adapter_item_grid_relationship,relationShipDefault);
            gvRelationShip.setAdapter(gvAdapter);
            gvRelationShip.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    view.setSelected(true);
                    // Cells are compared by identity, so tapping the selected cell again keeps it
                    // selected instead of clearing it.
                    if(lastSelectView!=null&&lastSelectView!=view){
                        lastSelectView.setSelected(false);
                    }
                    lastSelectView = view;
                    // Adds one because the grid leaves out entry 0. Tapping the first cell
                    // (position 0) reports index 1 of the full list.
                    relationShipIndex = position+1;
                }
            });
        }
    }

    private void initTitlebar(){
        mTitlebar = (CustomTitlebar) findViewById(R.id.ctSelectRelation);
        mTitlebar.initCustom("", 0, "选择家庭角色", "", -1);
        mTitlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonCallback() {
            @Override
            public void OnClickResultCallback(CustomTitlebar.ButtonType buttonType, View v) {
                switch (buttonType){
                    case LeftimgBtn:
                        finish();
                        break;
                    default:

                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.btEnsure){
            goAddMember();
        }
    }

    private void goAddMember(){
        // Reuses the launching Intent, so any extras the caller sent come back along with
        // relationShipIndex.
        Intent it = getIntent();
        it.putExtra("relationShipIndex",relationShipIndex);
        setResult(RESULT_OK,it);
        finish();
    }
}
