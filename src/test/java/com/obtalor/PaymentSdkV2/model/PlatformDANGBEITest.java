/*
 * Tests the Dangbei charge path against a local payment server. onCreate answers 100, and doCharge
 * checks the network and posts an order. It then starts PlatformDBEI with the order's extras,
 * which starts DangBeiPayActivity for a result and maps that result to 100 or 101.
 */
package com.obtalor.PaymentSdkV2.model;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;

import com.dangbei.dangbeipaysdknew.DangBeiPayActivity;
import com.obtalor.PaymentSdkV2.Logic.PaymentCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import paymentserver.PaymentServer;

@RunWith(RobolectricTestRunner.class)
public class PlatformDANGBEITest {
	private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * Copy-on-write so answers added from any thread can be read by the polling loop without a
	 * lock.
	 */
	private final List<String> calls = new CopyOnWriteArrayList<String>();
	private final PaymentCallback callback = new PaymentCallback() {
		@Override
		public void onCallback(int code, String msg, Object data) {
			calls.add(code + " " + msg);
		}
	};
	private PaymentServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free proxy port; the socket factory trusts the server's
		// generated certificate and the proxy settings send every HTTPS request through the
		// server's tunnel.
		server = PaymentServer.start(0);
		HttpsURLConnection.setDefaultSSLSocketFactory(server.getSslContext().getSocketFactory());
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
	}

	/**
	 * Initialises with a fixed channel and uid, checks that init answered exactly once, then
	 * clears the list so later checks see only the charge's answers.
	 */
	private PlatformAdapter charge(String gameId, String chargePoint) {
		HashMap<String, String> init = new HashMap<String, String>(Map.of(
				"GAME_ID", gameId, "CHANNEL_ID", "ch7", "YUNWEI_UID", "u42"));
		PlatformAdapter dangbei = PlatformAdapter.build("DANGBEI");
		dangbei.onCreate(game, init, callback);
		assertEquals(List.of("100 初始化成功"), calls);
		calls.clear();
		dangbei.doCharge(new HashMap<String, String>(Map.of("CHARGE_POINT", chargePoint)), callback);
		return dangbei;
	}

	private Intent awaitStartOrCallback() throws InterruptedException {
		// Up to 500 passes, about 10 s; a callback arriving ends the wait with null, so a failed
		// charge returns early.
		for (int i = 0; i < 500 && calls.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent started = shadowOf(game).getNextStartedActivity();
			if (started != null)
				return started;
			Thread.sleep(20);
		}
		return null;
	}

	@Test
	public void payOrdersThenOpensDangbeiPayScreen() throws Exception {
		charge("g1", "2");
		Intent started = awaitStartOrCallback();
		assertEquals(List.of(), calls);
		// The order form maps GAME_ID to app_id, CHANNEL_ID to channel_id, CHARGE_POINT to
		// product_id and YUNWEI_UID to uid, with the goods name as product_detail.
		Map<String, String> order = server.orders.get(0);
		assertEquals("g1 ch7 2 u42 500金币", order.get("app_id") + " " + order.get("channel_id") + " "
				+ order.get("product_id") + " " + order.get("uid") + " " + order.get("product_detail"));
		assertEquals(PlatformDBEI.class.getName(), started.getComponent().getClassName());
		Bundle extras = started.getExtras();
		// The price comes from the settings ("25.00" for point 2) and the order id from the
		// server's answer.
		assertEquals("g1 2 ch7 500金币 25.00 " + order.get("order_id"), extras.getString("gameId") + " "
				+ extras.getString("chargeIndex") + " " + extras.getString("channelid") + " "
				+ extras.getString("goodsName") + " " + extras.getString("price") + " " + extras.getString("orderid"));

		PlatformDBEI dbei = Robolectric.buildActivity(PlatformDBEI.class, started).setup().get();
		ShadowActivity.IntentForResult payRequest = shadowOf(dbei).getNextStartedActivityForResult();
		Intent pay = payRequest.intent;
		assertEquals(0, payRequest.requestCode);
		assertEquals(DangBeiPayActivity.class.getName(), pay.getComponent().getClassName());
		// The charge point goes as PID, the goods name as both Pname and Pdesc, the channel as the
		// fixed "znds" and the order id as extra.
		assertEquals("2 500金币 25.00 500金币 znds " + order.get("order_id"), pay.getStringExtra("PID") + " "
				+ pay.getStringExtra("Pname") + " " + pay.getStringExtra("Pprice") + " "
				+ pay.getStringExtra("Pdesc") + " " + pay.getStringExtra("Pchannel") + " " + pay.getStringExtra("extra"));

		ShadowActivity payScreen = shadowOf(Robolectric.buildActivity(DangBeiPayActivity.class, pay).setup().get());
		shadowOf(dbei).receiveResult(pay, payScreen.getResultCode(), payScreen.getResultIntent());
		// RESULT_OK alone is not success: with back 0 the answer is 101 and PlatformDBEI finishes.
		assertEquals(List.of("101 支付失败"), calls);
		assertTrue(dbei.isFinishing());

		PlatformDBEI paid = Robolectric.buildActivity(PlatformDBEI.class, started).setup().get();
		// A second screen built from the same intent, given back 1, answers 100.
		shadowOf(paid).receiveResult(pay, Activity.RESULT_OK, new Intent().putExtra("back", 1));
		assertEquals(List.of("101 支付失败", "100 支付成功"), calls);
	}

	@Test
	public void payFailuresAnswer101() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		charge("g1", "1");
		// With no active network the charge is refused at once, before any request, while init
		// still answered 100.
		assertEquals(List.of("101 网络不可用"), calls);
		shadowOf(cm).setActiveNetworkInfo(network);
		calls.clear();

		// An empty game id makes the server answer status 0, and that body follows "Exception" in
		// the 101 message; no activity starts.
		charge("", "1");
		assertNull(awaitStartOrCallback());
		assertTrue(calls.get(0).startsWith("101 支付失败 Exception{\"status\":0"));
		calls.clear();

		charge("g1", "9");
		assertNull(awaitStartOrCallback());
		assertTrue(calls.get(0).startsWith("101 支付失败 Exception"));
		// Point 9 was never sent, since a request with g1, 9 and u42 would have been recorded, and
		// the empty-id order was rejected.
		assertTrue(server.orders.isEmpty());
	}
}
