/*
 * Carries out social-network actions chosen by an Action's id and parameters. perform switches on
 * the id and calls one private helper. Most helpers launch an Intent for a web URL, a custom URI
 * scheme or one of the app's own activities, while the bookmark case writes to the browser
 * bookmarks directly. Facebook actions are asynchronous: updateFacebookPost stores the request in
 * mFBBundle, counts it in mStayOpenForFB and starts login; FBLoginCompleted then calls
 * doFacebookPost, whose callbacks report through handleFBResponse or facebookFinished to the
 * static mHandler. isFBStayOpen reports whether any counted post has not yet finished.
 */
package com.samsung.tectiles2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Browser;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

public class SNSActionHandler implements FBLoginComplete {

	private final static String TAG = "SNSActionHandler";
	/**
	 * Message codes. FACEBOOK_CHECK_IN_DONE is sent as a message's what value when no Facebook
	 * post is pending, while the two FAILED codes are passed to facebookFinished to pick a failure
	 * text.
	 */
	public static final int FACEBOOK_STATUS_POSTING_DONE = 4096;
	public static final int FACEBOOK_CHECK_IN_DONE = 4097;
	public static final int FACEBOOK_STATUS_POSTING_FAILED = 4098;
	public static final int FACEBOOK_CHECK_IN_FAILED = 4099;

	/**
	 * Count of Facebook posts started but not yet finished. It is static, so all instances share
	 * it, and each constructor resets it to 0; updateFacebookPost increments it and
	 * facebookFinished decrements it.
	 */
	private static int mStayOpenForFB = 0;
	public static boolean mStayOpenForGP = false;

	private Context mContext = null;
	private Activity mActivity = null;
	/**
	 * Static and replaced by each constructor, so messages go to the handler of the most recently
	 * built instance. It receives String result texts in obj and the FACEBOOK_CHECK_IN_DONE
	 * message.
	 */
	public static Handler mHandler = null;
	/**
	 * Facebook request waiting for login to finish; only the latest request is held, and
	 * FBLoginCompleted posts whatever it holds at that moment.
	 */
	private Bundle mFBBundle = null;
	private static String vName = "";

	public SNSActionHandler(Context ctx, Handler inH) {
		mContext = ctx;
		// The context must be an Activity or this cast throws ClassCastException; mActivity is
		// only used for FBHandler.connect.
		mActivity = (Activity) mContext;
		mHandler = inH;
		mStayOpenForFB = 0;
		mStayOpenForGP = false;
	}

	public boolean isFBStayOpen() {
		return (mStayOpenForFB > 0);
	}

	public boolean isGlympseStayOpen() {
		return mStayOpenForGP;
	}

	/**
	 * Returns the chosen helper's result; ids with no case leave bSuccess true. Several cases read
	 * their parameters by position and pass them to the helper in a different order.
	 */
	public boolean perform(Action inAction) {

		boolean bSuccess = true;

		TectileUtil.showLog(TAG, "perform() " + inAction.getId());

		// With no context nothing is launched, yet true is returned.
		if (mContext == null) {
			TectileUtil.showLog(TAG, "Context is null");
			return bSuccess;
		}

		String first;
		String second;

		switch (inAction.getId()) {
		case Action.START_A_GOOGLE_TALK_ID:
			first = inAction.getParam(0);
			bSuccess = startGTalk(first);
			break;

		case Action.UPDATE_FACEBOOK_STATUS_ID:
			first = inAction.getParam(0);
			second = "";
			bSuccess = updateFacebookPost(first, second, "", null);
			break;

		case Action.FACEBOOK_SHARE_ID:
			first = inAction.getParam(0);
			bSuccess = updateFacebookPost("", "", "", first);
			break;

		case Action.TWITTER_A_STATUS_ID:
			first = inAction.getParam(0);
			bSuccess = updateTwitterStatus(first);
			break;

		case Action.FOURSQUARE_CHECKIN_ID:
			first = inAction.getParam(0);
			second = inAction.getParam(1);
			// Parameter 0 is the venue id and parameter 1 its name, swapped here to fit
			// checkinFoursquare(name, id).
			bSuccess = checkinFoursquare(second, first);
			break;

		case Action.FACEBOOK_CHECKIN_ID:
			first = inAction.getParam(0);
			second = inAction.getParam(1);
			// A check-in posts no message: parameter 0 is the venue id and parameter 1 the venue
			// name.
			bSuccess = updateFacebookPost("", first, second, null);
			break;

		case Action.FOLLOW_A_TWITTER_USER_ID:
			first = inAction.getParam(0);
			bSuccess = followTwitterUser(first);
			break;

		case Action.UPDATE_GOOGLE_PLUS_STATUS_ID:
			first = inAction.getParam(0);
			bSuccess = updateGooglePlusStatus(first);
			break;

		case Action.SHARE_BOOKMARK_ID:
			first = inAction.getParam(0);
			second = inAction.getParam(1);
			// Parameter 1 is the URL and parameter 0 the title.
			bSuccess = shareBookMark(second, first);
			break;

		case Action.SHOW_A_GOOGLE_PLACE_ID:
			first = inAction.getParam(1);
			bSuccess = showGooglePlace(first);
			break;

		case Action.SEND_A_GLYMPSE_ID:
			first = inAction.getParam(0);
			second = inAction.getParam(1);
			String third = inAction.getParam(2);
			// Nulls become empty strings because sendGlympse calls equals on all three values.
			if (first == null) {
				first = "";
			}
			if (second == null) {
				second = "";
			}
			if (third == null) {
				third = "";
			}
			TectileUtil.showLog(TAG, "SEND_A_GLYMPSE_ID : " + first + " : " + second
					+ " : " + third);
			bSuccess = sendGlympse(first, second, third);
			break;

		case Action.CONNECT_ON_LINKEDIN_ID:
			second = inAction.getParam(1);
			bSuccess = connectLinkedIn(second);
			break;

		default:
			break;
		}

		return bSuccess;
	}

	private boolean startGTalk(String account) {

		boolean success = false;
		if ((account == null) || (account.equals(""))) {
			TectileUtil.showLog(TAG, "Parameter is null.");
			return success;
		}

		TectileUtil.showLog(TAG, "startGTalk()" + account);

		Uri uri = new Uri.Builder().scheme("imto").authority("gtalk")
				.appendPath(account).build();
		TectileUtil.showLog(TAG, "URI = " + uri);

		Intent gtalkLinkIntent = new Intent(Intent.ACTION_SENDTO, uri);

		mContext.startActivity(gtalkLinkIntent);

		success = true;

		return success;
	}

	private boolean followTwitterUser(String user) {
		boolean success = false;
		if ((user == null) || (user.equals(""))) {
			TectileUtil.showLog(TAG, "Parameter is null.");
			return success;
		}

		TectileUtil.showLog(TAG, "followTwitterUser()" + user);

		Intent followIntent = new Intent(Intent.ACTION_VIEW);
		Uri twitterLink = Uri.parse("http://www.twitter.com/" + user);
		followIntent.setData(twitterLink);
		mContext.startActivity(followIntent);

		success = true;
		return success;
	}

	private boolean updateTwitterStatus(String status) {

		boolean success = false;
		if ((status == null) || (status.equals(""))) {
			TectileUtil.showLog(TAG, "Parameter is null.");
			return success;
		}

		// A minimal encoding for the query: "hi there\n" becomes "hi+there". Other characters are
		// passed through as typed.
		status = status.replace(" ", "+");
		status = status.replace("\n", "");
		TectileUtil.showLog(TAG, "updateTwitterStatus()" + status);

		Intent updateIntent = new Intent(Intent.ACTION_VIEW);
		Uri twitterUpdateLink = Uri
				.parse("http://twitter.com/intent/tweet?text=" + status);
		updateIntent.setData(twitterUpdateLink);
		mContext.startActivity(updateIntent);

		success = true;

		return success;
	}

	private boolean checkinFoursquare(String name, String id) {

		if ((name == null) || (name.equals("")) || (id == null)
				|| (id.equals(""))) {
			TectileUtil.showLog(TAG, "Parameter is null.");
			return false;
		}

		TectileUtil.showLog(TAG, "checkinFoursquare()" + name + "," + id);

		// Only the id reaches ReadFSquareActivity, under "SNSData"; the name is used only in the
		// check and the log. False is returned even after the launch.
		Intent fqIntent = new Intent();
		fqIntent.setClass(mContext, ReadFSquareActivity.class);
		fqIntent.putExtra("SNSData", id);
		mContext.startActivity(fqIntent);
		return false;
	}

	private boolean updateGooglePlusStatus(String status) {

		boolean success = false;
		// Unlike the other helpers, an empty status is accepted and forwarded.
		if (status == null) {
			TectileUtil.showLog(TAG, "Parameter is null.");
			return success;
		}

		TectileUtil.showLog(TAG, "updateGooglePlusStatus()" + status);

		Intent fqIntent = new Intent();
		fqIntent.setClass(mContext, ReadGPlusActivity.class);
		fqIntent.putExtra("SNSData", status);
		mContext.startActivity(fqIntent);
		return false;
	}

	private boolean shareBookMark(String url, String title) {

		boolean success = false;
		if (url == null) {
			TectileUtil.showLog(TAG, "Parameter is null.");
			return success;
		}

		TectileUtil.showLog(TAG, "shareBookMark()" + url);

		// An empty or null title saves the bookmark with a null title.
		if (title != null && title.length() > 0) {
			Browser.saveBookmark(mContext, title, url);
		} else {
			Browser.saveBookmark(mContext, null, url);
		}

		// success is never set, so this returns false on both paths.
		return success;
	}

	private boolean showGooglePlace(String url) {

		boolean success = false;
		if ((url == null) || (url.equals(""))) {
			TectileUtil.showLog(TAG, "Parameter is null." + url);
			return success;
		}

		TectileUtil.showLog(TAG, "showGooglePlace()" + url);

		Intent followIntent = new Intent(Intent.ACTION_VIEW);
		Uri googlePlaceLink = Uri.parse(url);
		followIntent.setData(googlePlaceLink);
		mContext.startActivity(followIntent);

		success = true;
		return success;

	}

	private boolean sendGlympse(String rec, String msg, String duration) {

		boolean success = false;

		TectileUtil.showLog(TAG, "sendGlympse()" + rec);

		String key = "YOUR_GLYMPSE_API_KEY";

		// Nothing is sent only when all three values are empty. With rec "a@b", msg "" and
		// duration "30" the string becomes
		// glympse:?src=<key>&rec_addr1=a@b&dur_min=30&rec_type=email&screen=send, followed by the
		// cmp suffix.
		if (rec.equals("") && msg.equals("") && duration.equals(""))
			return success;

		String uriString = "glympse:?src=" + key + "&";
		if (!rec.equals("")) {
			uriString = uriString + "rec_addr1=" + rec + "&";
		}

		if (!msg.equals("")) {
			uriString = uriString + "msg_text=" + msg + "&";
		}

		if (!duration.equals("")) {
			uriString = uriString + "dur_min=" + duration + "&";
		}

		uriString = uriString + "rec_type=email&";
		uriString = uriString + "screen=send";

		// The component part follows a space, not an ampersand, so it is not another query
		// parameter.
		uriString = uriString + " cmp=com.glympse.android.glympse/.Glympse";

		Intent glympseLinkIntent = new Intent();
		glympseLinkIntent.setClass(mContext, ReadGlympseActivity.class);
		glympseLinkIntent.putExtra("SNSData", uriString);

		mContext.startActivity(glympseLinkIntent);

		// False is returned even though the activity was started.
		success = false;

		return success;

	}

	private boolean connectLinkedIn(String url) {

		boolean success = false;
		if ((url == null) || (url.equals(""))) {
			TectileUtil.showLog(TAG, "Parameter is null.");
			return success;
		}

		TectileUtil.showLog(TAG, "connectLinkedIn()" + url);

		Intent in = new Intent(Intent.ACTION_VIEW);
		Uri resolveUri = Uri.parse(url);
		in.setData(resolveUri);
		mContext.startActivity(in);

		success = true;

		return success;

	}

	/**
	 * Packs the non-empty fields under message, venueId and venueName; link is added whenever
	 * non-null, even if empty. The actual post happens later in FBLoginCompleted, and true is
	 * returned at once.
	 */
	private boolean updateFacebookPost(String Msg, String vId, String vName,
			String link) {
		TectileUtil.showLog(TAG, "updateFacebookPost() message=" + Msg
				+ " vId=" + vId + " vName=" + vName);

		Bundle _b = new Bundle();
		if ((Msg != null) && (Msg.length() > 0)) {
			_b.putString("message", Msg);
		}
		if ((vId != null) && (vId.length() > 0)) {
			_b.putString("venueId", vId);
		}
		if ((vName != null) && (vName.length() > 0)) {
			_b.putString("venueName", vName);
		}

		if (link != null) {
			_b.putString("link", link);
		}

		TectileUtil.showLog(TAG, "mStayOpenForFB = " + mStayOpenForFB);
		// Counted before connecting, so isFBStayOpen already reports a pending post when login
		// callbacks arrive.
		mStayOpenForFB++;

		mFBBundle = _b;

		FBHandler.connect(mActivity, this);

		return true;
	}

	@Override
	public void FBLoginCompleted(boolean ret) {
		TectileUtil.showLog(TAG, "FBLoginCompleted() = " + ret);
		// A failed or canceled login finishes with -1, which only decrements the counter and shows
		// no failure text.
		if (ret) {
			try {
				doFacebookPost(mFBBundle);
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		} else {
			TectileUtil.showLog(TAG, "FB Login Canceled");
			facebookFinished(-1);
		}
	}

	@Override
	public void FBLoginStatus() {
		TectileUtil.showLog(TAG, "FBLoginStatus()");
	}

	private void doFacebookPost(final Bundle inparams) {
		TectileUtil.showLog(TAG, "doFacebookPost()");

		String message = inparams.getString("message");
		String venueId = inparams.getString("venueId");
		// The venue name is kept in the static vName as well as read from the bundle.
		vName = inparams.getString("venueName");
		String link = inparams.getString("link");

		TectileUtil.showLog(TAG, "message = " + message + " venueId = "
				+ venueId + " vname = " + vName);

		Bundle params = new Bundle();

		// A message or venue id is posted straight to me/feed through the Graph API; otherwise, as
		// for a plain link share, the feed dialog is shown for the user to complete.
		if (((message != null) && (message.length() > 0))
				|| ((venueId != null) && (venueId.length() > 0))) {

			// Status update or check-in posted directly to the feed
			TectileUtil.showLog(TAG, "case 1");

			if ((message != null) && (message.length() > 0)) {
				params.putString("message", message);
			}

			if ((venueId != null) && (venueId.length() > 0)) {
				params.putString("place", venueId);
			}

			FBHandler.getAsyncFacebookRunner(mContext).request("me/feed",
					params, "POST", new AsyncFacebookRunner.RequestListener() {

						@Override
						public void onFacebookError(FacebookError e,
								Object state) {
							TectileUtil.showLog(TAG, "onFacebookError()");
							e.printStackTrace();
							facebookFinished(FACEBOOK_STATUS_POSTING_FAILED);
						}

						@Override
						public void onFileNotFoundException(
								FileNotFoundException e, Object state) {
							TectileUtil.showLog(TAG,
									"onFileNotFoundException()");
							e.printStackTrace();
							facebookFinished(FACEBOOK_STATUS_POSTING_FAILED);
						}

						@Override
						public void onIOException(IOException e, Object state) {
							TectileUtil.showLog(TAG, "onIOException()");
							e.printStackTrace();
							facebookFinished(FACEBOOK_STATUS_POSTING_FAILED);
						}

						@Override
						public void onMalformedURLException(
								MalformedURLException e, Object state) {
							TectileUtil.showLog(TAG,
									"onMalformedURLException()");
							e.printStackTrace();
							facebookFinished(FACEBOOK_STATUS_POSTING_FAILED);
						}

						@Override
						public void onCancel() {
							TectileUtil.showLog(TAG, "[2] onCancel()");
							facebookFinished(-1);
						}

						@Override
						public void onComplete(String response, Object state) {
							TectileUtil.showLog(TAG, "onComplete() " + response);

							String id = null;
							String err = null;
							try {
								// On a success reply id is set first; the reply has no "error"
								// object, so getJSONObject throws JSONException, which is caught
								// with id kept and err still null. A FacebookError from parseJson
								// supplies err instead.
								JSONObject json = Util.parseJson(response);
								id = json.getString("id");
								json = json.getJSONObject("error");
								err = json.getString("message");
								TectileUtil.showLog(TAG, "id = " + id
										+ " err = " + err);
							} catch (FacebookError e) {
								TectileUtil.showLog(TAG, "FacebookError = "
										+ e.getMessage());
								err = e.getMessage();
								e.printStackTrace();
							} catch (JSONException jex) {
								TectileUtil.showLog(TAG, "JSONException");
								jex.printStackTrace();
							}

							handleFBResponse(id, err, inparams);
						}
					}, null);
		} else {
			TectileUtil.showLog(TAG, "Case 2");
			Bundle param = new Bundle();
			param.putString("name",
					mContext.getResources().getString(R.string.app_name));
			param.putString("message", "");
			if (link != null) {
				param.putString("link", link);
			}

			// The dialog is titled with the app name and starts with an empty message; the link is
			// attached when present.
			FBHandler.getFacebook(mContext).dialog(mContext, "feed", param,
					new Facebook.DialogListener() {

						@Override
						public void onFacebookError(FacebookError e) {
							TectileUtil.showLog(TAG, "onFacebookError()");
							e.printStackTrace();
							facebookFinished(-1);
						}

						@Override
						public void onError(DialogError e) {
							TectileUtil.showLog(TAG, "onError()");
							e.printStackTrace();
							facebookFinished(FACEBOOK_STATUS_POSTING_FAILED);
						}

						@Override
						public void onComplete(Bundle values) {
							final String postId = values.getString("post_id");
							TectileUtil.showLog(TAG, "onComplete() " + postId);
							// No request bundle is passed, so a completed dialog always reports
							// the plain success text.
							handleFBResponse(postId, null, null);
						}

						@Override
						public void onCancel() {
							TectileUtil.showLog(TAG, "[1] onCancel()");
							facebookFinished(-1);
						}
					});
		}
	}

	/**
	 * -1 means no failure message: only the counter changes. A positive type sends its failure
	 * text first; positive types other than the two FAILED codes send an empty string.
	 */
	private void facebookFinished(int type) {
		TectileUtil.showLog(TAG, "facebookFinished() : " + type);

		if (type > 0) {
			String msgString = "";
			switch (type) {
			case FACEBOOK_STATUS_POSTING_FAILED:
				msgString = mContext.getResources().getString(
						R.string.FAILED_TO_UPDATE_FACEBOOK_STATUS);
				break;
			case FACEBOOK_CHECK_IN_FAILED:
				msgString = mContext.getResources().getString(
						R.string.facebook_checkin_failed);
				break;

			default:
				break;
			}
			Message msg = Message.obtain();
			msg.obj = msgString;
			mHandler.sendMessage(msg);
		}

		mStayOpenForFB--;

		TectileUtil.showLog(TAG, "mStayOpenForFB = " + mStayOpenForFB);

		// Once no post is pending, FACEBOOK_CHECK_IN_DONE tells the handler's owner it may stop
		// waiting; the value can go below 0 if finishes outnumber starts.
		if (mStayOpenForFB <= 0) {
			Message tmsg = mHandler.obtainMessage(FACEBOOK_CHECK_IN_DONE);
			mHandler.sendMessage(tmsg);
		}
	}

	/**
	 * Picks one result text, sends it, then finishes with -1. With a post id the text depends on
	 * what was posted: a venue name gives the check-in text, a message gives "message, success
	 * text", otherwise the plain success text. Without a post id, a duplicate-status error or a
	 * failed check-in gets its own text.
	 */
	private void handleFBResponse(String postId, String error, Bundle inparams) {
		TectileUtil.showLog(TAG, "handleFBResponse() " + postId + " , " + error);
		String returnString = null;

		if (postId != null) {

			String message = "";
			String venueName = "";

			if (inparams != null) {
				message = inparams.getString("message");
				venueName = inparams.getString("venueName");
			}

			TectileUtil.showLog(TAG, "[1] " + message + " , " + venueName);

			if ((venueName != null) && (!venueName.equals(""))) {
				returnString = mContext
						.getResources()
						.getString(R.string.YOUVE_CHECKED_IN_TO_PS_ON_FACEBOOK,
								venueName);
			} else if ((message != null) && (!message.equals(""))) {
				returnString = message
						+ ", "
						+ mContext
								.getResources()
								.getString(
										R.string.SUCCESSFULLY_UPDATED_FACEBOOK_STATUS);
			} else {
				returnString = mContext
						.getResources()
						.getString(
								R.string.SUCCESSFULLY_UPDATED_FACEBOOK_STATUS);
			}

		} else {
			if (error != null) {
				// Compared exactly; any other error text falls through to the generic failure text
				// below.
				if (error.equals("(#506) Duplicate status message")) {
					TectileUtil.showLog(TAG, "[2]----");
					returnString = mContext
							.getResources()
							.getString(
									R.string.FAILED_TO_ALREADY_UPDATED_FACEBOOK_STATUS);
				}
			} else if (inparams != null) {
				String vName = inparams.getString("venueName");
				TectileUtil.showLog(TAG, "-> " + vName);
				if ((vName != null) && (!vName.equals(""))) {
					returnString = mContext
							.getResources()
							.getString(R.string.facebook_checkin_failed);
				}
			}

		}

		// Every case not matched above ends with the generic status failure text, so a message is
		// always sent.
		if (returnString == null) {
			returnString = mContext.getResources().getString(
					R.string.FAILED_TO_UPDATE_FACEBOOK_STATUS);
		}

		Message msg = Message.obtain();
		msg.obj = returnString;
		mHandler.sendMessage(msg);

		// Called after the result text is sent, so the count and the done message follow each
		// reported result.
		facebookFinished(-1);
	}
}
