/*
 * Lets the user pick an alarm time and a name, and returns them to the caller as the "AlarmName"
 * and "AlarmTime" extras. One Calendar holds the chosen time, and the step buttons, the AM/PM
 * button and typed text all change it. sendToDisplay writes the Calendar back to the hour and
 * minute fields, whose text watchers read the text into the Calendar again and refresh the line
 * telling how long until the alarm. Holding a step button repeats the step through mHandler until
 * the shared touch listener sees the finger lift. initializeReference wires the views and must
 * create the Calendar before any field text is set, since every watcher writes into it.
 */
package com.samsung.tectiles2;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;

@SuppressWarnings("deprecation")
public class PhoneAlarmActivity extends Activity {

	private static final String TAG = "PhoneAlarmActivity";
	private String activityName;
	RelativeLayout timePickerLayout;
	/**
	 * When false, sendToDisplay leaves the AM/PM button's background alone; it becomes false for
	 * the 24-hour format.
	 */
	private boolean isAMPMVisible = true;
	private Button hour_plus, hour_minus, min_plus, min_minus, am_pm;
	private EditText hour_display, min_display, name_edit;
	public static final int HOUR_24 = 24;
	public static final int HOUR_12 = 12;
	/**
	 * HOUR_12 or HOUR_24. It picks whether hour text is read and written as Calendar.HOUR (0..11,
	 * shown as 1..12) or HOUR_OF_DAY (0..23), and which range the hour filter allows.
	 */
	private int currentTimeFormate = 12;
	/**
	 * -1 means no saved state; any other value is Calendar.AM or Calendar.PM, which
	 * initializeReference puts onto the new Calendar.
	 */
	private int savedAMPM;

	/**
	 * A single tap steps once; a long press goes through mHandler instead.
	 */
	OnClickListener hour_plus_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			updateHourPlus();
		}
	};

	/**
	 * The message starts the repeat loop in mHandler. Returning true consumes the long press, so
	 * no click adds a step on release.
	 */
	OnLongClickListener hour_plus_long_listener = new OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			TectileUtil.showLog(TAG, "onLongClick()");
			mHandler.obtainMessage(MSG_HOUR_P).sendToTarget();
			return true;
		}
	};

	OnClickListener hour_minus_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			updateHourMinus();
		}
	};

	OnLongClickListener hour_minus_long_listener = new OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			TectileUtil.showLog(TAG, "onLongClick()");
			mHandler.obtainMessage(MSG_HOUR_M).sendToTarget();
			return true;
		}
	};

	/**
	 * One listener serves all four step buttons, so on release or cancel it stops every pending repeat
	 * message. Returning false keeps the buttons' own press and click handling.
	 */
	OnTouchListener touch_listener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			TectileUtil.showLog(TAG, "onTouch() : " + event.getAction());
			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				mHandler.removeMessages(MSG_HOUR_P);
				mHandler.removeMessages(MSG_HOUR_M);
				mHandler.removeMessages(MSG_MIN_P);
				mHandler.removeMessages(MSG_MIN_M);
			}
			return false;
		}
	};

	OnLongClickListener min_plus_long_listener = new OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			TectileUtil.showLog(TAG, "onLongClick()");
			mHandler.obtainMessage(MSG_MIN_P).sendToTarget();
			return true;
		}
	};

	OnClickListener min_plus_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			updateMinPlus();
		}
	};

	OnClickListener min_minus_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			updateMinMinus();
		}
	};

	OnLongClickListener min_minus_long_listener = new OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			TectileUtil.showLog(TAG, "onLongClick()");
			mHandler.obtainMessage(MSG_MIN_M).sendToTarget();
			return true;
		}
	};

	OnClickListener am_pm_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				// Flipping AM_PM keeps the hour and minute and moves the time by 12 hours on the
				// same day, e.g. 09:30 AM becomes 09:30 PM; sendToDisplay then repaints the
				// button.
				if (cal.get(Calendar.AM_PM) == Calendar.AM)
					cal.set(Calendar.AM_PM, Calendar.PM);
				else
					cal.set(Calendar.AM_PM, Calendar.AM);
				sendToDisplay();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Only its hour, minute and AM/PM are read; the date part is whatever Calendar.getInstance()
	 * and the adds leave.
	 */
	private Calendar cal;
	TimeWatcher mTimeWatcher = null;

	TextWatcher hour_watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			try {
				// An emptied field leaves the Calendar as it was, and only the explain text is
				// recomputed.
				if (s.toString().length() > 0) {
					if (currentTimeFormate == HOUR_12) {
						// The display shows 12 for Calendar.HOUR 0, so "12" maps back to 0 and the
						// AM/PM half stays as set, e.g. "12" with PM is 12:00 noon.
						if (s.toString().equals("12"))
							cal.set(Calendar.HOUR, 0);
						else
							cal.set(Calendar.HOUR, Integer.parseInt(s
									.toString()));
					} else {
						cal.set(Calendar.HOUR_OF_DAY,
								Integer.parseInt(s.toString()));
					}
				}
				setExplainText();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	TextWatcher min_watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			try {
				if (s.toString().length() > 0) {
					cal.set(Calendar.MINUTE, Integer.parseInt(s.toString()));
				}
				setExplainText();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Caps the alarm name at 100 characters.
	 */
	private static final int MAXLENGTH=100;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_alarm);

		// The AM or PM choice survives recreation. On a fresh start the AM/PM of the current
		// time from Calendar.getInstance() stands.
		savedAMPM = -1;
		if (savedInstanceState != null) {
			savedAMPM = savedInstanceState.getInt("btn_ampm");
		}
		// Must run after savedAMPM is set, because it applies it to the fresh Calendar.
		initializeReference();

		ActionBar actionBar = getActionBar();
		Resources res = getResources();
		activityName = res.getString(R.string.set_an_alarm);
		TectileUtil.makeCustomActionBar(this, actionBar, activityName,
				res.getString(R.string.cancel), res.getString(R.string.save));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		// Only the AM/PM half is saved here; initializeReference puts it back after recreation.
		outState.putInt("btn_ampm", cal.get(Calendar.AM_PM));
		super.onSaveInstanceState(outState);

	}
	public void handleActionBarClick(View v) {
		// Only the action_bar_text2 view sets a result; any other id finishes with no result. The
		// time goes out as HOUR_OF_DAY:MINUTE without padding, e.g. 7:05 PM becomes "19:5", the
		// form initializeReference splits on ':'.
		switch (v.getId()) {
		case R.id.action_bar_text2:
			sendToDisplay();

			Intent intent = new Intent();
			intent.putExtra("AlarmName", name_edit.getText().toString());
			intent.putExtra("AlarmTime", cal.get(Calendar.HOUR_OF_DAY) + ":"
					+ cal.get(Calendar.MINUTE));
			setResult(Activity.RESULT_OK, intent);

			break;
		}
		finish();
	}

	private void initializeReference() {
		timePickerLayout = (RelativeLayout) findViewById(R.id.time_picker_layout);

		hour_plus = (Button) findViewById(R.id.hour_plus);
		hour_plus.setOnClickListener(hour_plus_listener);
		// Each step button gets the same touch listener, which ends its long-press repeat.
		hour_plus.setLongClickable(true);
		hour_plus.setOnLongClickListener(hour_plus_long_listener);
		hour_plus.setOnTouchListener(touch_listener);

		hour_display = (EditText) findViewById(R.id.hour_display);
		hour_display.addTextChangedListener(hour_watcher);

		hour_minus = (Button) findViewById(R.id.hour_minus);
		hour_minus.setLongClickable(true);
		hour_minus.setOnClickListener(hour_minus_listener);
		hour_minus.setOnLongClickListener(hour_minus_long_listener);
		hour_minus.setOnTouchListener(touch_listener);

		min_plus = (Button) findViewById(R.id.min_plus);
		min_plus.setOnClickListener(min_plus_listener);
		min_plus.setLongClickable(true);
		min_plus.setOnLongClickListener(min_plus_long_listener);
		min_plus.setOnTouchListener(touch_listener);

		min_display = (EditText) findViewById(R.id.min_display);
		min_display.addTextChangedListener(min_watcher);

		min_minus = (Button) findViewById(R.id.min_minus);
		min_minus.setOnClickListener(min_minus_listener);
		min_minus.setLongClickable(true);
		min_minus.setOnLongClickListener(min_minus_long_listener);
		min_minus.setOnTouchListener(touch_listener);
		am_pm = (Button) findViewById(R.id.am_pm);
		am_pm.setOnClickListener(am_pm_listener);

		name_edit = (EditText)findViewById(R.id.name_edit);
		InputFilter[] maxlength_filter = { new InputFilter.LengthFilter(
				MAXLENGTH) };
		name_edit.setFilters(maxlength_filter);

		// Created after the watchers are attached but before any field text is set, since the
		// watchers and sendToDisplay read it.
		cal = Calendar.getInstance();
		if (savedAMPM != -1)
			cal.set(Calendar.AM_PM, savedAMPM);

		// The system 12/24-hour setting picks the format; setCurrentTimeFormate also sets the
		// matching hour filter and fills the fields.
		boolean isIn24Format = DateFormat.is24HourFormat(this);

		if (isIn24Format) {
			setCurrentTimeFormate(24);
		} else {
			setCurrentTimeFormate(12);
		}
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// When any extras are present, both "AlarmTime" in H:M form and "AlarmName" are expected.
		// Setting HOUR_OF_DAY also fixes AM/PM, e.g. "19:5" gives 7:05 PM.
		if (extras != null) {
			String Tectile1Time = extras.get("AlarmTime").toString();
			name_edit.setText(extras.get("AlarmName").toString());
			TectileUtil.setCursorToEnd(name_edit);
			String [] my_time = Tectile1Time.split(":");
			cal.set(Calendar.HOUR_OF_DAY, Integer.valueOf(my_time[0]));
			cal.set(Calendar.MINUTE, Integer.valueOf(my_time[1]));
		}
		// In 12-hour mode initData may offer the hour 0, which the 1..12 filter refuses; the later
		// sendToDisplay writes the field in display form, 12 for hour 0.
		initData();
		initFilterNumericDigit();
		sendToDisplay();
	}

	private void initData() {
		if (currentTimeFormate == HOUR_12) {
			hour_display.setText(String.valueOf(cal.get(Calendar.HOUR)));
			sendToDisplay();
		} else {
			hour_display.setText(String.valueOf(cal.get(Calendar.HOUR_OF_DAY)));
		}

		min_display.setText(String.valueOf(cal.get(Calendar.MINUTE)));
	}

	private void initFilterNumericDigit() {
		try {
			if (currentTimeFormate == HOUR_12) {
				hour_display
						.setFilters(new InputFilter[] { new InputFilterMinMax(
								1, 12) });
			} else {
				hour_display
						.setFilters(new InputFilter[] { new InputFilterMinMax(
								0, 23) });
			}
			min_display.setFilters(new InputFilter[] { new InputFilterMinMax(0,
					59) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Accepts an edit only when the whole resulting text parses to an int within the bounds.
	 * Returning null keeps the edit and returning "" drops the inserted text. A pure deletion
	 * inserts nothing, so it always goes through and can leave the field empty.
	 */
	class InputFilterMinMax implements InputFilter {

		private int min = 0;
		private int max = 0;

		public InputFilterMinMax(int min, int max) {
			this.min = min;
			this.max = max;
		}

		public InputFilterMinMax(String min, String max) {
			this.min = Integer.parseInt(min);
			this.max = Integer.parseInt(max);
		}

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			try {
				// The text as it would be: source put in place of dest's dstart..dend. For example,
				// in the 1..12 filter, typing "3" after "1" gives 13, which is rejected. Non-digits
				// fail to parse and are rejected.
				int input = Integer.parseInt(dest.toString().substring(0, dstart)
						+ source.subSequence(start, end) + dest.toString().substring(dend));
				if (isInRange(min, max, input))
					return null;
			} catch (NumberFormatException nfe) {
			}
			return "";
		}

		// Bounds may be given in either order.
		private boolean isInRange(int a, int b, int c) {
			return b > a ? c >= a && c <= b : c >= b && c <= a;
		}
	}

	public interface TimeWatcher {
		public void onTimeChanged(int hourOfDay, int minute, int ampm);
	}

	public void setTimeChangedListener(TimeWatcher mTimeWatcher) {
		this.mTimeWatcher = mTimeWatcher;
	}

	public void removeTimeChangedListener() {
		this.mTimeWatcher = null;
	}

	/**
	 * Takes focus off the hour and minute fields before rewriting them.
	 */
	private void updateHourPlus() {
		timePickerLayout.requestFocus();
		try {
			// Calendar.add carries into AM/PM and the date, e.g. 11:30 AM plus one gives 12:30 PM,
			// shown as 12, and 11 PM plus one gives 12 AM the next day.
			if (currentTimeFormate == HOUR_12)
				cal.add(Calendar.HOUR, 1);
			else
				cal.add(Calendar.HOUR_OF_DAY, 1);
			sendToDisplay();
		} catch (Exception e) {
			Log.e("", e.toString());
		}
	}

	private void updateHourMinus() {
		timePickerLayout.requestFocus();
		try {
			if (currentTimeFormate == HOUR_12)
				cal.add(Calendar.HOUR, -1);
			else
				cal.add(Calendar.HOUR_OF_DAY, -1);
			sendToDisplay();
		} catch (Exception e) {
			Log.e("", e.toString());
		}
	}

	private void updateMinPlus() {
		timePickerLayout.requestFocus();
		try {
			// Minutes wrap within the same hour instead of carrying, so 10:59 plus one gives 10:00
			// and, in updateMinMinus, 10:00 minus one gives 10:59.
			if (cal.get(Calendar.MINUTE) == 59)
				cal.set(Calendar.MINUTE, 0);
			else
				cal.add(Calendar.MINUTE, 1);
			sendToDisplay();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateMinMinus() {
		timePickerLayout.requestFocus();
		try {
			if (cal.get(Calendar.MINUTE) == 0)
				cal.set(Calendar.MINUTE, 59);
			else
				cal.add(Calendar.MINUTE, -1);
			sendToDisplay();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts over at the current time in the present format; unlike onCreate, no saved AM/PM or
	 * intent time is applied.
	 */
	public void reset() {
		cal = Calendar.getInstance();
		initFilterNumericDigit();
		initData();
		sendToDisplay();
	}

	/**
	 * Each setText fires that field's watcher, which reads the value back into the Calendar and
	 * recomputes the explain text, so one call updates the explain text up to three times.
	 */
	private void sendToDisplay() {
		if (currentTimeFormate == HOUR_12) {
			// Calendar.HOUR runs 0..11, so hour 0 is shown as 12, and the hour watcher maps "12"
			// back to 0.
			if (cal.get(Calendar.HOUR) == 0)
				hour_display.setText("12");
			else
				hour_display
						.setText(String.format("%02d", cal.get(Calendar.HOUR)));
		} else {
			hour_display
					.setText(String.format("%02d", cal.get(Calendar.HOUR_OF_DAY)));
		}

		min_display.setText(String.format("%02d", cal.get(Calendar.MINUTE)));

		if (isAMPMVisible) {
			if (cal.get(Calendar.AM_PM) == Calendar.AM)
				am_pm.setBackgroundResource(R.drawable.alarm_am_btn_selector);
			else
				am_pm.setBackgroundResource(R.drawable.alarm_pm_btn_selector);
		}

		setExplainText();
	}

	/**
	 * Only the 24-hour value hides the AM/PM button, and nothing here shows it again. am_pm and
	 * the Calendar must already exist, since the fields are refilled.
	 */
	public void setCurrentTimeFormate(int currentTimeFormate) {
		this.currentTimeFormate = currentTimeFormate;
		if (currentTimeFormate == HOUR_24) {
			isAMPMVisible = false;
			am_pm.setVisibility(View.GONE);
		}
		initFilterNumericDigit();
		sendToDisplay();
	}

	public int getCurrentTimeFormate() {
		return currentTimeFormate;
	}

	/**
	 * Hiding also stops sendToDisplay from repainting the button; passing true does not make a
	 * hidden button visible again.
	 */
	public void setAMPMVisible(boolean isAMPMVisible) {
		this.isAMPMVisible = isAMPMVisible;
		if (!isAMPMVisible) {
			am_pm.setVisibility(View.GONE);
		}
	}

	/**
	 * Message codes for mHandler; touch_listener removes all four.
	 */
	private final int MSG_HOUR_P = 1;
	private final int MSG_HOUR_M = 2;
	private final int MSG_MIN_P = 3;
	private final int MSG_MIN_M = 4;

	// Repeats the step every 100 ms while a button is held down.
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			TectileUtil.showLog(TAG, "handleMessage() " + msg.what);
			switch (msg.what) {
			case MSG_HOUR_P:
				updateHourPlus();
				// The loop has no end of its own; only removeMessages in touch_listener stops it.
				sendMessageDelayed(obtainMessage(MSG_HOUR_P), 100);
				break;
			case MSG_HOUR_M:
				updateHourMinus();
				sendMessageDelayed(obtainMessage(MSG_HOUR_M), 100);
				break;
			case MSG_MIN_P:
				updateMinPlus();
				sendMessageDelayed(obtainMessage(MSG_MIN_P), 100);
				break;
			case MSG_MIN_M:
				updateMinMinus();
				sendMessageDelayed(obtainMessage(MSG_MIN_M), 100);
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Counts hours and minutes from now until the next time the clock shows the alarm time,
	 * ignoring the Calendar's date. E.g. an alarm at 07:15 at 22:40 gives leftH -15 and leftM -25;
	 * borrowing makes them -16 and 35, and adding 24 gives 8 h 35 min. An alarm equal to now gives
	 * 0 h 0 min.
	 */
	public void setExplainText() {

		Time ct = new Time();
		ct.setToNow();
		int h = cal.get(Calendar.HOUR_OF_DAY);
		int m = cal.get(Calendar.MINUTE);

		int leftH = h - ct.hour;
		int leftM = m - ct.minute;
		if (leftM < 0) {
			leftH--;
			leftM += 60;
		}
		if (leftH < 0) {
			leftH += 24;
		}

		String explain = getString(R.string.alarm_explain, leftH, leftM);
		TextView tvExplain = (TextView) findViewById(R.id.explain_text);
		tvExplain.setText(explain);
	}

}
