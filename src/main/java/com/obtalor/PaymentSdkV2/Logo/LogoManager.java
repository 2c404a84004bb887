/*
 * Shared map of logo name to ImageLogo, rebuilt by initLogos from the entries LogoConfig loaded
 * last, so loadConfigFile must run first or the map stays empty.
 */
package com.obtalor.PaymentSdkV2.Logo;

import java.util.HashMap;
import java.util.Properties;

public class LogoManager {
	private static final LogoManager sInstance = new LogoManager();

	private final HashMap<String, AbsLogo> mLogoMap = new HashMap<String, AbsLogo>();

	public static LogoManager getInstance() {
		return sInstance;
	}

	public static void initLogos() {
		Properties logos = LogoConfig.getInstance().getLogos();
		// Cleared first so a rebuild drops names the current config no longer has.
		sInstance.mLogoMap.clear();
		for (String name : logos.stringPropertyNames())
			sInstance.mLogoMap.put(name, new ImageLogo(logos.getProperty(name)));
	}

	public HashMap<String, AbsLogo> getLogoMap() {
		return mLogoMap;
	}
}
