/*
 * Hosts the four-tab main screen. Tapping a bottom text tab calls doOnSelectTab, which shows the
 * bottom bar, marks the chosen tab selected and swaps the matching fragment into the container.
 * Each fragment is created lazily on its first selection and kept in a field, so later visits
 * reuse the same instance. On creation the home tab is shown and an app upgrade check runs; the
 * More tab's fragment can trigger another upgrade check through its operate listener.
 */
package com.prinoro.smart.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinoro.common.utils.LogUtils;
import com.prinoro.smart.R;
import com.prinoro.smart.fragment.HomeAnnoFragment;
import com.prinoro.smart.fragment.MoreFragment;
import com.prinoro.smart.fragment.MyFamilyFragment;
import com.prinoro.smart.fragment.OcuDataFragment;
import com.prinoro.smart.main.BaseActivity;
import com.prinoro.smart.main.BaseFragment;

public class MainActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Tab indices 0 to 3 are the only values changeFragment and updateTab act on; any other value
	 * selects nothing and commits an empty transaction.
	 */
	final int TAB_HOME = 0;
	final int TAB_DATA = 1;
	final int TAB_FAMILY = 2;
	final int TAB_MORE = 3;

	HomeAnnoFragment homeFragment;
	OcuDataFragment dataFragment;
	MyFamilyFragment familyFragment;
	MoreFragment moreFragment;

	RadioGroup rgBottom;
	TextView tvHome;
	TextView tvData;
	TextView tvFamily;
	TextView tvMore;

	/**
	 * Both start at the home tab, and doOnSelectTab and changeFragment set them to the same
	 * position on each selection.
	 */
	int lastTab = TAB_HOME;
	int curTab = TAB_HOME;
	LinearLayout llFragmentContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate, so whatever it sets is already in place when the base
		// onCreate runs; moving it after the super call would change that order.
		disableBaseTint();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_ocu);

		initView();
		// Selects home programmatically; without this call the container stays empty until a tab
		// is tapped.
		doOnSelectTab(TAB_HOME);
		checkAndGoAppUpgrade(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {
		rgBottom = (RadioGroup) findViewById(R.id.rgBottom);

		tvHome = (TextView) findViewById(R.id.tvHome);
		tvHome.setOnClickListener(this);
		tvData = (TextView) findViewById(R.id.tvData);
		tvData.setOnClickListener(this);
		tvFamily = (TextView) findViewById(R.id.tvFamily);
		tvFamily.setOnClickListener(this);
		tvMore = (TextView) findViewById(R.id.tvMore);
		tvMore.setOnClickListener(this);

		llFragmentContainer = (LinearLayout) findViewById(R.id.llFragmentContainer);

	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.tvHome:
			doOnSelectTab(TAB_HOME);
			break;
		case R.id.tvData:
			doOnSelectTab(TAB_DATA);
			break;
		case R.id.tvFamily:
			doOnSelectTab(TAB_FAMILY);
			break;
		case R.id.tvMore:
			doOnSelectTab(TAB_MORE);
			break;
		}
	}

	private void doOnSelectTab(int position) {
		lastTab = position;

		// The bottom bar is made visible here whichever tab is chosen.
		rgBottom(true);
		updateTab(position);
		changeFragment(position);

	}

	private void changeFragment(int position) {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		curTab = position;
		switch (position) {
		case TAB_HOME:
			if (homeFragment == null) {
				homeFragment = new HomeAnnoFragment();
			}

			// replace removes whatever fragment the container held and adds this one, while the
			// instance stays cached in its field for reuse.
			transaction.replace(R.id.llFragmentContainer, homeFragment);

			break;

		case TAB_DATA:
			if (dataFragment == null) {
				dataFragment = new OcuDataFragment();
			}
			transaction.replace(R.id.llFragmentContainer, dataFragment);

			break;

		case TAB_FAMILY:

			if (familyFragment == null) {
				familyFragment = new MyFamilyFragment();
			}

			transaction.replace(R.id.llFragmentContainer, familyFragment);
			break;
		case TAB_MORE:
			if (moreFragment == null) {
				moreFragment = new MoreFragment();

				// The listener is attached once, at creation; because the same instance is reused,
				// it stays in effect on later visits. Any operate event, whatever its bean,
				// triggers the upgrade check.
				moreFragment.setFragOperateListener(new BaseFragment.FragOperateListener() {

					@Override
					public void onOperate(BaseFragment.BaseFragmentOperateBean operateBean) {
						checkAndShowAppUpgrade(MainActivity.this);
					}

				});

			}

			transaction.replace(R.id.llFragmentContainer, moreFragment);
			break;
		}
		// Committed unconditionally, including when the position matched no case.
		transaction.commit();

	}

	private void updateTab(int position) {
		// All four are cleared first so that at most one tab is selected afterward; an unknown
		// position leaves none selected.
		tvHome.setSelected(false);
		tvData.setSelected(false);
		tvFamily.setSelected(false);
		tvMore.setSelected(false);
		switch (position) {
		case TAB_HOME:
			tvHome.setSelected(true);
			break;
		case TAB_DATA:
			tvData.setSelected(true);
			break;
		case TAB_FAMILY:
			tvFamily.setSelected(true);
			break;
		case TAB_MORE:
			tvMore.setSelected(true);
			break;
		}

	}

	private void rgBottom(boolean isShow) {
		rgBottom.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	public void onBackPressed() {
		super.onBackPressed();
	}

	int virKeyType;

	private void resumeVirualKey() {
		getWindow().getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
					int oldRight, int oldBottom) {
				Rect rect = new Rect();
				getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

				LogUtils.d("mainAct", " layoutchange: bottom: " + bottom + "  oldBot: " + oldBottom
						+ "  rect.Bot: " + rect.bottom);
				if ((bottom != 0 && oldBottom != 0 && (bottom - rect.bottom) < 0) && virKeyType != 1) {
					virKeyType = 1;

					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rgBottom.getLayoutParams();
					int margin = bottom - oldBottom;
					layoutParams.setMargins(0, 0, 0, margin);
					if (margin > 0) {
						rgBottom.setLayoutParams(layoutParams);
					} else {
						layoutParams.setMargins(0, 0, 0, 0);
					}

				} else if (((bottom - rect.bottom) > 0) && virKeyType != 2) {
					virKeyType = 2;

					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rgBottom.getLayoutParams();
					int margin = bottom - rect.bottom;
					layoutParams.setMargins(0, 0, 0, margin);
					if (margin > 0) {
						rgBottom.setLayoutParams(layoutParams);
					} else {
						layoutParams.setMargins(0, 0, 0, 0);
					}

				}
			}

		});

	}

}
