/*
 * Shows an image asset in a full-screen dialog, scaled to fit, and closes the dialog two seconds
 * later from the activity's main looper.
 */
package com.obtalor.PaymentSdkV2.Logo;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.ImageView;

import java.io.InputStream;

public class ImageLogo extends AbsLogo {
	private static final long SHOW_MILLIS = 2000;

	private final String mImagePath;

	public ImageLogo(String imagePath) {
		mImagePath = imagePath;
	}

	@Override
	public void showLogo(Activity a) {
		final Dialog dialog = new Dialog(a,
				android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		ImageView image = new ImageView(a);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		try (InputStream in = a.getAssets().open(mImagePath)) {
			image.setImageDrawable(Drawable.createFromStream(in, mImagePath));
		} catch (Throwable e) {
			e.printStackTrace();
		}
		dialog.setContentView(image);
		dialog.show();
		// The dismissal is posted rather than waited for, so showLogo returns at once and the
		// dialog closes on the main thread.
		new Handler(a.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				dialog.dismiss();
			}
		}, SHOW_MILLIS);
	}
}
