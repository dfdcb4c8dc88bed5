/*
 * Shows a wake-up timeout screen that loops an alarm tone until the user dismisses it with the OK
 * button, the action bar or back. The player is created in onCreate and handed to the next
 * instance across configuration changes through onRetainNonConfigurationInstance. Each dismiss
 * path, and a final onDestroy, releases it through removeMediaPlayer.
 */
package com.samsung.tectiles2;

import android.app.ActionBar;
import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

public class TimeoutActivity extends Activity {
	
	private static final String TAG = "TimeoutActivity";
	MediaPlayer mp ;
	public static final String BRIEFING_SOUND = "android.resource://com.samsung.alarmmanagertest/raw/briefing_alarm_tone";
	
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.timeout);
        
        TectileUtil.showLog(TAG, "onCreate()");
        
        // These flags wake the screen and show the activity over the lock screen, so the alert is
        // visible on a locked device.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        		| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        
        
        final Button button;
        button = (Button) findViewById(R.id.ok_button);
        button.setOnClickListener(mOneShotListener);
        
        // A fresh start, or a restart with no retained player, creates a player. After a
        // configuration change the retained player is reused, so the tone keeps playing instead
        // of restarting or doubling.
        if(savedInstanceState == null || getLastNonConfigurationInstance() == null) {
        	
        	// 	For sound
            mp = MediaPlayer.create(TimeoutActivity.this,  R.raw.briefing_alarm_tone);
       			// Start failures are only printed; the screen still appears and every dismiss path
       			// still releases the player.
       			try{
                    mp.setLooping(true);
                    mp.start();
       			}catch(IllegalArgumentException ex){
    				ex.printStackTrace();
    			}catch(SecurityException ex){
    				ex.printStackTrace();
    			}catch(IllegalStateException ex){
    				ex.printStackTrace();
    			}
        }else{
        	mp = (MediaPlayer)getLastNonConfigurationInstance();
        }

        ActionBar actionbarLayout = getActionBar();
        String name = getResources().getString(R.string.Set_a_timer);
        TectileUtil.makeCustomActionBar(this, actionbarLayout, name);
        
    } // end of onCreate()
    
    public void handleActionBarClick(View view) {
    	TectileUtil.showLog(TAG, "handleActionBarClick()");
    	
    	removeMediaPlayer();
        finish();
    }
    
    @Override
    @Deprecated
    public Object onRetainNonConfigurationInstance() {
    	// The live player is returned so the next instance reuses it instead of creating a second
    	// one that plays over the first.
    	return mp;
    }
    
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
        TectileUtil.showLog(TAG, "onBackPressed()");
        
        removeMediaPlayer();
        finish();
    }
    
    private void removeMediaPlayer() {
    	TectileUtil.showLog(TAG,"removeMediaPlayer()");
    	
    	// Setting mp to null after release makes repeat calls harmless, as when OK runs this and
    	// then onDestroy runs it again. Volume goes to zero first so the tone falls silent before
    	// pause and stop.
    	if (mp != null) {
    		mp.setVolume(0, 0);
        	mp.pause();
            mp.stop();
            mp.release();
            mp = null;
    		}
    }
    
    /** Leaving by any other way stops the tone too, unless the player is handed to the next instance. */
    @Override
    protected void onDestroy() {
        if (!isChangingConfigurations()) {
            removeMediaPlayer();
        }
        super.onDestroy();
    }

    /**
     * Like back and the action bar, this stops the tone before finishing.
     */
    private View.OnClickListener mOneShotListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        	TectileUtil.showLog(TAG, "onClick()");
        	
        	removeMediaPlayer();
            finish();
        }
    };
}
