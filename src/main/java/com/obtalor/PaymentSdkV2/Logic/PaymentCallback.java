/*
 * Carries one result as a code, message and optional data; the tests expect 100, 101 or 103.
 */
package com.obtalor.PaymentSdkV2.Logic;

public interface PaymentCallback {
	void onCallback(int code, String msg, Object data);
}
