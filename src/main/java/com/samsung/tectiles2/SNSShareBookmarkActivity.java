/*
 * Lets the user edit a bookmark title and address to share, then hands both back to the calling
 * activity. The fields are prefilled from the launching intent's "title" and "address" extras. A
 * history button opens PickABrowserBookMarksActivity for a result, and a successful pick
 * overwrites both fields. Pressing save returns the edited text as the same two extras with
 * RESULT_OK.
 */
package com.samsung.tectiles2;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

public class SNSShareBookmarkActivity extends Activity {

    private static final String TAG = "ShareBookmark";
    /**
     * Request code given to startActivityForResult and checked in onActivityResult to recognise
     * the bookmark picker's reply.
     */
    static final int PICK_BROWSER_HISTORY = 0;
    private EditText page_title;
    private EditText page_address;
    private String mPageTitle = "";
    private String mPageUrl = "";
    private String mTaskName = "";
    private String activityName;

    LayoutInflater mInflater = null;
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sns_share_bookmark);
        
        TectileUtil.showLog(TAG, "onCreate() - ShareBookmark");        
        Intent act = getIntent();
        if (act != null) {
            this.mTaskName = act.getStringExtra("TaskIndex");
            this.mPageTitle = act.getStringExtra("title");
            this.mPageUrl = act.getStringExtra("address");
            // getStringExtra returns null when an extra is absent, so both values fall back to ""
            // before they are logged and put into the fields.
            if (this.mPageTitle ==  null) {
                this.mPageTitle =  "";
            }
            if (this.mPageUrl ==  null) {
                this.mPageUrl =  "";
            }
            TectileUtil.showLog(TAG, "title: " + this.mPageTitle + ", url: " + this.mPageUrl);
        }

        page_address = (EditText) findViewById(R.id.page_address_edit);
        page_title = (EditText) findViewById(R.id.page_title_edit);
        if (this.mPageTitle != null) {
            page_title.setText(this.mPageTitle);
            TectileUtil.setCursorToEnd(page_title);
        }
        if (this.mPageUrl != null) {
            page_address.setText(this.mPageUrl);
            TectileUtil.setCursorToEnd(page_address);
        }
        ImageView contact_button = (ImageView) findViewById(R.id.history_button);
        contact_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(SNSShareBookmarkActivity.this, PickABrowserBookMarksActivity.class);
                startActivityForResult(intent,PICK_BROWSER_HISTORY);

            }
        });


        ActionBar bar = getActionBar();
        Resources res = getResources();
        activityName = res.getString(R.string.share_bookmark);        
        // handleActionBarClick treats the view with id action_bar_text2 as save and any other id
        // as cancel.
        TectileUtil.makeCustomActionBar(this, bar, activityName,
        res.getString(R.string.cancel), res.getString(R.string.save));
    }

    /**
     * On save, both fields are read and returned whether or not they are empty. For example, title
     * "" and address "abc" come back as title "" and address "abc" with RESULT_OK.
     */
    public void handleActionBarClick(View v) {
        switch (v.getId()) {
            case R.id.action_bar_text2: {
                    String title = page_title.getText().toString();
                    String address = page_address.getText().toString();
                    if (title != null && !title.equals("")) {
                        if (address != null && !address.equals("")) {
                            if (address == null || address.equals("")) {
                                TectileUtil.showLog(TAG, "address is null");
                                break;
                            }
                        }
                    }
                    if (title == null) {
                        title = "";
                    }
                    TectileUtil.showLog(TAG, "SHARE_BOOKMARK title: " + title + " address: " + address);
                    Intent intent = new Intent();
                    intent.putExtra("title", title);
                    intent.putExtra("address", address);
                    // The result must be set before finish so the caller's onActivityResult
                    // receives the title and address extras.
                    setResult(RESULT_OK, intent);
                    finish();
                }
            default:
                finish();
        }
    }
    /**
     * Only a RESULT_OK reply to PICK_BROWSER_HISTORY changes the fields, so a cancelled pick keeps
     * the user's typing. A successful pick replaces both fields, and a missing extra arrives as
     * null, which setText shows as empty.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if( requestCode == PICK_BROWSER_HISTORY ){
            if(resultCode == RESULT_OK){
                page_title.setText(data.getStringExtra("title"));
                page_address.setText(data.getStringExtra("address"));
            }
        }
    }
}
