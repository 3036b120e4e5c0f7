/*
 * Stand-in for the cocos2d-x engine's activity (the engine is not part of this project): a plain
 * Activity, so that AppActivity starts without the engine's GL view and native library.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
}
