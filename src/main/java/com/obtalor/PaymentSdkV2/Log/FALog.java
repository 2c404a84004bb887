/*
 * Writes info lines to the Android log, all under one fixed tag.
 */
package com.obtalor.PaymentSdkV2.Log;

import android.util.Log;

public class FALog {
	private static final String TAG = "Payment";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}
}
