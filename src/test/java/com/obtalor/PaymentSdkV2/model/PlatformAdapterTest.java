/*
 * Robolectric tests of PlatformAdapter's static lookups and settings, which read the test assets,
 * and of the Dangbei platform's direct answers. Each test gets a fresh started Activity as the
 * game and records callback answers as "code message".
 */
package com.obtalor.PaymentSdkV2.model;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obtalor.PaymentSdkV2.Logic.PaymentCallback;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PlatformAdapterTest {
	private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
	private final List<String> calls = new ArrayList<String>();
	private final PaymentCallback callback = new PaymentCallback() {
		@Override
		public void onCallback(int code, String msg, Object data) {
			calls.add(code + " " + msg);
		}
	};

	@Test
	public void buildPicksPlatformByName() {
		// build maps a platform name to its class and gives null for an unknown name; DANGBEI is
		// the only supported platform, with no operator or channel ones.
		assertTrue(PlatformAdapter.build("DANGBEI") instanceof PlatformDANGBEI);
		assertNull(PlatformAdapter.build("NOSUCH"));
		assertEquals(List.of("DANGBEI"), PlatformAdapter.getSupportPlatform());
		assertTrue(PlatformAdapter.getOperatorPlatform().isEmpty());
		assertTrue(PlatformAdapter.getChannelPlatform().isEmpty());
	}

	@Test
	public void readsSettingsFromAssets() {
		// The charge_price setting is a JSON text mapping charge point to price; a missing key
		// gives "" unless a default is passed.
		assertEquals("{\"1\":\"6.00\",\"2\":\"25.00\"}", PlatformAdapter.getDefaultConfig(game, "charge_price"));
		assertEquals("", PlatformAdapter.getDefaultConfig(game, "missing"));
		assertEquals("dflt", PlatformAdapter.getDefaultConfig(game, "missing", "dflt"));
		// getChargePrice reads that map: point "2" gives "25.00".
		assertEquals("25.00", PlatformAdapter.getChargePrice(game, "2"));
		assertEquals("", PlatformAdapter.getDefaultConfigInit(game, "missing"));
	}

	@Test
	public void looksUpChargePoints() {
		PlatformAdapter dangbei = PlatformAdapter.build("DANGBEI");
		// A null init map is enough for the charge lookups.
		dangbei.onCreate(game, null, callback);
		assertTrue(dangbei.isSupportCharge(game, 1));
		assertFalse(dangbei.isSupportCharge(game, 3));
		// Charge info is a JSON object per platform and charge point; an unknown platform gives
		// false instead of an exception.
		assertEquals("100金币", PlatformAdapter.getPaymentChargeInfo(game, "DANGBEI", "1").optString("goodsName"));
		assertTrue(PlatformAdapter.isSupportPaymentCharge(game, "DANGBEI", 2));
		assertFalse(PlatformAdapter.isSupportPaymentCharge(game, "DANGBEI", 3));
		assertFalse(PlatformAdapter.isSupportPaymentCharge(game, "NOSUCH", 1));
	}

	@Test
	public void initLogoShowsBeginLogoThenCloses() {
		PlatformAdapter.initLogo(game);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		ViewGroup content = dialog.findViewById(android.R.id.content);
		assertNotNull(((ImageView) content.getChildAt(0)).getDrawable());
		// 3 s of main-looper time lets the delayed dismissal run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void moreGameAndExitAnswer103() {
		PlatformAdapter dangbei = PlatformAdapter.build("DANGBEI");
		// Both answer 103 at once, without onCreate, in call order.
		dangbei.moreGame(callback);
		dangbei.exitGame(callback);
		assertEquals(List.of("103 自定义更多游戏", "103 自定义退出"), calls);
	}

	@Test
	public void screenChangeFollowsOrientation() {
		PlatformDANGBEI dangbei = (PlatformDANGBEI) PlatformAdapter.build("DANGBEI");
		// The qualifier is set before the activity is built, and each onCreate takes the
		// orientation of its own activity, so the flag follows the latest one: landscape true,
		// portrait false.
		RuntimeEnvironment.setQualifiers("+land");
		dangbei.onCreate(Robolectric.buildActivity(Activity.class).setup().get(), null, callback);
		assertTrue(dangbei.isScreenChange());
		RuntimeEnvironment.setQualifiers("+port");
		dangbei.onCreate(Robolectric.buildActivity(Activity.class).setup().get(), null, callback);
		assertFalse(dangbei.isScreenChange());
	}
}
