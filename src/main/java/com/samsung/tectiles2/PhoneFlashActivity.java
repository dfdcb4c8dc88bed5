/*
 * Switches the back camera's flash on as a torch or off, as an "onoff" code in the launching
 * intent or a new intent says, and lets the user switch it with two buttons. The code is 0 for
 * off, 1 for on, 2 to toggle and -1 to only show the current state; setFlashOnOff applies it and
 * keeps the buttons in step through setBtnSwitch. The torch is lit by setting torch mode and
 * starting a preview, and turning it off releases the camera. isFlashLightOn opens the camera
 * again when asked. Leaving by back or the action bar turns the flash off first.
 */
package com.samsung.tectiles2;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import java.io.IOException;

public class PhoneFlashActivity extends Activity {

    private Button btnTurnOn;
    private Button btnTurnOff;
    boolean flash_onoff = false;
    /**
     * The last command code from the intent or the saved state; onSaveInstanceState turns codes
     * 0..2 into 0 or 1.
     */
    int value;
    private static final String TAG = "PhoneFlashActivity";
    private String titleName;
    private Camera.Parameters param;
    /**
     * Static, so it outlives this activity instance and is shared by every instance; only
     * turnOffFlash releases it.
     */
    private static Camera mCamera = null;

    PowerManager.WakeLock mWakeLock;

    SurfaceView mSurfaceView;
    SurfaceHolder mSurfaceHolder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_flash);
        TectileUtil.showLog(TAG, "onCreate() ");

        if(savedInstanceState == null) {
        	// A missing extra counts as 0, so a plain launch turns the flash off.
        	value = getIntent().getIntExtra("onoff",0);
        } else {
            value = savedInstanceState.getInt("onoff");
            TectileUtil.showLog(TAG, "value : " + value + " save : " + savedInstanceState.getInt("onoff"));
        }
        TectileUtil.showLog(TAG, "value : " + value);

        // With no back-facing camera, or one held elsewhere, mCamera stays null.
        getCamera();

        Camera.Parameters parameters = mCamera == null ? null : mCamera.getParameters();
        TectileUtil.showLog(TAG, "FLASHLIGHT mode = " + (parameters == null ? null : parameters.getFlashMode()));

        btnTurnOn = (Button) findViewById(R.id.btnTurnOn);
        btnTurnOff = (Button) findViewById(R.id.btnTurnOff);

        btnTurnOn.setOnClickListener(new FlashSwitch());
        btnTurnOff.setOnClickListener(new FlashSwitch());
        
        if ((mCamera == null) || (parameters == null)) {
            TectileUtil.DisplayToast(this, getString(R.string.not_support_to_flash));
            TectileUtil.showLog(TAG, "No Flashlight support");
        } else {
        	TectileUtil.DisplayToast(this, getString(R.string.can_not_use_camera));
        	// With -1 the buttons only show whether the torch is already lit, and the flash is
        	// left as it is.
        	if(value != -1) {
        		setFlashOnOff(value);
        	} else {
	        	if (isFlashLightOn()) setBtnSwitch(true);
	        	else                  setBtnSwitch(false);
        	}
        }
        
		ActionBar actionBar = getActionBar();
		titleName = getResources().getString(R.string.flash);
		TectileUtil.makeCustomActionBar(this, actionBar, titleName);
    }
    
    private void setFlashOnOff(int value) {
    	switch(value) {
    	// Codes other than 0, 1 and 2 change nothing.
    	case 0 : 
    		setBtnSwitch(false);
    		turnOffFlash();
    		break;
    	case 1 : 
    		setBtnSwitch(true);
        	TectileUtil.DisplayToast(this, getString(R.string.can_not_use_camera));
			turnOnFlash();
    		break;
    	case 2 :
            // The toggle reads the torch state from the camera parameters, which opens the camera
            // if it was released.
            if (isFlashLightOn()) {
        		setBtnSwitch(false);
        		turnOffFlash();
            } else {
        		setBtnSwitch(true);
            	TectileUtil.DisplayToast(this, getString(R.string.can_not_use_camera));
    			turnOnFlash();
            }
    		break;
    	}
    }
    
    private void setFlashOnOff(boolean state) {
    	if (state) {
    		setBtnSwitch(true);
    		turnOnFlash();
    	} else {
    		setBtnSwitch(false);
    		turnOffFlash();
    	}

    }
    
    private boolean turnOnFlash() {
        boolean succeeded = false;
        // Does nothing and returns false when the torch is already on.
        if (!isFlashLightOn()) {
            if (!isGetCamera()) getCamera();
            if (!isGetCamera()) return false;
            param = mCamera.getParameters();
            param.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            param.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            mCamera.setParameters(param);
            try {
				// The preview runs on a SurfaceTexture not tied to any view, so no visible surface
				// is needed.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					mCamera.setPreviewTexture(new SurfaceTexture(0));
				mCamera.startPreview();
			} catch (IOException e) {
				e.printStackTrace();
			}
            succeeded = true;
        }
        return succeeded;
    }
    
    /**
     * Releasing the camera instead of only changing the mode lets other apps open it; the next
     * turnOnFlash or isFlashLightOn opens it again. Returns true also when nothing was open.
     */
    private boolean turnOffFlash() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;   
        }
        
        return true;
    }
    
    /**
     * true means the flash is on, so the off button is the one activated and clickable.
     */
    private void setBtnSwitch(boolean state) {
        TectileUtil.showLog(TAG, "setBtnSwitch() : " + state);
        if (state) {
            TectileUtil.showLog(TAG, "[1]");
            btnTurnOn.setActivated(false);
            btnTurnOn.setClickable(false);             
            TectileUtil.showLog(TAG, "[2]");
            btnTurnOff.setActivated(true);
            btnTurnOff.setClickable(true);     
        } else { 
            TectileUtil.showLog(TAG, "[3]");
            btnTurnOff.setActivated(false);
            btnTurnOff.setClickable(false);       
            TectileUtil.showLog(TAG, "[4]");
            btnTurnOn.setActivated(true);
                btnTurnOn.setClickable(true);          
        }
    }
    
        
    /**
     * Camera.open() opens the first back-facing camera and returns null when there is none; if
     * opening throws, the activity finishes.
     */
    private void getCamera() {
        if (mCamera == null) {
            try {
                mCamera = Camera.open();
            } catch (RuntimeException e) {
                TectileUtil.showLog(TAG, "Can not the Camera Res,error");
                finish();
            }
        }
    }
    private boolean isGetCamera() {
        return (mCamera != null);
    }
    
    /**
     * Opens the camera if it was released, so the camera is held again after this call. False
     * when the camera can't be had.
     */
    private boolean isFlashLightOn() {
        if (!isGetCamera()) getCamera();
        if (!isGetCamera()) return false;
        param = mCamera.getParameters();
        // getFlashMode() is null on devices without a flash.
        return (Camera.Parameters.FLASH_MODE_TORCH.equals(param.getFlashMode()));
    }
        

    /**
     * Both buttons share this class; it compares the clicked view to pick on or off.
     */
    public class FlashSwitch implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v == btnTurnOn) {
                setFlashOnOff(true);
                } else if (v == btnTurnOff) {
                	setFlashOnOff(false);
                }

        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        TectileUtil.showLog(TAG, "onNewIntent()");
        // Applies the code to the running activity, and a missing extra turns the flash off. The
        // value field is left as it was.
        int value = intent.getIntExtra("onoff",0);
        setFlashOnOff(value);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        TectileUtil.showLog(TAG, "onStop()");
        super.onStop();
    }

    @Override
    public void onPause() {
        TectileUtil.showLog(TAG, "onPause()");
        super.onPause();
    }

    @Override
    public void onResume() {
    	super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }  

    public void handleActionBarClick(View v) {
        TectileUtil.showLog(TAG, "handleActionBarClick()");
        // Releases the camera before finishing, so the torch goes off.
        turnOffFlash();
        finish();
    }

    @Override
    public void onBackPressed() {
        TectileUtil.showLog(TAG, "onBackPressed()");
        turnOffFlash();
        finish();
    }
    
    /**
     * Only logs; the flash stays as it is.
     */
    public void onHomePressed() {
        TectileUtil.showLog(TAG, "onHomePressed()");
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        TectileUtil.showLog(TAG, "onSaveInstanceState()");
        super.onSaveInstanceState(outState);
        // Codes 0, 1 and 2 are stored as the real state 0 or 1, so recreation restores the state
        // that the buttons or a new intent left instead of repeating the command. Code -1 is
        // kept. A released camera means the flash is off, and it is not opened again here.
        if(value >= 0) {
            if(isGetCamera() && isFlashLightOn()) value = 1;
            else                 value = 0;
        }
        TectileUtil.showLog(TAG, "value : " + value);
        outState.putInt("onoff", value);
    }
}
