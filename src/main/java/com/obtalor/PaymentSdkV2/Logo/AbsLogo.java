/*
 * Base for a logo that displays itself over a given activity.
 */
package com.obtalor.PaymentSdkV2.Logo;

import android.app.Activity;

public abstract class AbsLogo {
	public abstract void showLogo(Activity a);
}
