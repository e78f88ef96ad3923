/*
 * Shows a list of knowledge items fetched through SystemCloudAgent and opens the tapped item's
 * news URL in GlucoseKnowledgeDetailActivity. onCreate wires the views first, and then initdata
 * creates one empty PKnowledgeList that both the adapter and this activity hold before it starts
 * the request. The request callback merges the results into that same object with joinNext and
 * refreshes the adapter. A tap reads news_url from that shared list by position and passes it on
 * under the "knowledge" extra.
 */
package com.prinoro.smart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.prinoro.common.OnCallback;
import com.prinoro.common.customview.CustomTitlebar;
import com.prinoro.common.utils.ToastUtils;
import com.prinoro.core.net.beans.PKnowledgeList;
import com.prinoro.smart.R;
import com.prinoro.smart.adapter.KnowledgeAdapter;
import com.prinoro.smart.bussiness.system.SystemCloudAgent;
import com.prinoro.smart.main.BaseActivity;

public class GlucoseKnowledgeActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	ListView lvKnowledge;
	KnowledgeAdapter mKnowledgeAdapter;
	PKnowledgeList mPKownledge;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_knowledge);
		initView();
		// initdata must run after initView, because it sets the adapter on lvKnowledge, which
		// initView looks up.
		initdata();

	}

	private void initView() {
		lvKnowledge = (ListView) findViewById(R.id.lvKnowledge);
		lvKnowledge.setOnItemClickListener(this);
		initTitlebar();
	}

	private void initTitlebar() {
		CustomTitlebar ctKnowledge = (CustomTitlebar) findViewById(R.id.ctKnowledge);
		ctKnowledge.initCustom("", 0, "健康知识", null, -1);
		ctKnowledge.setButtonOnClickCallback(new CustomTitlebar.ButtonCallback() {
			@Override
			public void OnClickResultCallback(CustomTitlebar.ButtonType buttonType, View v) {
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

	private void initdata() {
		mPKownledge = new PKnowledgeList();
		// The adapter holds the same list instance that updateKnowledgeList later fills, so
		// notifying it is enough to show new rows.
		mKnowledgeAdapter = new KnowledgeAdapter(this, mPKownledge);
		lvKnowledge.setAdapter(mKnowledgeAdapter);
		requestKnowledgeList();
	}

	private void requestKnowledgeList() {
		SystemCloudAgent.getInstance().requestKnowledgeList(-1,
				new OnCallback<PKnowledgeList>() {

					@Override
					public void onCallback(int code, String msg, PKnowledgeList data) {
						// Only code 1000 counts as success; any other code shows msg as a short
						// toast and leaves the list as it was.
						if (code == 1000) {
							updateKnowledgeList(data);
						} else {
							ToastUtils.showShortToast(GlucoseKnowledgeActivity.this, msg);
						}
					}
				});
	}

	private void updateKnowledgeList(PKnowledgeList data) {
		mPKownledge.joinNext(data);
		mKnowledgeAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		goKnoledgeDetail(position);
	}

	private void goKnoledgeDetail(int position) {
		// Returns quietly when no data has arrived yet.
		if (mPKownledge == null || mPKownledge.list == null) {
			return;
		}
		String url = mPKownledge.list.get(position).news_url;
		Intent intent = new Intent(this, GlucoseKnowledgeDetailActivity.class);
		intent.putExtra("knowledge", url);
		startActivity(intent);
	}
}
