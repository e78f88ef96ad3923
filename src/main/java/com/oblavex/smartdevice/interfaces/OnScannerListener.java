/*
 * Receives scanned BLEDevice items one at a time, plus completion and error signals.
 */
package com.oblavex.smartdevice.interfaces;

import com.oblavex.smartdevice.api.bean.BLEDevice;

public interface OnScannerListener
{
	void onError( Throwable t );

	void onNext( BLEDevice Device );

	void onComplete();
}
