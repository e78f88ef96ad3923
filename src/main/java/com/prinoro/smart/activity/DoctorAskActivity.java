/*
 * Collects a health question (name, birthday, sex and question text) and submits it through
 * ConsultManager. onCreate inflates the layout, binds the widgets and sets up the titlebar.
 * Tapping the birthday field opens a date picker that writes the chosen date back into that field.
 * The titlebar's right text button, or a view with id btCancelFamily routed through onClick, calls
 * doSubmitAsk. doSubmitAsk reads the widgets at that moment, closes the screen on result code 1000
 * and otherwise shows the returned description.
 */
package com.prinoro.smart.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import com.prinoro.common.OnCallback;
import com.prinoro.common.beans.UserBean;
import com.prinoro.common.customview.CustomTitlebar;
import com.prinoro.common.utils.DateUtils;
import com.prinoro.common.utils.ProgressUtil;
import com.prinoro.common.utils.ToastUtils;
import com.prinoro.core.net.beans.RDoctorAsk;
import com.prinoro.smart.R;
import com.prinoro.smart.bussiness.consult.ConsultManager;
import com.prinoro.smart.main.BaseActivity;

import java.util.Date;

public class DoctorAskActivity extends BaseActivity implements View.OnClickListener{
	protected static final String TAG = "UserEditActivity";
	
	EditText etName;
	EditText etMobile;
	EditText etBirthday;
	EditText etAsk;
	RadioButton rbMale;
	RadioButton rbFemale;
	RadioGroup rgSex;
	Button btSubmitConsult;

	UserBean userBean;
	/**
	 * doSelectSex sets this to 1 or 2, but doSubmitAsk takes sex from rbMale instead.
	 */
	int sex = 1;
	String city = "";
	String birthday = "";
	String districtCode = "";
	String strAddress = "";
	String illStatus = "";
	/**
	 * These are the starting dates for doSelectTime; when one is null the picker opens on the
	 * current date.
	 */
	Date dateBirthday, dateDieasesDay;
	
	ProgressUtil mProgressDialog;// 加载动画
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_ask);
		initView();
		initData();
	}

	private void initView() {
		LinearLayout llRoot = (LinearLayout) findViewById(R.id.llRoot);
		ScrollView svEdit = (ScrollView) findViewById(R.id.svEdit);
		rbMale = (RadioButton)findViewById(R.id.rbMale);
		// Male is checked by default, so a form sent without touching the sex buttons sends "1".
		rbMale.setChecked(true);
		rbFemale = (RadioButton)findViewById(R.id.rbFemale);
		etName = (EditText)findViewById(R.id.etName);
		etMobile = (EditText)findViewById(R.id.etMobile);
		etBirthday = (EditText)findViewById(R.id.etBirthday);
		etAsk = (EditText)findViewById(R.id.etAsk);
		// Clicks on the birthday field go to onClick, which opens the picker with id 1.
		etBirthday.setOnClickListener(this);

		initTitlebar();
	}
	
	private void initTitlebar() {
		CustomTitlebar ctDoctorAsk = (CustomTitlebar) findViewById(R.id.ctDoctorAsk);
		ctDoctorAsk.initCustom("", 0, "健康问答", "提交", -1);
		// The left image button closes the screen without sending; the right text button submits.
		ctDoctorAsk.setButtonOnClickCallback(new CustomTitlebar.ButtonCallback() {
			
			@Override
			public void OnClickResultCallback(CustomTitlebar.ButtonType buttontype, View v) {
				switch (buttontype) {
				case LeftimgBtn:
					finish();
					break;
				case RighttvBtn:
					doSubmitAsk();
					break;
				default:
					break;
				}
			}
		});
	}
	
	private void initData(){
	}
	
	/**
	 * 更新出生日期信息
	 * @param mDate
	 */
	private void updateBirthday(Date mDate){
		etBirthday.setText(DateUtils.getDateWithFormatYYYYMMDD(mDate.getTime()));
	}
	
	/**
	 * 更新性别信息
	 * @param strSex
	 */
	private void updateSex(String strSex){
		// "1" checks male; any other string, such as "2", checks female. A null strSex throws
		// NullPointerException.
		rbMale.setChecked(strSex.equals("1"));
		rbFemale.setChecked(!strSex.equals("1"));
	}
	
	/**
	 * 选择性别
	 */
	private void doSelectSex(){
		String[] sex_list = getResources().getStringArray(R.array.userinf_sex);
		
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
		mBuilder.setTitle(R.string.userinf_select_sex_title).setItems(sex_list, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// which is zero-based, so the first item gives 1 and the second gives 2, the same
				// codes doSubmitAsk sends.
				sex = which + 1;  //从选项列表弹出
			}
		}).show();
	}
	
	/**
	 * 选择生日日期
	 */
	private void doSelectTime(int id){
		Date date = null;
		// Id 1 starts from dateBirthday; any other id starts from dateDieasesDay.
		if(id == 1){
			date = (dateBirthday == null) ? new Date(): dateBirthday;
		}else{
			date = (dateDieasesDay == null) ? new Date(): dateDieasesDay;
		}
		// The listener captures this final reference and changes the same Date object, so a
		// non-null start field is updated in place.
		final Date mDate = date;
		DatePickerDialog mDateDialog = new DatePickerDialog(DoctorAskActivity.this, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
				// The Date setters store the year minus 1900 and a zero-based month, which
				// DatePicker already gives. A picked year Y becomes Y - 1900.
				mDate.setYear(year - 1900);
				mDate.setMonth(monthOfYear);
				mDate.setDate(dayOfMonth);//获取日期控件当前日期信息
				
				// For either id the result is written to etBirthday.
				updateBirthday(mDate);
			}},    //用户设定日期后所要调用的方法
				mDate.getYear()+1900, mDate.getMonth(), mDate.getDate());  //初始化时所设定的日期
		mDateDialog.show(); // 显示日期选择器  
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btCancelFamily:
			doSubmitAsk();
			break;
		case R.id.etBirthday:
			doSelectTime(1);
			break;
		default:
			break;
		}
		
	}


	private void proUserInfAfterQuery(){
	}
	
	/**
	 * 提交编辑信息
	 */
	private void doSubmitAsk() {
		RDoctorAsk rdoctorask = new RDoctorAsk();
		rdoctorask.name = etName.getText().toString();
		// Sex is sent as "1" if male is checked and "2" otherwise.
		rdoctorask.sex = rbMale.isChecked() ? "1" : "2";
		// Sends whatever text the birthday field shows, which is the picker's formatted date once
		// one has been chosen.
		rdoctorask.birthday = etBirthday.getText().toString();
		rdoctorask.issue = etAsk.getText().toString();
		ConsultManager.getInstance().requeryDoctorAsk(rdoctorask, new OnCallback<String>() {

			@Override
			public void onCallback(int resultCode, String desc, String data) {
				// Only 1000 counts as success: show a toast, then close. Any other code shows the
				// server's description and keeps the form open for another try.
				if (resultCode == 1000){
					ToastUtils.showShortToast(DoctorAskActivity.this, "您的健康问题提交成功，即将返回");
					finish();
				} else if (resultCode == -1101){
					ToastUtils.showShortToast(DoctorAskActivity.this, desc);
				} else {
					ToastUtils.showShortToast(DoctorAskActivity.this, desc);
				}
			}
		});
	}
}
