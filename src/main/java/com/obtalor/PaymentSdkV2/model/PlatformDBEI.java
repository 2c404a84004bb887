/*
 * Bridge Activity started by PlatformDANGBEI. It copies the order extras into an intent for
 * DangBeiPayActivity and launches it for a result with request code 0. The result is mapped onto
 * the static callback: back equal to 1 reports 100, and any other value, a non-OK result or
 * another request code reports 101. It finishes itself after every report.
 */
package com.obtalor.PaymentSdkV2.model;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dangbei.dangbeipaysdknew.DangBeiPayActivity;
import com.obtalor.PaymentSdkV2.Logic.PaymentCallback;

public class PlatformDBEI extends Activity{

	private String gameId;
	private String chargeIndex ;
	private String channelid;
	private String goodsName;
	private String price;
	private String orderid;
	/**
	 * Set by PlatformDANGBEI just before this Activity starts and read only in onActivityResult.
	 */
	public static PaymentCallback callback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		gameId = intent.getStringExtra("gameId");
		chargeIndex = intent.getStringExtra("chargeIndex");
		channelid = intent.getStringExtra("channelid");
		goodsName = intent.getStringExtra("goodsName");
		price = intent.getStringExtra("price") ;
		orderid = intent.getStringExtra("orderid");

		Intent payIntent = new Intent();
		payIntent.setClass(this, DangBeiPayActivity.class);
		payIntent.putExtra("PID", chargeIndex);
		payIntent.putExtra("Pname", goodsName);
		payIntent.putExtra("Pprice", price);
		payIntent.putExtra("Pdesc", goodsName);
		payIntent.putExtra("Pchannel", "znds");
		payIntent.putExtra("extra", orderid);

		// Launches only on first creation; after recreation from saved state the pay screen has
		// already been started, and launching again would open a second one.
		if (savedInstanceState == null)
			startActivityForResult(payIntent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("Payment", "requestCode = " + requestCode+ "_resultCode="+resultCode+"_data="+data);

		// The extras are read only for an OK result with request code 0; back 1 means success, and
		// 0 or any other value means failure.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			Bundle extras = data.getExtras();
			int back = extras.getInt("back");
			if(back == 0){
				callback.onCallback(101, "支付失败", null);
				finish();
			}else {
				if (back == 1) {
					callback.onCallback(100, "支付成功", null);
					finish();
				} else {
					callback.onCallback(101, "支付失败", null);
					finish();
				}
			}
		} else {
			callback.onCallback(101, "支付失败", null);
			finish();
		}

	}

}
