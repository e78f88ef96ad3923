/*
 * Receives scanned BTDevice items one at a time, plus completion and error signals.
 */
package com.oblavex.smartdevice.interfaces;

import com.oblavex.smartdevice.api.bean.BTDevice;

public interface OnBtScannerListener
{
	void onError( Throwable t );

	void onNext( BTDevice device );

	void onComplete();
}
