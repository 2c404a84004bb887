// Stand-in for the pay screen of Dangbei's pay SDK, a billing service that no registry serves.
// It takes the extras that PlatformDBEI sends and always answers unpaid (back = 0).
package com.dangbei.dangbeipaysdknew;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class DangBeiPayActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = new Intent();
		data.putExtra("back", 0);
		setResult(RESULT_OK, data);
		finish();
	}
}
