package com.obtalor.PaymentSdkV2.Logo;

import java.util.HashMap;

public class LogoManager {
	private static final LogoManager sInstance = new LogoManager();

	private final HashMap<String, AbsLogo> mLogoMap = new HashMap<String, AbsLogo>();

	public static LogoManager getInstance() {
		return sInstance;
	}

	public static void initLogos() {
		sInstance.mLogoMap.clear();
		for (String name : LogoConfig.getIntance().getLogos().stringPropertyNames())
			sInstance.mLogoMap.put(name, new ImageLogo(LogoConfig.getIntance()
					.getLogos().getProperty(name)));
	}

	public HashMap<String, AbsLogo> getLogoMap() {
		return mLogoMap;
	}
}
