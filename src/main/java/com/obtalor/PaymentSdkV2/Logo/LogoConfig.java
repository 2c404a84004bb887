/*
 * Shared holder of logo names mapped to image asset paths, read from a properties asset;
 * LogoManager builds its logos from it.
 */
package com.obtalor.PaymentSdkV2.Logo;

import android.app.Activity;

import com.fxlib.util.android.FAProperty;

import java.util.Properties;

public class LogoConfig {
	private static final LogoConfig sInstance = new LogoConfig();

	private Properties mLogos = new Properties();

	public static LogoConfig getInstance() {
		return sInstance;
	}

	public void loadConfigFile(String assetName, Activity a) {
		Properties p = FAProperty.getProperty(a, assetName);
		// A failed load leaves an empty set, not null, and each call replaces what an earlier call
		// loaded.
		mLogos = p != null ? p : new Properties();
	}

	Properties getLogos() {
		return mLogos;
	}
}
