/*
 * Overwrites an NFC tag's NDEF content with a message holding a single empty record. While the
 * screen is resumed, foreground dispatch sends discovered tags back to this same activity through
 * onNewIntent, which passes the intent to writeTag. onPause turns dispatch off again. writeTag
 * connects, writes, shows a success or failure toast and closes the connection. The cancel button
 * and the action bar click both just finish the activity.
 */
package com.samsung.tectiles2;

import android.app.ActionBar;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.IOException;

public class ResetTagActivity extends Activity {
	private final static String TAG = "Tectile2";

	private NfcAdapter nfc;
	private AnimationDrawable writeAnimation;
	LayoutInflater mInflater = null;
	
	public void onCreate(Bundle savedInstanceState) {
 	   super.onCreate(savedInstanceState);
 	   setContentView(R.layout.reset_tag);
 	   
 	   TectileUtil.showLog(TAG, "onCreate() - DeleteTagActivity");
 	   
 	   ImageView write_image;
 	   write_image = (ImageView)findViewById(R.id.write_animation_image);
 	   // The cast requires the layout to give this image an animation-list background, or it
 	   // throws ClassCastException.
 	   writeAnimation = (AnimationDrawable)write_image.getBackground();
 	   // Posting puts the start on the main thread's queue, so it runs after onCreate returns
 	   // rather than during it.
 	   new Handler().postDelayed(new Runnable() {
           @Override
           public void run() {
               writeAnimation.start();
           }
       }, 0);
         
     Button cancelButton = (Button) findViewById(R.id.cancel_button);
     cancelButton.setOnClickListener(new View.OnClickListener() {
 		@Override
 		public void onClick(View v) {
 			TectileUtil.showLog(TAG, "onClick() - cancelButton");
 			finish();
 		}    	
     });
               	
     ActionBar bar = getActionBar();
     TectileUtil.makeCustomActionBar(this, bar, getResources().getString(R.string.reset_tag));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		TectileUtil.showLog(TAG, "onNewIntent()");
		// Only tag-discovered intents, the one action the dispatch filter registers, trigger a
		// write.
		if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {
			TectileUtil.showLog(TAG, "Tag discovered - writing");

			try{
				writeTag(intent);
			}catch(FormatException e){
				TectileUtil.showLog(TAG, "FormatException occurred");
				e.printStackTrace();
			}

		}

	}

	@Override
	public void onPause() {
		TectileUtil.showLog(TAG, "onPause");

		// Dispatch is turned off at every pause, and onResume enables it again.
		if (nfc != null) {
			nfc.disableForegroundDispatch(this);
		}
		TectileUtil.showLog(TAG, "Disabled NFC foreground dispatch");

		super.onPause();
	}

	@Override
	public void onResume() {
		TectileUtil.showLog(TAG, "onResume");
		super.onResume();

		// The adapter is null on devices without NFC, and dispatch is skipped while NFC is
		// switched off.
		nfc = NfcAdapter.getDefaultAdapter(this);
		if (nfc != null && nfc.isEnabled()) {

			IntentFilter intentFilter = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
			IntentFilter[] intentFilters = new IntentFilter[] { intentFilter };

			// SINGLE_TOP with CLEAR_TOP makes the running instance receive the tag through
			// onNewIntent instead of a new activity being started.
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, 
					new Intent(this, getClass())
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
			// A null tech list means the tag-discovered filter alone decides, so any tag matches.
			nfc.enableForegroundDispatch(this, pendingIntent, intentFilters, null);
			TectileUtil.showLog(TAG, "Enabled NFC foreground dispatch");
		}

	}

	public void handleActionBarClick(View v) {

		this.finish();
	}

	private NdefMessage makeEmptyNdefMessage(){
		// TNF 0 with zero-length type, id and payload is an empty record, which serializes to
		// three bytes: header, type length and a one-byte payload length.
		NdefRecord nr = new NdefRecord((short)0, new byte[0], new byte[0], new byte[0]);
		NdefMessage message = new NdefMessage(new NdefRecord[] { nr });

		return message;
	}

	/**
	 * Yields the decimal digits of i in the platform default charset, so 12 gives the bytes of
	 * "12".
	 */
	private static byte[] idBytesFromIndex(int i) {
		return String.valueOf(i).getBytes();
	}

	public void writeTag(Intent intent) throws FormatException  {

		TectileUtil.showLog(TAG, "writeTag()");

		Tag tag = (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		if (tag == null) {
			TectileUtil.showLog(TAG, "Invalid Tag");
		}
		else if (tag != null) {
			// Ndef.get returns null for tags without NDEF support, and then nothing is written and
			// no toast is shown.
			Ndef ndefTag = Ndef.get(tag);

			if (ndefTag == null) {
				TectileUtil.showLog(TAG, "Invalid Ndef");
			}
			else {
				
				try {
					// The connection must be open before writeNdefMessage, and an IOException from
					// either call lands in the catch below.
					ndefTag.connect();

					TectileUtil.showLog(TAG, "Ndef canMakeReadOnly : " + ndefTag.canMakeReadOnly());
					TectileUtil.showLog(TAG, "Ndef getMaxSize : " + ndefTag.getMaxSize());
					TectileUtil.showLog(TAG, "Ndef Type : " + ndefTag.getType());
					TectileUtil.showLog(TAG, "Ndef isConnected : " + ndefTag.isConnected());
					TectileUtil.showLog(TAG, "Ndef isWritable : " + ndefTag.isWritable());
					
					NdefMessage tagMessage = makeEmptyNdefMessage();

	                if (null == tagMessage) {
						Toast.makeText(this, getResources().getString(R.string.reset_tag_failed), Toast.LENGTH_SHORT).show();
	                    return;
	                }

					// Compares the serialized length with the tag's capacity, and only logs when
					// the message would not fit.
					if (ndefTag.getMaxSize() <= tagMessage.toByteArray().length) {
						TectileUtil.showLog(TAG, "Ndef message to write is over size("+tagMessage.toByteArray().length+" bytes)");
					}

					TectileUtil.showLog(TAG, "Ndef isWritable : " + ndefTag.isWritable());

					// Replaces whatever NDEF content the tag held. A FormatException propagates to
					// onNewIntent, which logs it and skips the toasts below.
					ndefTag.writeNdefMessage(tagMessage);
					
				} catch (IOException e) {
					TectileUtil.showLog(TAG, "IOException while writing");
					Toast.makeText(this, getResources().getString(R.string.reset_tag_failed), Toast.LENGTH_SHORT).show();
					// The connection is closed and the method returns here, so the success toast
					// is not shown after a failure.
					if (ndefTag != null) {
						try {
							ndefTag.close();
							return;
						} catch (IOException ee) {
							TectileUtil.showLog(TAG, "Error closing tag...");
							return;
						}
					}
				}
				
				// Reached only when connect and write both completed without an IOException.
				Toast.makeText(this, getResources().getString(R.string.reset_tag_succeeded), Toast.LENGTH_SHORT).show();
				if (ndefTag != null) {
					try {
						ndefTag.close();
					} catch (IOException e) {
						TectileUtil.showLog(TAG, "Error closing tag...");
					}
				}
			}
		}
	}

}
