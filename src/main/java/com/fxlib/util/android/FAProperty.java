/*
 * Loads a properties asset read as UTF-8; any failure, such as a missing asset or bad content,
 * gives null instead of an exception.
 */
package com.fxlib.util.android;

import android.content.Context;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

public class FAProperty {
	public static Properties getProperty(Context context, String assetPath) {
		try (Reader reader = new InputStreamReader(context.getAssets().open(
				assetPath), "UTF-8")) {
			Properties p = new Properties();
			p.load(reader);
			return p;
		} catch (Throwable e) {
			return null;
		}
	}
}
