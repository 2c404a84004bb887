/*
 * Reads a JSON object from an asset once and looks up nested objects by dotted path, such as "a.b"
 * for the object under key b of the object under key a.
 */
package com.fxlib.util.android;

import android.content.Context;

import java.io.InputStream;
import java.io.ByteArrayOutputStream;

import org.json.JSONObject;

public class FAJson {
	private JSONObject mJson;

	public FAJson(Context context, String assetPath) {
		try (InputStream in = context.getAssets().open(assetPath)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			mJson = new JSONObject(out.toString("UTF-8"));
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public JSONObject optJSONObject(String path) {
		JSONObject json = mJson;
		for (String key : path.split("\\.")) {
			if (json == null)
				return null;
			json = json.optJSONObject(key);
		}
		return json;
	}
}
