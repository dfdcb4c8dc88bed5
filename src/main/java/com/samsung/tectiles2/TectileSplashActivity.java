/*
 * Shows the splash layout, records whether the device has a permanent menu key, and after 1.5
 * seconds opens either the help screen, flagged as a first launch, or the main screen, then
 * finishes. The choice comes from the "FirstStart" flag in the "Pref" preferences file, the same
 * one TectileSQLite sets to false after seeding its defaults, so the help screen shows until then.
 */
package com.samsung.tectiles2;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

public class TectileSplashActivity extends Activity {
	private boolean mFirstStart = true;
	private Timer timer;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.tectile_splash);

    	setProgressBarVisibility(true);

	    ViewConfiguration vc = ViewConfiguration.get(this);
	    try {
	        // Looked up by reflection. On failure HAS_HARDWARE_MENU_KEY keeps its prior value.
	        Method method = vc.getClass().getMethod("hasPermanentMenuKey");
	        TectileUtil.HAS_HARDWARE_MENU_KEY = (Boolean) method.invoke(vc);
	    } catch (Exception e) {
	        e.printStackTrace();
	    }

        String PREF_ID = "Pref";
        String PREF_KEY = "FirstStart";

		SharedPreferences myPrefs = getSharedPreferences(PREF_ID, MODE_PRIVATE);
		
        if (myPrefs != null) {
            if (myPrefs.contains(PREF_KEY)) {
            	// An absent key leaves mFirstStart true.
            	mFirstStart = myPrefs.getBoolean(PREF_KEY, false);
             }
        }        

        // The task runs on the Timer's background thread, so startActivity and finish are called
        // from there.
        TimerTask task = new TimerTask() {
			@Override
			public void run() {
		            if(mFirstStart){
		            	final Intent intent = new Intent().setClass(TectileSplashActivity.this, HelpActivity1.class);
		            	intent.putExtra("FirstLaunch", true);
		    			startActivity(intent);
		        	}else{
		                final Intent intent = new Intent().setClass(TectileSplashActivity.this, Tectile2MainActivity.class);
	    			startActivity(intent);
		        	}		            
		        finish();
			}
		};
		timer = new Timer();
		timer.schedule(task, 1500);
        

    }

    /** Leaving the splash with the back key cancels the next screen. */
    @Override
    protected void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }
}
