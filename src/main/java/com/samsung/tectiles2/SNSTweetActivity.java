package com.samsung.tectiles2;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

/**
  *  An Activity to create a Tweet Action. It should also
  *  act in conjunction with the TectileSQLite.java to store the
  *  Action in the Database.
  */

public class SNSTweetActivity extends Activity 
    implements TectileDialogListener {

    private static final String TAG = "Tectile2 - SNS Tweet";

    public static final int TWEET_MAX_LENGTH = 140; /** This is the maximum length of a Twitter post */
    private String TITLE;

    /** The mTaskName should be set from the Intent, such that we know
     *  what Task this Action is being added to.
     */
    private String mTaskName;
    private String mTwitterMsg;

    LayoutInflater mInflater = null; // for custom actionbar
    public void onCreate(Bundle savedInstanceState) {

        /** Close this Activity if there is no data connectivity */
        if (!TectileUtil.is3GAvailable(this) &&
                !TectileUtil.isWifiAvailable(this)) {
            Toast.makeText(getApplicationContext(), getString(R.string.check_newtowk_status), Toast.LENGTH_LONG).show();
            // finish() only schedules the close, so onCreate returns here, after the super call
            // that every onCreate must make.
            super.onCreate(savedInstanceState);
            this.finish();
            return;
        }
        TectileUtil.showLog(TAG, "onCreate() - SNSFacebookActivity");
        TITLE = getString(R.string.sns_tweet_title);
    
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sns_facebook_status);

        /** From the intent, we get the Task for which
          * this Action is being added
        */
        Intent act = getIntent();
        // "TaskIndex" names the task that UpdateAction stores the tweet under. "SNSData" pre-fills
        // the dialog text and may be absent.
        mTaskName = act.getStringExtra("TaskIndex");
        mTwitterMsg = act.getStringExtra("SNSData");

        getActionBar();
        ActionBar bar = getActionBar();

        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = mInflater.inflate(R.layout.actionbar_custom0, null);
        TextView textView0 = (TextView)v.findViewById(R.id.action_bar_text0);
        textView0.setSelected(true);
        textView0.setText("Tweet status");
        bar.setCustomView(v, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Passing only DISPLAY_SHOW_CUSTOM replaces all display flags, so the bar shows just the
        // custom view and no standard title or home item.
        bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        /** bring out the Tweet dialog box */
        showDialog(Action.TWITTER_A_STATUS_ID);
    }

    public void handleActionBarClick(View v) {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        TectileUtil.showLog(TAG, "onOptionsItemSelected()");
        // Only an item whose title matches the tweet title closes the screen. Every item is
        // reported as handled.
        if (item.getTitle().equals(TITLE)) {
            finish();
        }
        return true;
    }

    /**
     * Creates the Tweet dialog
     */
    protected Dialog onCreateDialog(int id) {
        TectileUtil.showLog(TAG, "onCreateDialog()");
        AlertDialog dialog = null;
        switch (id) {
            case Action.TWITTER_A_STATUS_ID:
            {
                TectileDialogCreator dialogC = new TectileDialogCreator(SNSTweetActivity.this, this, TITLE, 23);
                dialog = dialogC.tweetDialog(mTwitterMsg);
            }
            break;
            default:
                break;
            }

        return dialog;
    }


    @Override
    public void onDialogDismiss(int item_index, String[] params) {
        TectileUtil.showLog(TAG, "onDialogDismiss()");
        switch (item_index) {
            case Action.TWITTER_A_STATUS_ID:
                TectileUtil.showLog(TAG, "onDialogDismiss() - TWITTER_A_STATUS_ID");
                if (params != null) {
                    String tweetMsg = params[1];
                    if (tweetMsg != null && !tweetMsg.equals("")) {
                        Action action = new Action(Action.TWITTER_A_STATUS_ID,
                                tweetMsg);
                        TectileSQLite dbHandle = TectileSQLite.getDBHandle(this);
                        // A false return means the task could not take another action. The toast
                        // reports it, and the handle is closed either way.
                        boolean ret = dbHandle.UpdateAction( mTaskName, action );
                        if (!ret) {
                            TectileUtil.DisplayToast(this, getString(R.string.Too_many_actions));
                        }
                        dbHandle.closeDBHandle(this);
                    }
                }
                // Report RESULT_OK so that the calling Activities finish too.
                setResult(RESULT_OK);
                this.finish();
            break;
        }
    }
}
