/*
 * Base fragment that holds one FragOperateListener, which subclasses call with a
 * BaseFragmentOperateBean carrying an int id and a string param.
 */
package com.prinoro.smart.main;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

public class BaseFragment extends Fragment {

	/**
	 * Null until setFragOperateListener is called, so callers must check it before use.
	 */
	protected FragOperateListener mFragOperateListener;

	public void setFragOperateListener(FragOperateListener fragOperateListener) {
		this.mFragOperateListener = fragOperateListener;
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * BaseFragment所有操作类
	 */
	public class BaseFragmentOperateBean {
		public int id;
		public String param;
	}

	public interface FragOperateListener {
		public void onOperate(BaseFragmentOperateBean bean);
	}
}
