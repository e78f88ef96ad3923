/*
 * Receives Progress updates, then a completion signal or an error.
 */
package com.oblavex.smartdevice.interfaces;

public interface OnFotaCallbackListener
{
	void onNext( Progress progress );

	void onError( Throwable t );

	void onCompleted();
}
