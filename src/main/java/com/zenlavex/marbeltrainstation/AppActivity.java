/*
 * Cocos2d-x host activity that shows the floating popup once created. It hands activity results to
 * the billing helpers before the default handling.
 */
package com.zenlavex.marbeltrainstation;

import android.content.Intent;
import android.os.Bundle;

import com.dalrevo.FloatPopup;
import com.zenlavex.library.IAP;
import com.zenlavex.library.IAPWrapper;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		FloatPopup.show(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A purchase flow of the billing helpers finishes here.
		if (IAP.mHelper != null && IAP.mHelper.handleActivityResult(requestCode, resultCode, data))
			return;
		// The second helper is tried only when the first is absent or declines. Results that
		// neither handles go to super.
		if (IAPWrapper.mHelper != null && IAPWrapper.mHelper.handleActivityResult(requestCode, resultCode, data))
			return;
		super.onActivityResult(requestCode, resultCode, data);
	}
}
