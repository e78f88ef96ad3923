/*
 * Edits a family member's profile. onCreate reads a PValidAddMember from the launching intent
 * under "memberValid" and fills the form from it. The form's choices are kept in fields: sex flag,
 * blood type index, relation index, birthday Date and the chosen head image path. Blood type and
 * sex come from action sheets that share one onClick(int) callback, chosen by actionType; the
 * birthday comes from a date picker; relation and head image return through onActivityResult. The
 * titlebar's save button builds an RAddMemberInf from these fields and the text inputs and sends
 * it through UserManager.addMemberInf; on success code 1000 the record is passed to
 * FamilyManage.renewMember and the activity finishes.
 */
package com.prinoro.smart.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.prinoro.common.OnCallback;
import com.prinoro.common.customview.CustomTitlebar;
import com.prinoro.common.customview.dialog.ActionSheetDialog;
import com.prinoro.common.customview.image_selector.utils.ImageSelector;
import com.prinoro.common.utils.DateUtils;
import com.prinoro.common.utils.LogUtils;
import com.prinoro.common.utils.ProgressUtil;
import com.prinoro.common.utils.SoftHideKeyBoardUtil;
import com.prinoro.common.utils.ToastUtils;
import com.prinoro.core.net.beans.PValidAddMember;
import com.prinoro.core.net.beans.RAddMemberInf;
import com.prinoro.smart.GlideApp;
import com.prinoro.smart.R;
import com.prinoro.smart.bussiness.family.FamilyManage;
import com.prinoro.smart.bussiness.user.UserManager;
import com.prinoro.smart.main.BaseActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Date;
import java.util.List;

/**
 * 家庭成员信息编辑
 */
public class FamilyAddMemberEditActivity extends BaseActivity implements
		View.OnClickListener, ActionSheetDialog.OnSheetItemClickListener {

	protected static final String TAG = "UserEditActivity";
	/**
	 * Request codes that onActivityResult branches on; any other request code is handled there as
	 * an address result.
	 */
	final int REQUEST_CODE_SELECT_RELATION = 300;
	final int REQUEST_CODE_SELECT_HEAD = 301;
	CircleImageView ciHead;// 用户头像
	EditText etName;// 姓名
	TextView tvSex;
	TextView etRelationShip;// 与家长的关系
	TextView etBloodType; // 血型
	TextView etMobile;// 手机号码
	TextView etBirthday;// 出生日期
	EditText etHeigh;// 身高
	EditText etWeigh;// 体重
	EditText etAddress;// 地址
	Button btModifyUserInf;
	/**
	 * Set from u_sex on load and from the sex sheet; doSave sends "1" when true and "2" otherwise.
	 */
	boolean isMale;
	int sex = 1;// 性别
	String city = "";

	String birthday = "";
	String districtCode = "";
	String strAddress = "";
	String illStatus = "";
	/**
	 * Zero-based index into the blood type list, while sheet items arrive 1-based, so picking item
	 * 2 stores 1. It stays 0 when u_blood_type is not numeric.
	 */
	int iBloodType = 0;// 血型
	/**
	 * The single sheet listener onClick(int) reads this to know which list the tapped index
	 * belongs to, so each show method sets it before the sheet is shown.
	 */
	int actionType = 1;// 操作类型，1血型，2性别
	String[] sexs;// 性别数据
	int iRelationShip;// 与家庭成员的关系
	// 年龄选择
	Date dateBirthday, dateDieasesDay;
	ProgressUtil mProgressUtil;
	Dialog dateDialog;

	// 血型数据
	String[] bloodTypes;
	PValidAddMember mFamilyMember;// 用户信息

	/**
	 * 操作表单
	 */
	private ActionSheetDialog mActionSheetDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family_member_edit);

		SoftHideKeyBoardUtil.assistActivity(this);

		initView();

		initData();

		// initData also calls this when a member is present, so the form is filled twice with the
		// same values; without a member it returns at once.
		updateUserInf();
	}

	private void initView() {
		LinearLayout llRoot = (LinearLayout) findViewById(R.id.llRoot);
		ScrollView svEdit = (ScrollView) findViewById(R.id.svEdit);

		ciHead = (CircleImageView) findViewById(R.id.ciHead);
		ciHead.setOnClickListener(this);
		etName = (EditText) findViewById(R.id.etName);
		tvSex = (TextView) findViewById(R.id.tvSex);
		tvSex.setOnClickListener(this);
		etRelationShip = (TextView) findViewById(R.id.etRelationShip);
		etBloodType = (TextView) findViewById(R.id.etBloodType);
		etMobile = (TextView) findViewById(R.id.etMobile);
		etBirthday = (TextView) findViewById(R.id.etBirthday);
		etHeigh = (EditText) findViewById(R.id.etHeigh);
		etWeigh = (EditText) findViewById(R.id.etWeigh);
		etAddress = (EditText) findViewById(R.id.etAddress);
		etRelationShip.setOnClickListener(this);
		etBloodType.setOnClickListener(this);
		etBirthday.setOnClickListener(this);
		etAddress.setOnClickListener(this);
		etMobile.setOnClickListener(this);

		// updateUserInf hides this button with INVISIBLE, which keeps its space in the layout.
		btModifyUserInf = (Button) findViewById(R.id.btCancelFamily);

		initTitlebar();
	}

	private void initTitlebar() {
		CustomTitlebar mCustomTitlebar = (CustomTitlebar) findViewById(R.id.ctMemberEdit);
		mCustomTitlebar.initCustom("", 0, "家人信息编辑", "保存", -1);
		mCustomTitlebar
				.setButtonOnClickCallback(new CustomTitlebar.ButtonCallback() {

					@Override
					public void OnClickResultCallback(CustomTitlebar.ButtonType clickbtn,
							View v) {
						// Only the left image button and right text button are handled; any other
						// button type does nothing.
						switch (clickbtn) {
						case LeftimgBtn:
							goBack();
							break;
						case RighttvBtn:
							doSave();
							break;
						}
					}
				});
	}

	private void initData() {
		bloodTypes = FamilyManage.getInstance().getBloodTypes();
		sexs = new String[] { "男", "女" };
		mFamilyMember = (PValidAddMember) getIntent().getSerializableExtra(
				"memberValid");
		if (mFamilyMember != null) {
			// Runs before iBloodType and dateBirthday are set below, so the blood type text here
			// comes from the raw u_blood_type string.
			updateUserInf();
			// A u_blood_type that is not a numeric string keeps the default blood type.
			try {
				iBloodType = Integer.parseInt(mFamilyMember.u_blood_type);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			// The parsed millis seed dateBirthday, which both pickers read for their starting date
			// and doSave writes back as fete_day.
			long milies = DateUtils
					.getTimeFromeFormatDateYMD(mFamilyMember.u_fete_day);
			dateBirthday = new Date(milies);
		}
	}

	/*
	 * 为根布局添加布局改变的监听器
	 */
	public void addLayoutListener(final View main, final View bottomView,
			final View scrollToView) {
		// Treats the window as keyboard-open when the hidden part is over a quarter of the root
		// height: a 1920 root with visible bottom 1000 hides 920, which is more than 480.
		main.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						Rect rect = new Rect();
						// 1、获取main在窗体的可视区域
						main.getWindowVisibleDisplayFrame(rect);
						// 2、获取main在窗体的不可视区域高度
						int mainInvisibleHeight = main.getRootView()
								.getHeight() - rect.bottom;
						// 不可视区域超过根布局高度的四分之一时视为键盘弹出
						if (mainInvisibleHeight > main.getRootView().getHeight() / 4) {
							// 3、获取bottomView的窗体坐标
							int[] location = new int[2];
							bottomView.getLocationInWindow(location);
							// 4、计算root滚动高度，使bottomView的底部显示在可见区域
							int srollHeight = (location[1] + bottomView
									.getHeight()) - rect.bottom;
							main.scrollTo(0, srollHeight);
						} else {
							// 键盘收回后，恢复root位置
							main.scrollTo(0, 0);
						}
					}
				});
	}

	/**
	 * 显示血型数据选择框
	 */
	public void showBloodTypeSelect() {
		actionType = 1;
		// Refetched so the list shown and the bounds check in onClick(int) use the same array.
		bloodTypes = FamilyManage.getInstance().getBloodTypes();
		mActionSheetDialog = new ActionSheetDialog(this).builder()
				.setTitle("请选择血型").setCancelable(true)
				.setCanceledOnTouchOutside(true);

		mActionSheetDialog.setSheetItemList(bloodTypes,
				ActionSheetDialog.SheetItemColor.Black, this);
		mActionSheetDialog.show();
	}

	/**
	 * 显示性别数据选择框
	 */
	private void showSexSelect() {
		mActionSheetDialog = new ActionSheetDialog(this).builder()
				.setTitle("请选择性别").setCancelable(true)
				.setCanceledOnTouchOutside(true);

		mActionSheetDialog.setSheetItemList(sexs,
				ActionSheetDialog.SheetItemColor.Black, this);
		actionType = 2;
		mActionSheetDialog.show();
	}

	@Override
	public void onClick(int which) {
		if (actionType == 1) {
			// The item index is taken as 1-based; values outside 1 to the list length are ignored
			// and change nothing.
			if (which > 0 && which <= bloodTypes.length) {
				iBloodType = which - 1;
				// Passes the index as a numeric string, the same form as u_blood_type, so one
				// lookup serves both paths.
				updteBloodType("" + iBloodType);
			}
		} else if (actionType == 2) {
			if (which > 0 && which <= sexs.length) {
				// Item 1 is "男" because sexs lists male first.
				if (which == 1) {
					isMale = true;
				} else {
					isMale = false;
				}
				updateSex(isMale);
			}
		}
	}

	/**
	 * 更新用户信息
	 */
	private void updateUserInf() {
		if (mFamilyMember == null) {
			return;
		}
		if (!TextUtils.isEmpty(mFamilyMember.u_username)) {
			etName.setText(mFamilyMember.u_username);
		} else {
			etName.setText("");
		}

		btModifyUserInf.setVisibility(View.INVISIBLE);

		// Only the string "1" means male; null, empty or any other value shows female.
		updateSex(mFamilyMember.u_sex);
		updateBirthday(mFamilyMember.u_fete_day);
		updateRelationShip(mFamilyMember.relation);
		updteBloodType(mFamilyMember.u_blood_type);
		etHeigh();
		etWeight();

		etMobile.setText(mFamilyMember.u_phone);
	}

	/**
	 * 更新用户头像
	 */
	private void updateHead(String url) {
		if (!TextUtils.isEmpty(url)) {
			try {
				GlideApp.with(this).load(url)
						.placeholder(R.drawable.anno_icon_family_head)
						.error(R.drawable.anno_icon_family_head).into(ciHead);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			ciHead.setImageResource(R.drawable.anno_icon_family_head);
		}
	}

	/**
	 * 更新地址
	 */
	private void updateAddress(String address) {
		etAddress.setText(address);
	}

	/**
	 * 更新生日
	 */
	private void updateBirthday(String birthday) {
		etBirthday.setText(birthday);
	}

	/**
	 * 更新生日
	 */
	private void updateBirthday(Date birthday) {
		etBirthday.setText(DateUtils.getDateWithFormatYYYYMMDD(birthday.getTime()));
	}

	/**
	 * 更新性别
	 */
	private void updateSex(String sex) {
		if (!TextUtils.isEmpty(sex) && sex.equals("1")) {
			isMale = true;
			tvSex.setText("男");
		} else {
			isMale = false;
			tvSex.setText("女");
		}
	}

	/**
	 * 更新性别
	 */
	private void updateSex(boolean isMale) {
		tvSex.setText(isMale ? "男" : "女");
	}

	/**
	 * 更新与家庭成员关系
	 */
	private void updateRelationShip(String relation) {
		// A non-numeric relation throws before any assignment, leaving iRelationShip and the shown
		// text unchanged.
		try {
			int iRealation = Integer.parseInt(relation);
			iRelationShip = iRealation;
			String strRelationShip = FamilyManage.getInstance()
					.getRelationShip(iRealation);
			etRelationShip.setText(strRelationShip);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 更新血型
	 */
	private void updteBloodType(String bloodType) {
		try {
			// Appends "型" to the looked-up name; any exception from the lookup leaves the previous
			// text in place.
			etBloodType.setText(FamilyManage.getInstance().getBloodType(
					bloodType)
					+ "型");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新身高
	 */
	private void etHeigh() {
		// An empty value or "0" counts as unset and shows a hint instead of text.
		if (TextUtils.isEmpty(mFamilyMember.u_height)
				|| mFamilyMember.u_height.equals("0")) {
			etHeigh.setHint("请输入您的身高");
		} else {
			etHeigh.setText(mFamilyMember.u_height);
		}
	}

	/**
	 * 更新体重
	 */
	private void etWeight() {
		if (TextUtils.isEmpty(mFamilyMember.u_weight)
				|| mFamilyMember.u_weight.equals("0")) {
			etWeigh.setHint("请输入您的体重");
		} else {
			etWeigh.setText(mFamilyMember.u_weight);
		}
	}

	/**
	 * 显示进度框
	 */
	private void showProgress(String title) {
		// Created on first use and reused for later saves.
		if (mProgressUtil == null) {
			mProgressUtil = new ProgressUtil(this);
		}
		mProgressUtil.showProgressDialog(title, false);
	}

	/**
	 * 取消进度框
	 */
	private void cancelProgress() {
		if (mProgressUtil != null) {
			mProgressUtil.cancelProgressDialog();
		}
	}

	/**
	 * 调用原生系统DatePickerDialog选择日期
	 */
	private void doSelectTime() {
		// Defaults to the current time when no birthday is known. getYear is years since 1900,
		// hence +1900, and the zero-based month matches what DatePickerDialog expects.
		if (dateBirthday == null) {
			dateBirthday = new Date();
			dateBirthday.setTime(System.currentTimeMillis());
		}
		DatePickerDialog dateTimePickerDialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						dateBirthday.setYear(year - 1900);
						dateBirthday.setMonth(monthOfYear);
						dateBirthday.setDate(dayOfMonth);
						updateBirthday(dateBirthday);
					}
				}, dateBirthday.getYear() + 1900, dateBirthday.getMonth(), dateBirthday.getDate());
		dateTimePickerDialog.show();
	}

	/**
	 * 调用自定义时间选择窗
	 */
	private void showDateDialog() {
		if (dateBirthday == null) {
			dateBirthday = new Date();
			dateBirthday.setTime(System.currentTimeMillis());
		}
		int selectYear;
		// A year after 1900 uses the birthday; otherwise the current year is used.
		if (dateBirthday.getYear() > 0) {
			// Passes the calendar year minus one, e.g. a 1985 birthday gives 1984; the month is
			// passed zero-based and the day minus one.
			selectYear = dateBirthday.getYear() + 1900 - 1;
		} else {
			selectYear = new Date().getYear() + 1900 - 1;
		}
		com.prinoro.common.customview.time_picker.DatePickerDialog.Builder builder = new com.prinoro.common.customview.time_picker.DatePickerDialog.Builder(this);
		builder.setOnDateSelectedListener(new com.prinoro.common.customview.time_picker.DatePickerDialog.OnDateSelectedListener() {

			@Override
			public void onDateSelected(int[] selectYMD) {
				// Receives calendar year, 1-based month and day: {1990, 3, 15} becomes
				// setYear(90), setMonth(2), setDate(15).
				dateBirthday.setYear(selectYMD[0] - 1900);
				dateBirthday.setMonth(selectYMD[1] - 1);
				dateBirthday.setDate(selectYMD[2]);
				updateBirthday(dateBirthday);
			}

			@Override
			public void onCancel() {
				
			}
		}).setMinYear(1900).setMaxYear(2050).setSelectYear(selectYear)
				.setSelectMonth(dateBirthday.getMonth())
				.setSelectDay(dateBirthday.getDate() - 1);
		LogUtils.d(TAG, "birthday year: " + dateBirthday.getYear());
		dateDialog = builder.create();
		dateDialog.show();
	}

	private void goSelectPic() {
		// With a maximum of one image, onActivityResult only reads the first returned path.
		ImageSelector.builder().useCamera(true) // 设置是否使用拍照
				.setSingle(false) // 设置是否单选
				.setMaxSelectCount(1) // 图片的最大选择数量
				.start(this, REQUEST_CODE_SELECT_HEAD); // 打开相册
	}

	/**
	 * Local path of the picked head image; null until one is chosen, and passed as-is to
	 * addMemberInf.
	 */
	private String imgHeadTake;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_SELECT_RELATION) {
			if (resultCode == RESULT_OK) {
				// Falls back to index 0 when the extra is missing.
				iRelationShip = data.getIntExtra("relationShipIndex", 0);
				updateRelationShip(iRelationShip + "");
			}
		} else if (requestCode == REQUEST_CODE_SELECT_HEAD) {
			// 图片选择结果回调
			if (resultCode == RESULT_OK && data != null) {
				List<String> pathList = data
						.getStringArrayListExtra("select_result");

				if (pathList != null && !pathList.isEmpty()) {
					imgHeadTake = pathList.get(0);
					if (!TextUtils.isEmpty(imgHeadTake)) {
						updateHead(imgHeadTake);
					}
				}
			}
		} else {
			// Any other request code is read as an address result with "zone" and "address"
			// extras.
			if (resultCode == RESULT_OK) {
				districtCode = data.getStringExtra("zone");
				strAddress = data.getStringExtra("address");
				updateAddress(strAddress);
			}
		}
	}

	/**
	 * 保存修改  
	 */
	private void doSave() {
		// The progress dialog is cancelled in the callback whatever code comes back.
		showProgress("正在保存家庭成员资料");
		String strName = etName.getText().toString();
		String strHeithg = etHeigh.getText().toString();
		String strWeigh = etWeigh.getText().toString();

		final RAddMemberInf userInf = new RAddMemberInf();
		userInf.uid = mFamilyMember.u_uid;
		userInf.familyId = FamilyManage.getInstance().getFamilyId();
		// dateBirthday must be non-null here; only initData with a member, or a picker, sets it.
		userInf.fete_day = DateUtils.getDateWithFormatYYYYMMDD(dateBirthday
				.getTime());
		userInf.height = strHeithg;
		userInf.weight = strWeigh;
		// A negative index, which can only come from a parsed u_blood_type, leaves blood_type
		// unset.
		if (iBloodType >= 0) {
			userInf.blood_type = "" + iBloodType;
		}
		userInf.sex = isMale ? "1" : "2";
		userInf.relation = iRelationShip + "";
		userInf.username = strName;
		
		UserManager.getInstance().addMemberInf(userInf, imgHeadTake,
				new OnCallback<String>() {

					@Override
					public void onCallback(int code, String result, String extra) {
						cancelProgress();
						// Only 1000 counts as success; any other code shows the returned message
						// and keeps the form open.
						if (code == 1000) {
							ToastUtils.showShortToast(FamilyAddMemberEditActivity.this, "家人信息编辑成功，准备返回");
							// The local family data is updated with the sent record before
							// leaving.
							FamilyManage.getInstance().renewMember(userInf);
							goBack();
						} else {
							ToastUtils.showShortToast(FamilyAddMemberEditActivity.this, result);
						}
					}
				});

	}

	/**
	 * 退出该界面
	 */
	private void goBack() {
		// Returns the launching intent with RESULT_OK both after a successful save and on the back
		// button.
		setResult(RESULT_OK, getIntent());
		finish();
	}

	/**
	 * 选择与家长的关系
	 */
	public void goRelationShipSelect() {
		Intent mIntent = new Intent(this, SelectRelationActivity.class);
		startActivityForResult(mIntent, REQUEST_CODE_SELECT_RELATION);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ciHead:
			goSelectPic();
			break;
		case R.id.etRelationShip:
			goRelationShipSelect();
			break;
		case R.id.etBloodType:
			showBloodTypeSelect();
			break;
		case R.id.tvSex:
			showSexSelect();
			break;
		case R.id.etBirthday:
			showDateDialog();
			break;
		case R.id.etMobile:
			// The mobile field only shows a toast and cannot be edited here.
			ToastUtils.showShortToast(this, "手机号码暂时不能更改");
			break;
		}
	}

	// Determine this touch should be NOT send to EditText and hide it's
	// keyboard
	private boolean isShouldHideKeyboard(View v, MotionEvent event) {
		// True only for an EditText touched outside its window bounds; the checks are strict, so a
		// touch exactly on an edge counts as outside.
		if ((v != null) && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				return false;
			} else {
				return true;
			}
		}

		return false;
	}

	// Hide Keyboard
	private boolean hideKeyboard(IBinder binder) {
		if (binder != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// Returns whether the input method reports hiding the keyboard; a null binder returns
			// false without a call.
			return im.hideSoftInputFromWindow(binder,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}

		return false;
	}
}
