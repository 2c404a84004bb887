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

		Intent intent1 = new Intent();
		intent1.setClass(this, DangBeiPayActivity.class);
		intent1.putExtra("PID", chargeIndex);
		intent1.putExtra("Pname", goodsName);
		intent1.putExtra("Pprice", price);
		intent1.putExtra("Pdesc", goodsName);
		intent1.putExtra("Pchannel", "znds");
		intent1.putExtra("extra", orderid);

		if (savedInstanceState == null)
			startActivityForResult(intent1, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("Payment", "requestCode = " + requestCode+ "_resultCode="+resultCode+"_data="+data);

		if (requestCode == 0 && resultCode == RESULT_OK) {
			Bundle extras = data.getExtras();
			int back = extras.getInt("back");
			String Out_trade_no = extras.getString("Out_trade_no");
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
