/*
 * Drives one charge by hand. The payment server is started and all HTTPS traffic is sent to it,
 * and the platform is initialised and asked to charge. The main looper is then idled until the
 * adapter either starts an activity or answers through the callback. A started intent builds
 * PlatformDBEI, whose pay request builds the pay screen, and that screen's result is handed back
 * so the callback prints the final answer.
 */
package com.obtalor.PaymentSdkV2.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dangbei.dangbeipaysdknew.DangBeiPayActivity;
import com.obtalor.PaymentSdkV2.Logic.PaymentCallback;
import com.obtalor.PaymentSdkV2.model.PlatformAdapter;
import com.obtalor.PaymentSdkV2.model.PlatformDBEI;

import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import paymentserver.PaymentServer;

/** Plays a game that pays for a charge point (-Dcharge=N, default 1) through the Dangbei adapter and the payment server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PayExample {
	/**
	 * Written by the callback and read by the polling loop; volatile so a write made on another
	 * thread is seen by the loop.
	 */
	private volatile boolean answered;

	@Test
	public void run() throws Exception {
		PaymentCallback callback = new PaymentCallback() {
			@Override
			public void onCallback(int code, String msg, Object data) {
				System.out.println("callback " + code + " " + msg);
				answered = true;
			}
		};
		PaymentServer server = PaymentServer.start(0);
		// Trusts the server's generated certificate and sends every HTTPS request through its
		// local CONNECT proxy, so the order request reaches that server.
		HttpsURLConnection.setDefaultSSLSocketFactory(server.getSslContext().getSocketFactory());
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		PlatformAdapter.initLogo(game);

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("GAME_ID", "1001");
		map.put("CHANNEL_ID", "dangbei");
		map.put("YUNWEI_UID", "player-1");
		PlatformAdapter platform = PlatformAdapter.build("DANGBEI");
		platform.onCreate(game, map, callback);
		// Cleared after onCreate, since onCreate already answers the callback with its init result
		// and would otherwise end the wait at once.
		answered = false;

		HashMap<String, String> charge = new HashMap<String, String>();
		charge.put("CHARGE_POINT", System.getProperty("charge", "1"));
		platform.doCharge(charge, callback);

		Intent started = null;
		// At most 500 passes of 20 ms, about 10 s; each pass idles the main looper so work posted
		// to it runs before the started-activity check.
		for (int i = 0; i < 500 && started == null && !answered; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			started = shadowOf(game).getNextStartedActivity();
		}
		// Null means the charge was answered by the callback, for example with a failure, or the
		// wait ran out.
		if (started == null)
			return;
		System.out.println("order " + started.getStringExtra("orderid") + ": opening the Dangbei pay screen");
		PlatformDBEI payment = Robolectric.buildActivity(PlatformDBEI.class, started).setup().get();
		Intent payIntent = shadowOf(payment).getNextStartedActivityForResult().intent;
		ShadowActivity payScreen = shadowOf(Robolectric.buildActivity(DangBeiPayActivity.class, payIntent).setup().get());
		shadowOf(payment).receiveResult(payIntent, payScreen.getResultCode(), payScreen.getResultIntent());
	}
}
