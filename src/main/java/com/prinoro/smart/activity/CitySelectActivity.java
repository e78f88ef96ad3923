/*
 * Lets the user pick a province, city and district from three linked lists filled from a local
 * SQLite region database, and returns the choice to the caller. A code triple arrives in the
 * "zone" extra as "province##city##district". initData splits it into the code fields, and each
 * initSpinner method then rebuilds one list and returns the name of the row whose code matched.
 * The click listeners update the name and code fields, reload the lists below the clicked level
 * and redraw the header. doSave joins the codes back into a zone string, builds a readable address
 * and finishes with RESULT_OK.
 */
package com.prinoro.smart.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prinoro.common.customview.CustomTitlebar;
import com.prinoro.common.customview.cityselect.DBManager;
import com.prinoro.common.customview.cityselect.MyListItem;
import com.prinoro.smart.R;
import com.prinoro.smart.adapter.AdapterCitySelect;

import java.util.ArrayList;
import java.util.List;

public class CitySelectActivity extends Activity implements View.OnClickListener {

	/**
	 * Separator between the province, city and district codes in the zone string, both when it is
	 * read in initData and when it is written in doSave.
	 */
	private static final String SPLITE = "##";
	ListView lvProvince;
	ListView lvCity;
	ListView lvCountry;

	TextView tvAddressHead;
	EditText etAddressInf;
	TextView tvProvince;
	TextView tvCity;
	TextView tvDistrict;

	/**
	 * Display names of the current selection; the initSpinner methods and the click listeners set
	 * them, and updateHead and doSave read them.
	 */
	private String province = null;
	private String city = null;
	private String district = null;

	String strProvince;
	String strCity;
	String strDistrict;
	/**
	 * Region codes of the current selection; each one matches the code column of its table and is
	 * the pcode that filters the level below.
	 */
	String codeProvince;
	String codeCity;
	String codeDistrict;

	List<MyListItem> provinceList;
	AdapterCitySelect provinceAdapter;
	List<MyListItem> cityList;
	AdapterCitySelect cityAdapter;
	List<MyListItem> countryList;
	AdapterCitySelect districtAdapter;

	private DBManager dbm;
	private SQLiteDatabase db;
	
	
	
	/**
	 * initData must run before updateAndGetNameForFirst, because the lists are preselected from
	 * the codes it parses; updateHead then shows the names those calls returned.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_city_select);
		
		initView();
		initData();
		
		//调用初始化方法
		updateAndGetNameForFirst();
		updateHead();
		
	}



	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tvHeadProvince:
			break;
		case R.id.tvHeadCity:
			break;
		case R.id.tvHeadCountry:
			break;
		case R.id.etAddressInf:
			break;
		}
	}

	
	private void initView() {
		lvProvince = (ListView) findViewById(R.id.lvProvince);
		lvCity = (ListView) findViewById(R.id.lvCity);
		lvCountry = (ListView) findViewById(R.id.lvCountry);

		tvAddressHead = (TextView) findViewById(R.id.tvAddressHead);
		etAddressInf = (EditText) findViewById(R.id.etAddressInf);

		tvProvince = (TextView) findViewById(R.id.tvHeadProvince);
		tvCity = (TextView) findViewById(R.id.tvHeadCity);
		tvDistrict = (TextView) findViewById(R.id.tvHeadCountry);

		initTitlebar();
	}
	
	private void initTitlebar() {
		CustomTitlebar titlebar = (CustomTitlebar) findViewById(R.id.tbConsult);
		titlebar.initCustom("返回", 0, "编辑联系地址", "保存", -1);
		titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonCallback() {

			@Override
			public void OnClickResultCallback(CustomTitlebar.ButtonType buttontype, View view) {
				switch (buttontype) {
				case LeftimgBtn:
					finish();
					break;
				case RighttvBtn:
					doSave();
					break;
				default:
					break;
				}
			}
		});
	}
	
	/**
	 * The codes are set only when the extra splits into exactly three parts; otherwise they stay
	 * null and every list starts with nothing selected.
	 */
	private void initData() {
		Intent intent  = this.getIntent();
		String zone = intent.getStringExtra("zone");
		
		if(!TextUtils.isEmpty(zone)){
			// Trailing empty parts are kept by split with a negative limit, so "11####" gives three
			// elements.
			String[] pca = zone.split(SPLITE, -1);
			if(pca != null && pca.length == 3){
				codeProvince = pca[0];
				codeCity = pca[1];
				codeDistrict = pca[2];
			}
		}
	}

	/**
	 * Builds the zone from whichever levels are set, always leaving three parts. Codes "11",
	 * "1101" and "" give "11##1101##"; only "11" gives "11####"; no province code gives "####".
	 * The address joins the province name, then the city name unless it equals the province name,
	 * then the district name, then any typed detail.
	 */
	private void doSave() {
		
		String address = "";
		String zone = "";
		
		if (!TextUtils.isEmpty(codeProvince)) {			
			zone = codeProvince;
			address = province;
			
			if (!TextUtils.isEmpty(codeCity)) {
				zone += SPLITE + codeCity;
				if(city != null && !province.equals(city)){					
					address += city;
				}
				
				if (!TextUtils.isEmpty(codeDistrict)) {
					zone += SPLITE + codeDistrict;
					address += district;
				}else{
					zone += SPLITE;
				}
			}else{
				zone += "####";
			}
		}else{
			zone = "####";
		}
		
		String contAddress = etAddressInf.getText().toString();
		if (!TextUtils.isEmpty(contAddress)) {
			address += contAddress;
		}
		
		Intent intent = getIntent();
		intent.putExtra("zone", zone);
		intent.putExtra("address", address);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
	/**
	 * Loads only as deep as the known codes allow. The city list is filled only when there is a
	 * province code, and the district list only when there is a city code.
	 */
	private void updateAndGetNameForFirst(){
		province = initSpinner1(codeProvince);
		if(!TextUtils.isEmpty(codeProvince)){
			city = initSpinner2(codeProvince, codeCity);
			if(!TextUtils.isEmpty(codeCity)){
				district = initSpinner3(codeCity, codeDistrict);
			}
		}
	}
	
	/**
	 * Each level shows its name or a placeholder. The header joins the names, or placeholder words
	 * for the missing levels, into one line.
	 */
	private void updateHead() {
		String head = "";
		if(!TextUtils.isEmpty(province)){
			tvProvince.setText(province);
			head = province;
		}else{
			tvProvince.setText("选择省");
			head = "省";
		}
		
		if(!TextUtils.isEmpty(city)){
			tvCity.setText(city);
			head = head + city;
		}else{
			tvCity.setText("选择市");
			head = head + " 市";
		}
		
		if(!TextUtils.isEmpty(district)){
			tvDistrict.setText(district);
			head = head + district;
		}else{
			tvDistrict.setText("选择区县");
			head = head + " 区县(请选择)";
		}
		
		tvAddressHead.setText(head);
		
	}
	
	/**
	 * 更新 数据， 以及selected项
	 * */
	private void updateListViewAfterSelect(AdapterCitySelect adapterCity, List<MyListItem> list, int position){
		// Marks only the item at position as selected and clears every other item; with five items
		// and position 2, only index 2 ends up true. The adapter is then refreshed so the
		// highlight moves.
		if(adapterCity != null && list != null){
			for (int i = 0; i < list.size(); i++) {
				if(i == position){
					list.get(i).isSelect = true;
				}else{
					list.get(i).isSelect = false;
				}
			}
			
			adapterCity.notifyDataSetChanged();
		}
	}
	
	
	// 初始化ProvoncesSpinner
	public String initSpinner1(String pcode) {
		// Opens the database, reads every province row and builds provinceList. It preselects the
		// row whose code equals pcode and returns that row's name, or "" when none matches. It
		// then closes the cursor and the database and binds a new adapter and click listener to
		// lvProvince.
		String firstName = "";
		// 创建DBManager来处理数据库
		dbm = new DBManager(this);
		// 打开数据库
		dbm.openDatabase();
		db = dbm.getDatabase();

		provinceList = new ArrayList<MyListItem>();
		Cursor cursor = null;
		try {
			String sql = "select * from province";
			cursor = db.rawQuery(sql, null);
			// 将指针移动到第一条记录
			cursor.moveToFirst();
			// The loop stops before handling the row where isLast is true, so that final row is
			// read separately after the loop. Names come from the blob in column 2, decoded as
			// GBK.
			while (!cursor.isLast()) {
				String code = cursor.getString(cursor.getColumnIndex("code"));
				byte[] province_name = cursor.getBlob(2);
				String name = new String(province_name, "gbk");
				// 把name放到list集合
				MyListItem item = new MyListItem();
				item.setName(name);
				item.setPcode(code);
				
				if(!TextUtils.isEmpty(pcode) && code.equals(pcode)){
					item.isSelect = true;
					firstName = name;
				}
				provinceList.add(item);
				
				cursor.moveToNext();
			}
			
			// Handles the last row that the loop left out, using the same steps as the loop body.
			String code = cursor.getString(cursor.getColumnIndex("code"));
			byte[] province_name = cursor.getBlob(2);
			String name = new String(province_name, "gbk");
			// 把name放到list集合
			MyListItem item = new MyListItem();
			item.setName(name);
			item.setPcode(code);
			if(!TextUtils.isEmpty(pcode) && code.equals(pcode)){
				item.isSelect = true;
				firstName = name;
			}
			provinceList.add(item);

		} catch (Exception e) {
		}
		// Any exception during reading is swallowed, so provinceList keeps the rows added before
		// the failure, and the cleanup below still runs.
		if (cursor != null) {
			cursor.close();
		}
		// 关闭数据库
		dbm.closeDatabase();
		db.close();

		provinceAdapter = new AdapterCitySelect(this, provinceList);
		lvProvince.setAdapter(provinceAdapter);
		lvProvince.setOnItemClickListener(new provinceOnitemClickListener());
		
		return firstName;
	}

	/**
	 * Same steps as initSpinner1 for the city table, limited to rows whose pcode equals the given
	 * province code. The row whose code equals code is preselected, and its name is returned (""
	 * when none matches).
	 */
	public String initSpinner2(String pcode, String code) {
		String secondName = "";
		dbm = new DBManager(this);
		dbm.openDatabase();
		db = dbm.getDatabase();

		cityList = new ArrayList<MyListItem>();
		Cursor cursor = null;
		try {
			// 查询第code相应省下的所有市
			String sql = "select * from city where pcode=?";
			cursor = db.rawQuery(sql, new String[] { pcode });
			cursor.moveToFirst();

			while (!cursor.isLast()) {
				String code_tmp = cursor.getString(cursor.getColumnIndex("code"));
				byte[] name = cursor.getBlob(2);
				String name_tmp = new String(name, "gbk");
				// 把name放到list集合
				MyListItem item = new MyListItem();
				item.setName(name_tmp);
				item.setPcode(code_tmp);
				if(!TextUtils.isEmpty(code) && code_tmp.equals(code)){
					item.isSelect = true;
					secondName = name_tmp;
				}
				cityList.add(item);
				cursor.moveToNext();
			}
				
			String code_tmp = cursor.getString(cursor.getColumnIndex("code"));
			byte[] name = cursor.getBlob(2);
			String name_tmp = new String(name, "gbk");
			// 把name放到list集合
			MyListItem item = new MyListItem();
			item.setName(name_tmp);
			item.setPcode(code_tmp);
			if(!TextUtils.isEmpty(code) && code_tmp.equals(code)){
				item.isSelect = true;
				secondName = name_tmp;
			}
			cityList.add(item);			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cursor != null) {
			cursor.close();
		}
		dbm.closeDatabase();
		db.close();

		cityAdapter = new AdapterCitySelect(this, cityList);
		lvCity.setAdapter(cityAdapter);
		lvCity.setOnItemClickListener(new cityOnitemClickListener());
		return secondName;
	}

	// init区县
	public String initSpinner3(String pcode, String code) {
		// Same steps as initSpinner1 for the district table, limited to rows whose pcode equals
		// the given city code. The row whose code equals code is preselected, and its name is
		// returned.
		String thridName = "";
		dbm = new DBManager(this);
		dbm.openDatabase();
		db = dbm.getDatabase();

		countryList = new ArrayList<MyListItem>();

		Cursor cursor = null;
		try {
			// 查询相应市下的所有区县
			String sql = "select * from district where pcode=?";
			cursor = db.rawQuery(sql, new String[] { pcode });
			cursor.moveToFirst();

			while (!cursor.isLast()) {
				String code_tmp = cursor.getString(cursor.getColumnIndex("code"));

				byte[] name = cursor.getBlob(2);
				String name_tmp = new String(name, "gbk");

				// 把name放到list集合
				MyListItem item = new MyListItem();
				item.setName(name_tmp);
				item.setPcode(code_tmp);
				
				if(!TextUtils.isEmpty(code) && code_tmp.equals(code)){
					item.isSelect = true;
					thridName = name_tmp;
				}
				countryList.add(item);
				cursor.moveToNext();
			}
			
			String code_tmp = cursor.getString(cursor.getColumnIndex("code"));

			byte[] name = cursor.getBlob(2);
			String name_tmp = new String(name, "gbk");

			// 把name放到list集合
			MyListItem item = new MyListItem();
			item.setName(name_tmp);
			item.setPcode(code_tmp);
			
			if(!TextUtils.isEmpty(code) && code_tmp.equals(code)){
				item.isSelect = true;
				thridName = name_tmp;
			}
			countryList.add(item);
		} catch (Exception e) {

		}
		if (cursor != null) {
			cursor.close();
		}
		dbm.closeDatabase();
		db.close();

		districtAdapter = new AdapterCitySelect(this, countryList);
		lvCountry.setAdapter(districtAdapter);
		lvCountry.setOnItemClickListener(new countryOnitemClickListener());
		
		return thridName;
	}

	/**
	 * A province click clears the city and district names and codes. It then reloads the city list
	 * for the new province and the district list with the cleared district code, so neither lower
	 * list has a selection.
	 */
	class provinceOnitemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			province = ((MyListItem) parent.getItemAtPosition(pos)).getName();
			
			city = "";
			district = "";
			codeCity = "";
			codeDistrict = "";
			
			codeProvince = ((MyListItem)parent.getItemAtPosition(pos)).getPcode();
			
			// 当点击省时，初始化city， district
			initSpinner2(codeProvince, "");
			initSpinner3(codeDistrict, "");
			
			updateListViewAfterSelect(provinceAdapter, provinceList, pos);
			
			updateHead();
		}
	}

	/**
	 * A city click keeps the province and clears the district name and code. It then reloads the
	 * district list for the chosen city.
	 */
	class cityOnitemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			// Clears the district name and code. The district list is then reloaded for the new city.
			city = ((MyListItem) parent.getItemAtPosition(pos)).getName();
			
			district = "";
			codeDistrict = "";
			codeCity = ((MyListItem) parent.getItemAtPosition(pos)).getPcode();
			
			// 当点击市时，初始化district
			initSpinner3(codeCity, "");
			
			updateListViewAfterSelect(cityAdapter, cityList, pos);
			updateHead();
		}
	}

	/**
	 * A district click reloads no lists; it records the name and code, then moves the highlight
	 * and updates the header.
	 */
	class countryOnitemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			district = ((MyListItem) parent.getItemAtPosition(pos)).getName();
			
			codeDistrict = ((MyListItem) parent.getItemAtPosition(pos)).getPcode();
			
			// Shows the full province, city and district selection as a long toast.
			Toast.makeText(CitySelectActivity.this, province + " " + city + " " + district, Toast.LENGTH_LONG).show();
			
			updateListViewAfterSelect(districtAdapter, countryList, pos);
			
			updateHead();
		}
	}

}
