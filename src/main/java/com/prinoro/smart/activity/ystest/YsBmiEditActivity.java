/*
 * Lets the user pick a family member, edit height and weight, then computes BMI, stores height,
 * weight and BMI in preferences, and returns "ysbmi" and "ysUidSel" through the launching intent.
 * onCreate loads the saved height and weight, then updateMemberSelectView builds the member list
 * with self first and a temporary user with uid "-1" second. setGridView lays that list out as one
 * horizontal row, and updateBmi(0) selects self, which overwrites the fields with that member's
 * values. Tapping a member calls updateBmi again, and the submit button runs doSaveBmi.
 * dispatchTouchEvent hides the soft keyboard when the user taps outside the focused EditText.
 */
package com.prinoro.smart.activity.ystest;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prinoro.common.SharePreferenceManager;
import com.prinoro.common.customview.CustomTitlebar;
import com.prinoro.common.customview.CustomTitlebar.ButtonCallback;
import com.prinoro.common.customview.CustomTitlebar.ButtonType;
import com.prinoro.common.utils.ScreenUtils;
import com.prinoro.common.utils.ToastUtils;
import com.prinoro.core.net.beans.PFamilyDetail;
import com.prinoro.core.net.beans.PFamilyDetail.FamilyMemberBean;
import com.prinoro.smart.R;
import com.prinoro.smart.adapter.MemberSelectAdapter;
import com.prinoro.smart.bussiness.family.FamilyManage;
import com.prinoro.smart.bussiness.user.UserManager;
import com.prinoro.smart.main.BaseActivity;

import java.util.ArrayList;

/**
 * BMI测量信息编辑
 */
public class YsBmiEditActivity extends BaseActivity implements
		OnClickListener, OnItemClickListener{
	
	HorizontalScrollView hsMemberSelect;
	GridView gvMemberSelect;
	MemberSelectAdapter mMemberSelectAdapter;
	ImageView ivArrow;
	
	ImageView ivDelHeigh, ivDelWeight;
	EditText etHeight, etWeight;
	
	/**
	 * A fresh copy built by updateMemberSelectView. Its order is self, then the temporary user,
	 * then the other members.
	 */
	PFamilyDetail mFamilyDetail;
	/**
	 * The uid of the selected member, "-1" for the temporary user. It is returned as "ysUidSel".
	 */
	String uidSelect ="";
	boolean isFamily;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bmi_edit);
		initView();
		initData();
		updateMemberSelectView();
	}
	
	private void initView() {
		hsMemberSelect =(HorizontalScrollView) findViewById(R.id.hsMemberSelect);
		gvMemberSelect =(GridView) findViewById(R.id.gvMemberSelect);
		ivArrow =(ImageView) findViewById(R.id.ivArrow);
		ivDelHeigh =(ImageView) findViewById(R.id.ivDelHeigh);
		ivDelHeigh.setOnClickListener(this);
		ivDelWeight =(ImageView) findViewById(R.id.ivDelWeight);
		ivDelWeight.setOnClickListener(this);
		
		etHeight =(EditText) findViewById(R.id.etBmiHeight);
		etWeight =(EditText) findViewById(R.id.etBmiWeight);
		
		findViewById(R.id.btSubmit).setOnClickListener(this);
		
		initTitlebar();
	}
	
	/**
	 * 初始化标题栏
	 */
	private void initTitlebar() {
		CustomTitlebar mTitleBar = (CustomTitlebar) findViewById(R.id.ctBmi);
		mTitleBar.initCustom("", 0, "测量信息", null, -1);
		mTitleBar.setButtonOnClickCallback(new ButtonCallback() {
			@Override
			public void OnClickResultCallback(ButtonType buttonType, View view) {
				switch (buttonType) {
				case LeftimgBtn:
					finish();
					break;
				default:
					break;
				}
			}
		});
	}
	
	/**
	 * 初始化身高体重数据
	 */
	private void initData(){
		String height = SharePreferenceManager.getInstance().getHeight(this);
		String weight = SharePreferenceManager.getInstance().getWeight(this);
		etHeight.setText(height);
		etWeight.setText(weight);
	}
	
	/**
	 * 更新成员选择view
	 */
	private void updateMemberSelectView(){
		mFamilyDetail = new PFamilyDetail();
		mFamilyDetail.list = new ArrayList<FamilyMemberBean>();
		// Without family data the list holds only self, built from UserManager and the saved
		// height and weight, plus the temporary user.
		if(FamilyManage.getInstance().getFamilyDetail() ==null
				|| FamilyManage.getInstance().getFamilyDetail().list ==null
				|| FamilyManage.getInstance().getFamilyDetail().list.isEmpty()){
			FamilyMemberBean me = new FamilyMemberBean();
			me.u_uid = UserManager.getInstance().uid;
			me.u_username = UserManager.getInstance().mUserInf.u_username;
			me.u_userimg = UserManager.getInstance().mUserInf.headImgFull;
			me.u_height = SharePreferenceManager.getInstance().getHeight(this);
			me.u_weight = SharePreferenceManager.getInstance().getWeight(this);
			me.img_url = "";
			mFamilyDetail.list.add(me);
			FamilyMemberBean tmp = new FamilyMemberBean();
			tmp.u_uid ="-1";
			tmp.u_username ="临时用户";
			mFamilyDetail.list.add(tmp);
		}else {
			isFamily =true;
			// The ArrayList is new, so the inserts and removals below don't reorder FamilyManage's
			// list. The member objects themselves are shared, including their isSelect flags.
			mFamilyDetail.list.addAll(FamilyManage.getInstance().getFamilyDetail().list);
			// If no member matches isMe, selfPos stays 0 and the first member is treated as self.
			int selfPos =0;
			for(int i= 0 ;i<mFamilyDetail.list.size(); i++){
				if(FamilyManage.getInstance().isMe(mFamilyDetail.list.get(i).u_uid)){
					selfPos =i;
					break;
				}
			}
			//选择自己处于首个
			mFamilyDetail.list.add(0, mFamilyDetail.list.get(selfPos));
			//移除自己（自己在选择列表中，不然会产生两个）
			mFamilyDetail.list.remove(selfPos +1);
			//增加一个临时用户选项，放在列表次位
			FamilyMemberBean tmp = new FamilyMemberBean();
			tmp.u_uid ="-1";
			tmp.u_username ="临时用户";
			// Example: [A, Me, B] with selfPos 1 becomes [Me, A, Me, B], then [Me, A, B] after
			// remove(2), then [Me, tmp, A, B] here.
			mFamilyDetail.list.add(1, tmp);
		}
		
		// setGridView must run first, because updateBmi calls notifyDataSetChanged on the adapter
		// created there.
		setGridView();
		// Selects index 0 (self). This replaces the height and weight loaded from preferences with
		// that member's own values; without a family, self carries the saved ones.
		updateBmi(0);
	}
	
	private void setGridView(){
		int size =mFamilyDetail.list.size();
		// Each column gets 64 dp of grid width but a 60 dp item, leaving 4 dp between members.
		int length = 64;

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		
		// Example: 4 members at density 2.0 give a 512 px grid and 120 px columns; the arrow shows
		// only if 512 exceeds ScreenUtils.screenWidth.
		int gridviewWidth = (int) (size * length * density);
		int itemWidth = (int) (60 * density);

		if(gridviewWidth > ScreenUtils.screenWidth){
			ivArrow.setVisibility(View.VISIBLE);
		}else {
			ivArrow.setVisibility(View.GONE);
		}
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		gvMemberSelect.setLayoutParams(params); 
        gvMemberSelect.setColumnWidth(itemWidth); 
        gvMemberSelect.setStretchMode(GridView.NO_STRETCH);
        // One column per member keeps all members in a single row inside hsMemberSelect.
        gvMemberSelect.setNumColumns(size); 
        
        mMemberSelectAdapter =new MemberSelectAdapter(this,mFamilyDetail);
        gvMemberSelect.setAdapter(mMemberSelectAdapter);     
        
        gvMemberSelect.setOnItemClickListener(this);
	}
	
	private void updateBmi(int sel){
		// Clearing every flag first leaves exactly one member marked selected.
		for(int i =0 ; i<mFamilyDetail.list.size(); i ++){
			mFamilyDetail.list.get(i).isSelect =false;
		}
		FamilyMemberBean mBean = mFamilyDetail.list.get(sel);
		mBean.isSelect =true;
		mMemberSelectAdapter.notifyDataSetChanged();
		uidSelect =mFamilyDetail.list.get(sel).u_uid;
		// For the temporary user these fields take its height and weight, which
		// updateMemberSelectView never assigns.
		etHeight.setText(mBean.u_height);
		etWeight.setText(mBean.u_weight);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivDelHeigh:
			etHeight.setText("");
			break;
		case R.id.ivDelWeight:
			etWeight.setText("");
			break;
		case R.id.btSubmit:
			doSaveBmi();
			break;
		}
	}
	
	/**
	 * 保存身高体重信息
	 */
	private void doSaveBmi(){
		// Checks run in order, and each failure shows a toast and returns. Height must parse and
		// be at least 30; weight must parse and be at least 2. Empty, non-numeric and too-small
		// input all get the same message.
		String heightStr = etHeight.getText().toString();
		String weightStr = etWeight.getText().toString();
		if(TextUtils.isEmpty(heightStr)){
			ToastUtils.showShortToast(this, "请输入身高");
			return;
		}
		Float height;
		try {
			height = Float.parseFloat(heightStr);
		} catch (NumberFormatException e) {
			ToastUtils.showShortToast(this, "请输入身高");
			return;
		}
		if(height <30){
			ToastUtils.showShortToast(this, "请输入身高");
			return;
		}
		if(TextUtils.isEmpty(weightStr)){
			ToastUtils.showShortToast(this, "请输入体重");
			return;
		}
		Float weight;
		try {
			weight = Float.parseFloat(weightStr);
		} catch (NumberFormatException e) {
			ToastUtils.showShortToast(this, "请输入体重");
			return;
		}
		if(weight <2){
			ToastUtils.showShortToast(this, "请输入体重");
			return;
		}
		
		// The strings are stored exactly as typed, whichever member is selected.
		SharePreferenceManager.getInstance().saveHeight(this, heightStr);
		SharePreferenceManager.getInstance().saveWeight(this, weightStr);
		//计算BMI
		weight = Float.parseFloat(weightStr);
		// Height is taken in centimetres: 170 cm and 65 kg give 170*170/10000 = 2.89, and 65/2.89
		// ≈ 22.49.
		float bmi =weight / ((height* height) /10000);
		SharePreferenceManager.getInstance().saveBMI(this, bmi);
		
		// The launching intent is reused as the result, so its original extras go back to the
		// caller along with these two.
		Intent data = getIntent();
		data.putExtra("ysbmi", bmi);
		data.putExtra("ysUidSel", uidSelect);
		setResult(RESULT_OK, data);
		finish();
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		updateBmi(position);
	}
	

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On a press outside the focused EditText, the keyboard is hidden, and the event is
		// consumed if hiding succeeded, so that tap does not also reach the view beneath.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideKeyboard(v, ev)) {
				if (hideKeyboard(v.getWindowToken())) {
					return true;
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	// 判定是否需要隐藏
	private boolean isShouldHideKeyboard(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			// Strict comparisons mean a touch exactly on the field's edge counts as outside and
			// hides the keyboard.
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	// 隐藏键盘
	private boolean hideKeyboard(IBinder token) {
		if (token != null) {
			// "input_method" is the value of Context.INPUT_METHOD_SERVICE. The result of
			// hideSoftInputFromWindow decides whether dispatchTouchEvent consumes the touch.
			InputMethodManager im = (InputMethodManager) getSystemService("input_method");
			return im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		return false;
	}
}
