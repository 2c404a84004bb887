/*
 * Adapter for the DANGBEI platform. pay() checks the network, then on a pool thread posts an order
 * request built from the shared payment map and reads the item name and price from the charge
 * file. A status of 1 switches to the main thread, hands the callback to PlatformDBEI's static
 * field, and starts that Activity with the order details. Any other status or any exception
 * reports code 101. onCreate(callback) must run before pay, because it creates the thread pool and
 * the main-thread handler.
 */
package com.obtalor.PaymentSdkV2.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.fxlib.util.FJHttp;
import com.fxlib.util.android.FAUtil;
import com.obtalor.PaymentSdkV2.Log.FALog;
import com.obtalor.PaymentSdkV2.Logic.PaymentCallback;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class PlatformDANGBEI extends PlatformAdapter {

	public static String payKey = "";

	@Override
	public void onCreate(PaymentCallback callback) {
		// Created here, which the base class runs on the UI thread, rather than at construction.
		mThreadPool = Executors.newCachedThreadPool();
		mMainHandler = new Handler(Looper.getMainLooper());
		super.onCreate(callback);
	}

	@Override
	protected void pay(final PaymentCallback callback) {
		final Activity activity = getActivity();
		// Checked on the UI thread before any background work, so an offline device fails at once
		// with 101.
		if (!FAUtil.isNetworkAvailable(activity)) {
			callback.onCallback(101, "网络不可用", null);
			return;
		}

		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// These keys must already be in the map from onCreate or doCharge; a missing
					// one is sent as null.
					final String gameId = getPaymentMap().get("GAME_ID");
					final String channelId = getPaymentMap().get("CHANNEL_ID");
					final String uid = getPaymentMap().get("YUNWEI_UID");
					final String chargeIndex = getPaymentMap().get(
							"CHARGE_POINT");

					// CHARGE_POINT "2" reads charges.chargePoint_2. A missing entry makes
					// jChargePoint null, and the resulting exception reaches the catch as a 101
					// failure.
					JSONObject jChargePoint = getPaymentConfig()
							.optJSONObject(
									"charges.chargePoint_" + chargeIndex);
					final String goodsName = jChargePoint
							.optString("goodsName");
					final String goodsPrice = jChargePoint
							.optString("goodsPrice");
					String url = "https://payment-server.example/single_dangbei/order";

					HashMap<String, String> nvp = new HashMap<String, String>();
					nvp.put("app_id", gameId);
					nvp.put("channel_id", channelId);
					nvp.put("product_id", chargeIndex);
					nvp.put("uid", uid);
					nvp.put("product_detail", goodsName);

					String content = FJHttp.request(url, nvp, "post");

					FALog.i("resp:" + content);

					JSONObject json = new JSONObject(content);
					// getInt throws when status is absent or not numeric, which also ends in the
					// catch below.
					int status = json.getInt("status");

					if (1 == status) {
						final String ltOrderId = json.getString("order_id");
						// Starting an Activity is posted to the main looper because this code runs
						// on a pool thread.
						mMainHandler.post(new Runnable() {
							@Override
							public void run() {

								// Must be set before startActivity, since PlatformDBEI reads this
								// static field when the payment result returns.
								PlatformDBEI.callback = callback;

								Intent intent = new Intent(
										PlatformDANGBEI.this.getActivity(),
										PlatformDBEI.class);
								Bundle bundle = new Bundle();
								bundle.putString("gameId", gameId);
								bundle.putString("chargeIndex", chargeIndex);
								bundle.putString("channelid", channelId);
								bundle.putString("goodsName", goodsName);
								bundle.putString("price", goodsPrice);
								bundle.putString("orderid", ltOrderId);
								intent.putExtras(bundle);
								if (PlatformDANGBEI.this.getActivity() != null) {
									PlatformDANGBEI.this.getActivity()
											.startActivity(intent);
								}

							}
						});
					} else {
						// This callback, like the one in the catch, runs on the pool thread, not
						// the UI thread.
						callback.onCallback(101, "支付失败 Exception" + content,
								null);
					}

				} catch (Exception e) {
					callback.onCallback(101, "支付失败 Exception" + e, null);
				}
			}
		});
	}

	private ExecutorService mThreadPool;
	private Handler mMainHandler;

	public static void attachBaseContextOfApplication(Context base) {
	}

	public static void onCreateOfApplication(Context app) {
	}

	@Override
	public void onRestart() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onNewIntent(Intent intent) {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onDestroy() {
	}

	/**
	 * True only for landscape; portrait and an undefined orientation both give false.
	 */
	public boolean isScreenChange() {
		Configuration configuration = getActivity().getResources()
				.getConfiguration(); // 获取设置的配置信息
		int ori = configuration.orientation; // 获取屏幕方向
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			return true;
		} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
			return false;
		}
		return false;
	}
}
