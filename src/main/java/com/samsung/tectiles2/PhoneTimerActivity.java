/*
 * Lets the user type an hours, minutes and seconds value on an on-screen or hardware keypad and
 * returns it to the caller as a "TimerTime" extra formatted HH:MM:SS. Touches and focus changes
 * choose the selected field, kept in pressedTimeUnit. Each digit key goes through input(), which
 * shifts the digit into that field with inputTime() and redraws it with setTimeToView(). Hours and
 * minutes each take two digits and then pass the selection to the next field, while seconds keep
 * taking digits. The layout is inflated and every view looked up again in each onResume, so the
 * view fields are valid only after that point.
 */
package com.samsung.tectiles2;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

public class PhoneTimerActivity extends Activity implements
		View.OnTouchListener, View.OnClickListener, View.OnFocusChangeListener {
	private static final String TAG = "Timer";

	private RelativeLayout mKeypadBgLayout;

	/**
	 * Static tens and ones digit views for each field; in onCreate they are not yet looked up for
	 * this instance, which is why setTimeToView checks them for null.
	 */
	private static NumberImageView mHourPrefix;
	private static NumberImageView mHourPostfix;
	private static NumberImageView mMinutePrefix;
	private static NumberImageView mMinutePostfix;
	private static NumberImageView mSecondPrefix;
	private static NumberImageView mSecondPostfix;
	private TimeImageView mHourBackground;
	private TimeImageView mMinuteBackground;
	private TimeImageView mSecondBackground;

	/**
	 * Resource id of the selected field's background view; it is static like the input position,
	 * so both carry over when the activity is recreated in the same process.
	 */
	private static int pressedTimeUnit;
	/**
	 * Count of digits typed into the hours or minutes field; at every second digit the selection
	 * moves on and the count returns to 0. Seconds do not use it.
	 */
	private static int currentInputPosition = 0;

	private Button[] mKeypad;
	private ImageButton[] mKeypadex;

	/**
	 * Field values: hours up to 99, and minutes and seconds up to 59 as capped by inputTime; they
	 * are saved and restored through the instance state bundle.
	 */
	private int hour;
	private int minute;
	private int second;

	private static final String HOUR = "hour";
	private static final String MINUTE = "minute";
	private static final String SECOND = "second";
	public static final float JAPAN_FONT_SIZE = 18.34f;

	/**
	 * Digit images indexed by digit 0 to 9, loaded once per process by preLoadImage and shared by
	 * all instances.
	 */
	public static Drawable[] timeNumber;
	public static Drawable[] selectedTimeNumber;

	/**
	 * Set by a touch on any field; the next seconds input consumes it and clears seconds before
	 * the first new digit.
	 */
	private boolean bFocusChanged = false;

	public static SharedPreferences pref = null;
	public static SharedPreferences.Editor ed = null;

	private String activityName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TectileUtil.showLog(TAG, "JavaE :: Timer.java / onCreate() / ");

		preLoadImage();

		// Restores values saved by onSaveInstanceState; the digit views are not looked up yet, so
		// setTimeToView may skip them, and onResume draws the values again after inflating the
		// layout.
		if (savedInstanceState != null) {
			hour = savedInstanceState.getInt(HOUR);
			minute = savedInstanceState.getInt(MINUTE);
			second = savedInstanceState.getInt(SECOND);
			setTimeToView(mHourPrefix, mHourPostfix, hour, HOUR);
			setTimeToView(mMinutePrefix, mMinutePostfix, minute, MINUTE);
			setTimeToView(mSecondPrefix, mSecondPostfix, second, SECOND);
		}

		TectileUtil.showLog(TAG, "JavaE :: Timer. time/ " + hour
				+ "  minute /" + minute);

		// Start of custom Action bar
		ActionBar actionBar = getActionBar();
		Resources res = getResources();
		activityName = res.getString(R.string.Set_a_timer);
		TectileUtil.makeCustomActionBar(this, actionBar, activityName,
				res.getString(R.string.cancel), res.getString(R.string.save));
		// End of custom Action bar

	}

	/**
	 * The save item returns RESULT_OK with the time as HH:MM:SS, e.g. 1, 5 and 30 give "01:05:30";
	 * every click, save or not, then finishes the activity.
	 */
	public void handleActionBarClick(View view) {
		switch (view.getId()) {
		case R.id.action_bar_text2:
			TectileUtil.showLog(TAG, "TODO - save");

			Intent resultIntent = new Intent();
			resultIntent.putExtra("TimerTime", String.format("%02d:%02d:%02d",
					hour, minute, second));

			setResult(RESULT_OK, resultIntent);
			break;
		}
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		TectileUtil.showLog(TAG, "JavaE :: Timer.java / onResume() / ");

		// Inflating here replaces every view on each resume, so initViews and initKeypad must run
		// after it to look the views up and rebind the listeners.
		this.setContentView(R.layout.timer);

		initViews();
		// A keypad view that is missing or of another type prints a stack trace instead of failing
		// the resume.
		try {
			initKeypad();
		} catch (RuntimeException re) {
			re.printStackTrace();
		}

		// Each resume starts with the hours field selected; currentInputPosition is not reset
		// here.
		pressedTimeUnit = R.id.timer_hour_bg;
		updateTimeViews(pressedTimeUnit);
		setTimeToView(mHourPrefix, mHourPostfix, hour, HOUR);
		setTimeToView(mMinutePrefix, mMinutePostfix, minute, MINUTE);
		setTimeToView(mSecondPrefix, mSecondPostfix, second, SECOND);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		TectileUtil.showLog(TAG, "JavaE :: Timer.java / onDestroy() / ");

		// Listeners are detached so these views no longer refer to this activity.
		if (mHourBackground != null) {
			mHourBackground.setOnTouchListener(null);
			mHourBackground.setOnFocusChangeListener(null);
			mHourBackground.setImageDrawable(null);
			mHourBackground.setBackgroundDrawable(null);
			mHourBackground.setBackgroundResource(0);
			mHourBackground = null;
		}

		if (mMinuteBackground != null) {
			mMinuteBackground.setOnTouchListener(null);
			mMinuteBackground.setOnFocusChangeListener(null);
			mMinuteBackground.setImageDrawable(null);
			mMinuteBackground.setBackgroundDrawable(null);
			mMinuteBackground.setBackgroundResource(0);
			mMinuteBackground = null;
		}

		if (mKeypadBgLayout != null) {

			mKeypadBgLayout = null;
		}

		if (mKeypad != null) {
			for (int i = 0; i < mKeypad.length; i++) {
				mKeypad[i].setOnClickListener(null);
			}
			mKeypad = null;
		}

		if (mKeypadex != null) {
			for (int i = 0; i < mKeypadex.length; i++) {
				mKeypadex[i].setOnClickListener(null);
			}
			mKeypadex = null;
		}

		// The static digit views would otherwise keep this activity alive.
		mHourPrefix = null;
		mHourPostfix = null;
		mMinutePrefix = null;
		mMinutePostfix = null;
		mSecondPrefix = null;
		mSecondPostfix = null;
	}

	@Override
	protected void onPause() {
		super.onPause();
		TectileUtil.showLog(TAG, "JavaE :: Timer.java / onPause() / ");
	}

	private void initViews() {
		initTimerView();
	}

	/**
	 * Each background view uses this activity as its touch and focus listener; its id is the value
	 * updateTimeViews and input switch on.
	 */
	private void initTimerView() {
		mHourBackground = (TimeImageView) findViewById(R.id.timer_hour_bg);
		mMinuteBackground = (TimeImageView) findViewById(R.id.timer_minute_bg);
		mSecondBackground = (TimeImageView) findViewById(R.id.timer_second_bg);

		mHourBackground.setOnTouchListener(this);
		mHourBackground.setOnFocusChangeListener(this);
		mMinuteBackground.setOnTouchListener(this);
		mMinuteBackground.setOnFocusChangeListener(this);
		mSecondBackground.setOnTouchListener(this);
		mSecondBackground.setOnFocusChangeListener(this);

		mHourPrefix = (NumberImageView) findViewById(R.id.timer_hour_prefix);
		mHourPostfix = (NumberImageView) findViewById(R.id.timer_hour_postfix);
		mMinutePrefix = (NumberImageView) findViewById(R.id.timer_minute_prefix);
		mMinutePostfix = (NumberImageView) findViewById(R.id.timer_minute_postfix);
		mSecondPrefix = (NumberImageView) findViewById(R.id.timer_second_prefix);
		mSecondPostfix = (NumberImageView) findViewById(R.id.timer_second_postfix);
	}

	/**
	 * Index i of mKeypad holds the button for digit i, and mKeypadex holds the clear key; all of
	 * them report to onClick.
	 */
	private void initKeypad() {
		mKeypad = new Button[10];
		mKeypad[0] = (Button) findViewById(R.id.timer_keypad_00);
		mKeypad[1] = (Button) findViewById(R.id.timer_keypad_01);
		mKeypad[2] = (Button) findViewById(R.id.timer_keypad_02);
		mKeypad[3] = (Button) findViewById(R.id.timer_keypad_03);
		mKeypad[4] = (Button) findViewById(R.id.timer_keypad_04);
		mKeypad[5] = (Button) findViewById(R.id.timer_keypad_05);
		mKeypad[6] = (Button) findViewById(R.id.timer_keypad_06);
		mKeypad[7] = (Button) findViewById(R.id.timer_keypad_07);
		mKeypad[8] = (Button) findViewById(R.id.timer_keypad_08);
		mKeypad[9] = (Button) findViewById(R.id.timer_keypad_09);

		mKeypadex = new ImageButton[1];
		mKeypadex[0] = (ImageButton) findViewById(R.id.timer_keypad_10);

		for (int i = 0; i < mKeypad.length; i++) {
			mKeypad[i].setOnClickListener(this);
		}

		for (int i = 0; i < mKeypadex.length; i++) {
			mKeypadex[i].setOnClickListener(this);
		}
	}

	/**
	 * Marks the chosen field's background and both its digits as pressed and the other two fields
	 * as released; an id that matches no field is still stored but changes no view.
	 */
	private void updateTimeViews(final int resId) {
		pressedTimeUnit = resId;

		switch (resId) {
		case R.id.timer_hour_bg:
			pressNumberViews(new View[] { mHourBackground, mHourPrefix,
					mHourPostfix });
			releaseNumberViews(new View[] { mMinuteBackground, mMinutePrefix,
					mMinutePostfix, mSecondBackground, mSecondPrefix,
					mSecondPostfix });
			break;
		case R.id.timer_minute_bg:
			pressNumberViews(new View[] { mMinuteBackground, mMinutePrefix,
					mMinutePostfix });
			releaseNumberViews(new View[] { mHourBackground, mHourPrefix,
					mHourPostfix, mSecondBackground, mSecondPrefix,
					mSecondPostfix });

			break;
		case R.id.timer_second_bg:
			pressNumberViews(new View[] { mSecondBackground, mSecondPrefix,
					mSecondPostfix });
			releaseNumberViews(new View[] { mHourBackground, mHourPrefix,
					mHourPostfix, mMinuteBackground, mMinutePrefix,
					mMinutePostfix });

			break;
		}

	}

	/**
	 * Shows time as a tens and a ones digit, e.g. 47 shows 4 and 7, and sets the ones view's
	 * content description to the value followed by the unit key, e.g. "47hour".
	 */
	private void setTimeToView(NumberImageView prefix, NumberImageView postfix,
			int time, String postFix) {
		if (prefix != null) {
			prefix.setNumber(time / 10);
		}

		if (postfix != null) {
			postfix.setNumber(time % 10);
			postfix.setContentDescription(time+postFix);
		}

	}

	/**
	 * Applies one key to the selected field and then reselects a field, which may be the next one.
	 * index is the digit, e.g. KEYCODE_7 gives 7. DEL sets the field to 0 without changing
	 * currentInputPosition.
	 */
	private boolean input(int keyCode) {
		int maxLength = 2;
		int index = keyCode - KeyEvent.KEYCODE_0;
		boolean result = false;
		int nextResId;

		nextResId = pressedTimeUnit;
		switch (pressedTimeUnit) {
		case R.id.timer_hour_bg:
			// At position 0 the hour starts from 0, so the first digit replaces the old value.
			// Typing 1 then 5 gives 1 at position 1, then inputTime(1, 5) gives 15 at position 2,
			// so minutes are selected and the position returns to 0.
			if (currentInputPosition % maxLength == 0) {
				this.hour = 0;
			}
			if (keyCode == KeyEvent.KEYCODE_DEL) {
				hour = 0;
			} else {
				hour = inputTime(hour, index, true);
				currentInputPosition++;
				if (currentInputPosition % maxLength == 0) {
					nextResId = R.id.timer_minute_bg;
					currentInputPosition = 0;
				}
			}
			setTimeToView(mHourPrefix, mHourPostfix, hour, HOUR);
			break;
		case R.id.timer_minute_bg:
			// Same two-digit scheme as hours, but capped at 59: typing 7 then 8 gives 7 and then
			// 78, stored as 59, before seconds are selected.
			if (currentInputPosition % maxLength == 0) {
				this.minute = 0;
			}
			if (keyCode == KeyEvent.KEYCODE_DEL) {
				minute = 0;
			} else {
				minute = inputTime(minute, index, false);
				currentInputPosition++;
				if (currentInputPosition % maxLength == 0) {
					nextResId = R.id.timer_second_bg;
					currentInputPosition = 0;
				}
			}
			setTimeToView(mMinutePrefix, mMinutePostfix, minute, MINUTE);
			break;

		case R.id.timer_second_bg:
			// Seconds keep no position, so they are cleared only after a field touch, and digits
			// keep shifting in: 5, 3, 4 gives 5, 53, then 34.
			if (bFocusChanged) {
				second = 0;
				bFocusChanged = false;
			}

			if (keyCode == KeyEvent.KEYCODE_DEL) {
				second = 0;
			} else {
				second = inputTime(second, index, false);
			}
			setTimeToView(mSecondPrefix, mSecondPostfix, second, SECOND);
			break;
		}

		// Runs even when the selected field did not change, so the pressed state is reapplied
		// after every key.
		updateTimeViews(nextResId);
		return result;
	}

	/**
	 * Shifts a digit into a two-digit value: the old ones digit becomes the tens and index becomes
	 * the ones, e.g. current 15 and index 7 give 57. With isBig false the result is capped at 59,
	 * and a current value of exactly 59 drops its tens, so 59 followed by 2 gives 2 rather than 59
	 * again.
	 */
	private int inputTime(int current, int index, boolean isBig) {
		int temp = current;
		temp %= 10;
		temp *= 10;
		if (!isBig) {
			if (current == 59) {
				temp = 0;
			}
		}
		index += temp;

		int result = index;
		if (isBig) {
			if (index > 99) {
				result = 99;
			}
		} else {
			if (index > 59) {
				result = 59;
			}
		}
		return result;
	}

	/**
	 * An exception from one view is logged and the remaining views are still updated;
	 * releaseNumberViews does the same.
	 */
	private void pressNumberViews(final View[] views) {
		for (View view : views) {
			try {
				view.setPressed(true);
			} catch (Exception e) {
				TectileUtil.showLog(TAG, "Exception : " + e);
			}
		}
	}

	private void releaseNumberViews(final View[] views) {
		TectileUtil.showLog(TAG,
				"JavaE :: Timer.java / releaseNumberViews() /");
		for (View view : views) {
			try {
				view.setPressed(false);
			} catch (Exception e) {
				TectileUtil.showLog(TAG, "Exception : " + e);
			}
		}
	}

	private void chkInputData() {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			switch (v.getId()) {
			case R.id.timer_hour_bg:
			case R.id.timer_minute_bg:
			case R.id.timer_second_bg:
				// Touching a field selects it and restarts the two-digit count, so the next digit
				// replaces its value; the seconds field, which keeps no count, is told by the flag.
				currentInputPosition = 0;
				bFocusChanged = true;
				updateTimeViews(v.getId());
				break;
			}
			break;

		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onClick(View v) {
		v.setHapticFeedbackEnabled(true);

		switch (v.getId()) {
		case R.id.timer_keypad_01:
			input(KeyEvent.KEYCODE_1);
			break;
		case R.id.timer_keypad_02:
			input(KeyEvent.KEYCODE_2);
			break;
		case R.id.timer_keypad_03:
			input(KeyEvent.KEYCODE_3);
			break;
		case R.id.timer_keypad_04:
			input(KeyEvent.KEYCODE_4);
			break;
		case R.id.timer_keypad_05:
			input(KeyEvent.KEYCODE_5);
			break;
		case R.id.timer_keypad_06:
			input(KeyEvent.KEYCODE_6);
			break;
		case R.id.timer_keypad_07:
			input(KeyEvent.KEYCODE_7);
			break;
		case R.id.timer_keypad_08:
			input(KeyEvent.KEYCODE_8);
			break;
		case R.id.timer_keypad_09:
			input(KeyEvent.KEYCODE_9);
			break;
		case R.id.timer_keypad_00:
			input(KeyEvent.KEYCODE_0);
			break;
		// The clear key resets the digit count first, so the next digit in hours or minutes starts
		// the field over.
		case R.id.timer_keypad_10:
			currentInputPosition = 0;
			input(KeyEvent.KEYCODE_DEL);
			break;
		}

		chkInputData();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// A long-pressed or repeated MENU key is consumed here without reaching the superclass.
		if (KeyEvent.KEYCODE_MENU == keyCode
				&& (event.isLongPress() || event.getRepeatCount() > 0)) {
			result = true;
		} else {
			switch (keyCode) {
			case KeyEvent.KEYCODE_0:
				input(KeyEvent.KEYCODE_0);
				break;
			case KeyEvent.KEYCODE_1:
				input(KeyEvent.KEYCODE_1);
				break;
			case KeyEvent.KEYCODE_2:
				input(KeyEvent.KEYCODE_2);
				break;
			case KeyEvent.KEYCODE_3:
				input(KeyEvent.KEYCODE_3);
				break;
			case KeyEvent.KEYCODE_4:
				input(KeyEvent.KEYCODE_4);
				break;
			case KeyEvent.KEYCODE_5:
				input(KeyEvent.KEYCODE_5);
				break;
			case KeyEvent.KEYCODE_6:
				input(KeyEvent.KEYCODE_6);
				break;
			case KeyEvent.KEYCODE_7:
				input(KeyEvent.KEYCODE_7);
				break;
			case KeyEvent.KEYCODE_8:
				input(KeyEvent.KEYCODE_8);
				break;
			case KeyEvent.KEYCODE_9:
				input(KeyEvent.KEYCODE_9);
				break;
			case KeyEvent.KEYCODE_DEL:
				input(KeyEvent.KEYCODE_DEL);
				break;

			}

			// Focus goes to the field that input left selected, which fires onFocusChange for it;
			// DEL skips this step.
			if ((keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9)) {
				if (findViewById(pressedTimeUnit) != null) {
					findViewById(pressedTimeUnit).requestFocus();
				}
			}

			chkInputData();
			// Other keys, such as BACK, still reach the default handling.
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Stores the view's id whether it gained or lost focus, so the last view to report a
		// change becomes the selected field.
		pressedTimeUnit = v.getId();
		updateTimeViews(pressedTimeUnit);
	}

	/**
	 * Loads both arrays only when timeNumber is null; selectedTimeNumber is filled only inside
	 * that branch, so both are set on the first call in a process.
	 */
	private void preLoadImage() {
		if (timeNumber == null) {
			timeNumber = new Drawable[10];
			timeNumber[0] = getResources().getDrawable(
					R.drawable.timer_number_00);
			timeNumber[1] = getResources().getDrawable(
					R.drawable.timer_number_01);
			timeNumber[2] = getResources().getDrawable(
					R.drawable.timer_number_02);
			timeNumber[3] = getResources().getDrawable(
					R.drawable.timer_number_03);
			timeNumber[4] = getResources().getDrawable(
					R.drawable.timer_number_04);
			timeNumber[5] = getResources().getDrawable(
					R.drawable.timer_number_05);
			timeNumber[6] = getResources().getDrawable(
					R.drawable.timer_number_06);
			timeNumber[7] = getResources().getDrawable(
					R.drawable.timer_number_07);
			timeNumber[8] = getResources().getDrawable(
					R.drawable.timer_number_08);
			timeNumber[9] = getResources().getDrawable(
					R.drawable.timer_number_09);

			if (selectedTimeNumber == null) {
				selectedTimeNumber = new Drawable[10];
				selectedTimeNumber[0] = getResources().getDrawable(
						R.drawable.timer_number_00_press);
				selectedTimeNumber[1] = getResources().getDrawable(
						R.drawable.timer_number_01_press);
				selectedTimeNumber[2] = getResources().getDrawable(
						R.drawable.timer_number_02_press);
				selectedTimeNumber[3] = getResources().getDrawable(
						R.drawable.timer_number_03_press);
				selectedTimeNumber[4] = getResources().getDrawable(
						R.drawable.timer_number_04_press);
				selectedTimeNumber[5] = getResources().getDrawable(
						R.drawable.timer_number_05_press);
				selectedTimeNumber[6] = getResources().getDrawable(
						R.drawable.timer_number_06_press);
				selectedTimeNumber[7] = getResources().getDrawable(
						R.drawable.timer_number_07_press);
				selectedTimeNumber[8] = getResources().getDrawable(
						R.drawable.timer_number_08_press);
				selectedTimeNumber[9] = getResources().getDrawable(
						R.drawable.timer_number_09_press);
			}
		}
	}

	/**
	 * Saves the three values for onCreate to restore.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(HOUR, hour);
		outState.putInt(MINUTE, minute);
		outState.putInt(SECOND, second);
	}
}
