/*
 * Base class for payment platform adapters. `build` turns a platform name such as "DANGBEI" into
 * the class PlatformDANGBEI by reflection and gives the instance its own JSON charge file path.
 * Static helpers filter the known platform names down to those whose classes are present, and
 * lazily cache the bundled init and config property files and a charge_price JSON table. An
 * instance needs onCreate(Activity, map, callback) before doCharge, because that call stores the
 * Activity used to post work to the UI thread. Both calls merge their maps into one parameter map
 * that subclass pay() reads through getPaymentMap.
 */
package com.obtalor.PaymentSdkV2.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.fxlib.util.android.FAJson;
import com.fxlib.util.android.FAProperty;
import com.obtalor.PaymentSdkV2.Log.FALog;
import com.obtalor.PaymentSdkV2.Logic.PaymentCallback;
import com.obtalor.PaymentSdkV2.Logo.LogoConfig;
import com.obtalor.PaymentSdkV2.Logo.LogoManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;

import org.json.JSONObject;

public abstract class PlatformAdapter {
	private static final String PAYMENT_CONFIG_INIT = "payment_res/init.txt";
	private static final String PAYMENT_CONFIG = "payment_res/config.txt";

	/**
	 * Parsed charge_price table, built on the first getChargePrice call; it stays null if parsing
	 * fails, so the next call tries again.
	 */
	private static JSONObject mChargePrice;
	/**
	 * Null until the first lookup, and loading is retried on every call while the file cannot be
	 * read.
	 */
	private static Properties mDefaultConfig;
	private static Properties mDefaultConfigInit;

	/**
	 * Held statically, so the latest onCreate or setappContext call sets the Activity for every
	 * adapter instance.
	 */
	private static Activity mActivity;

	/**
	 * Per-instance parsed charge file, created on first use by getPaymentConfig from mPaymentTxt.
	 */
	private FAJson mPaymentConfig;
	private String mPaymentTxt;
	/**
	 * Accumulates entries from onCreate and every doCharge; a repeated key keeps the most recent
	 * value.
	 */
	private HashMap<String, String> mPaymentMap = new HashMap<String, String>();

	/**
	 * Only names with a loadable Platform<name> class survive the filter in getOperatorPlatform.
	 */
	private static final String[] mSupportOperatorPlatform = { "CM", "CM130",
			"CM150", "CU", "CU30", "CT", "CT424", "CT425", "CMMM", "MM",
			"CTDM", "UUC", "TYDX"
	};
	private static final String[] mSupportChannelPlatform = { "360", "MI", "MOT",
			"UC", "BAIDU", "3609028", "ANZHI", "LENOVO", "JINLI", "OPPO",
			"YOUKU", "HUAWEI", "VIVO", "4399", "MIWX", "PPS", "MEIZU", "WYYX",
			"LETV", "CTTV", "SAMSUNG", "KUPAI"
	};

	/**
	 * Master list for getSupportPlatform; its order is the order of the returned list.
	 */
	private static final String[] mSupportAllPlatform = { "CM", "CM150",
			"CM130", "CT", "CT424", "CT425", "CMMM", "MM", "CU", "CU30", "360",
			"MI", "MIPUSH", "BAIDU", "MDO", "MOT", "UUC", "SK", "WX", "CTDM",
			"UC", "KUGOU", "EXCT", "EXCU", "AIBEI", "HUAWEIPUSH", "3609028",
			"ANZHI", "LENOVO", "JINLI", "JINLIAD", "EXCU30", "UUCAD", "OPPO",
			"YOUKU", "HUAWEI", "VIVO", "SAMSUNG", "UMPAY", "4399", "MIWX",
			"PPS", "CMVD", "CTMG", "TUMPAY", "TYDX", "QQH5", "MEIZU", "WYYX",
			"CTTV", "LETV", "HA", "MIGUDM", "HTA", "MIGUTV", "KUPAI", "WS",
			"SF", "DANGBEI" };

	/**
	 * Volatile so the double-checked locking below publishes a fully built list to other threads.
	 */
	private static volatile ArrayList<String> mChannelPlatform;
	private static volatile ArrayList<String> mOperatorPlatform;
	private static volatile ArrayList<String> mSupportPlatform;

	/**
	 * Shared across instances and keyed by the platform string exactly as passed, so "mi" and "MI"
	 * make separate entries that read the same file.
	 */
	private static HashMap<String, FAJson> mPaymentConfigMap = new HashMap<String, FAJson>();

	/**
	 * Returns null when the class is missing, cannot be constructed, or is not a PlatformAdapter;
	 * the Throwable is printed and swallowed. Example: "DANGBEI" loads PlatformDANGBEI with file
	 * payment_res/joy_payment_dangbei.txt.
	 */
	public static PlatformAdapter build(String platform) {
		PlatformAdapter pa = null;
		try {
			String className = "com.obtalor.PaymentSdkV2.model.Platform" + platform;
			Class<?> c = Class.forName(className);
			// Needs an accessible no-argument constructor on the platform class.
			Object o = c.newInstance();
			if (o instanceof PlatformAdapter) {
				pa = (PlatformAdapter) o;
			} else {
				pa = null;
			}
			pa.mPaymentTxt = "payment_res/joy_payment_"
					+ platform.toLowerCase(Locale.getDefault()) + ".txt";
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return pa;
	}

	/**
	 * Filtered once; every later call returns the same cached list instance.
	 */
	public static ArrayList<String> getSupportPlatform() {
		if (mSupportPlatform == null) {
			synchronized (PlatformAdapter.class) {
				if (mSupportPlatform == null) {
					ArrayList<String> platforms = new ArrayList<String>();
					for (String s : mSupportAllPlatform) {
						try {
							// Only class presence is tested here; the class is not instantiated,
							// and a missing one is skipped without logging.
							Class.forName("com.obtalor.PaymentSdkV2.model.Platform" + s);
							platforms.add(s);
						} catch (ClassNotFoundException e) {
						}
					}
					mSupportPlatform = platforms;
				}
			}
		}
		return mSupportPlatform;
	}

	public static ArrayList<String> getOperatorPlatform() {
		if (mOperatorPlatform == null) {
			synchronized (PlatformAdapter.class) {
				if (mOperatorPlatform == null) {
					ArrayList<String> platforms = new ArrayList<String>();
					for (String s : mSupportOperatorPlatform) {
						try {
							Class.forName("com.obtalor.PaymentSdkV2.model.Platform" + s);
							platforms.add(s);
						} catch (ClassNotFoundException e) {
						}
					}
					mOperatorPlatform = platforms;
				}
			}
		}
		return mOperatorPlatform;
	}

	public static ArrayList<String> getChannelPlatform() {
		if (mChannelPlatform == null) {
			synchronized (PlatformAdapter.class) {
				if (mChannelPlatform == null) {
					ArrayList<String> platforms = new ArrayList<String>();
					for (String s : mSupportChannelPlatform) {
						try {
							Class.forName("com.obtalor.PaymentSdkV2.model.Platform" + s);
							platforms.add(s);
						} catch (ClassNotFoundException e) {
						}
					}
					mChannelPlatform = platforms;
				}
			}
		}
		return mChannelPlatform;
	}

	/**
	 * Gives "" both when init.txt cannot be loaded and when the key is absent.
	 */
	public static String getDefaultConfigInit(Context context, String key) {
		if (mDefaultConfigInit == null)
			mDefaultConfigInit = FAProperty.getProperty(context,
					PAYMENT_CONFIG_INIT);
		return mDefaultConfigInit != null ? mDefaultConfigInit.getProperty(key,
				"") : "";
	}

	public static String getDefaultConfig(Context context, String key) {
		return getDefaultConfig(context, key, "");
	}

	/**
	 * While config.txt cannot be loaded, each call tries again and returns defValue.
	 */
	public static String getDefaultConfig(Context context, String key,
			String defValue) {
		if (mDefaultConfig == null)
			mDefaultConfig = FAProperty.getProperty(context, PAYMENT_CONFIG);
		return mDefaultConfig != null ? mDefaultConfig.getProperty(key,
				defValue) : defValue;
	}

	/**
	 * Reads config.txt directly rather than through mDefaultConfig. The index is a key of the
	 * charge_price JSON object, and a missing key yields "" from optString.
	 */
	public static String getChargePrice(Context context, String index) {
		if (mChargePrice == null) {
			try {
				Properties p = FAProperty.getProperty(context, PAYMENT_CONFIG);
				String chargeStr = p.getProperty("charge_price", "");
				mChargePrice = new JSONObject(chargeStr);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return mChargePrice != null ? mChargePrice.optString(index) : "";
	}

	/**
	 * For example, platform "MI" with index "3" reads payment_res/joy_payment_mi.txt and returns
	 * the object under charges.chargePoint_3, or null if there is none.
	 */
	public static JSONObject getPaymentChargeInfo(Context con, String platform,
			String index) {
		JSONObject jChargePoint = null;
		FAJson paymentConfig = mPaymentConfigMap.get(platform);
		if (paymentConfig == null) {
			paymentConfig = new FAJson(
					con,
					"payment_res/joy_payment_"
							+ platform.toLowerCase(Locale.getDefault()) + ".txt");
			mPaymentConfigMap.put(platform, paymentConfig);
		}
		if (paymentConfig != null)
			jChargePoint = paymentConfig
					.optJSONObject("charges.chargePoint_" + index);
		return jChargePoint;
	}

	/**
	 * Called on the UI thread from doCharge; implementations report the outcome through callBack.
	 */
	protected abstract void pay(PaymentCallback callBack);

	public void cpda() {
	}

	public void bnda() {
	}

	public void poda() {
	}

	/**
	 * Merges the map first, then runs the overridable onCreate(callback) on the UI thread, so
	 * subclasses can create handlers there.
	 */
	public final void onCreate(Activity activity,
			HashMap<String, String> paymentMap, final PaymentCallback callback) {
		mActivity = activity;
		if (paymentMap != null)
			mPaymentMap.putAll(paymentMap);
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				onCreate(callback);
			}
		});
	}

	/**
	 * Relies on mActivity from an earlier onCreate or setappContext to post pay(). pay sees
	 * entries from onCreate merged with the ones given here.
	 */
	public final void doCharge(HashMap<String, String> paymentMap,
			final PaymentCallback callback) {
		if (paymentMap != null)
			mPaymentMap.putAll(paymentMap);
		FALog.i("doCharge:" + mPaymentMap.toString());
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				pay(callback);
			}
		});
	}

	/**
	 * Shows begin_logo only if the loaded logo configuration defines it; a failure while showing
	 * it is printed and ignored.
	 */
	public static void initLogo(Activity a) {
		LogoConfig.getInstance().loadConfigFile("joy_logo.chg", a);
		LogoManager.initLogos();
        if (LogoManager.getInstance().getLogoMap().containsKey("begin_logo")) {
           try {
               LogoManager.getInstance().getLogoMap().get("begin_logo").showLogo(a);
           } catch (Throwable e) {
               e.printStackTrace();
           }
        }
	}

	/**
	 * The default reports code 100 immediately; subclasses that need setup override it and call
	 * super afterwards.
	 */
	public void onCreate(PaymentCallback callback) {
		callback.onCallback(100, "初始化成功", null);
	}

	public void onStart() {

	}

	public void onRestart() {
	}

	public void onResume() {

	}

	public void onPause() {

	}

	public void onStop() {
	}

	public void onDestroy() {
	}

	public void onNewIntent(Intent intent) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

    /**
     * Code 103 is returned by both moreGame and exitGame so the caller handles the action itself.
     */
    public void moreGame(PaymentCallback callback) {
        callback.onCallback(103, "自定义更多游戏", null);
    }
    
    public void exitGame(PaymentCallback callback) {
        callback.onCallback(103, "自定义退出", null);
    }

	/**
	 * Checks this instance's own charge file, not the shared map; it is false when no file path
	 * was set by build.
	 */
	public boolean isSupportCharge(Context con, int index) {
		JSONObject jChargePoint = null;
		FAJson paymentConfig = getPaymentConfig();
		if (paymentConfig != null)
			jChargePoint = paymentConfig
					.optJSONObject("charges.chargePoint_" + index);
		return jChargePoint != null;
	}

	public boolean isMusicOn() {
		return true;
	}

	protected final Activity getActivity() {
		return mActivity;
	}

	/**
	 * Depends on build having set mPaymentTxt and on an Activity being stored; otherwise it
	 * returns null.
	 */
	protected final FAJson getPaymentConfig() {
		if (mPaymentConfig == null && mPaymentTxt != null) {
			FALog.i("PAYMENT_TXT:" + mPaymentTxt);
			mPaymentConfig = new FAJson(getActivity(), mPaymentTxt);
		}
		return mPaymentConfig;
	}

	protected final HashMap<String, String> getPaymentMap() {
		return mPaymentMap;
	}

	/**
	 * Joins versionName without dots and versionCode, so name 1.2.3 and code 45 give "12345". Any
	 * failure, including a null versionName, leaves "1000".
	 */
	protected final String getVersion() {
		String version = "1000";

		try {
			PackageManager pm = getActivity().getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getActivity().getPackageName(),
					0);
			int code = pi.versionCode;
			String name = pi.versionName;
			name = name.replace(".", "");
			version = name + code;

		} catch (Throwable e) {
			e.printStackTrace();
		}
		return version;
	}

	public static void setappContext(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Static form of isSupportCharge that goes through the shared per-platform cache; index 5
	 * becomes the key "5".
	 */
	public static boolean isSupportPaymentCharge(Context con, String platform,
			int index) {
		JSONObject jChargePoint = getPaymentChargeInfo(con, platform, index
				+ "");
		return jChargePoint != null;
	}
}
