package com.zenlavex.marbeltrainstation;

import android.os.Bundle;

import com.dalrevo.FloatPopup;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Cocos2dx setup runs first; the popup is shown again whenever the activity is recreated.
		super.onCreate(savedInstanceState);
		
		FloatPopup.show(this);
	}
}
