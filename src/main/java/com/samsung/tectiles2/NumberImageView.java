/*
 * Image view that shows one digit as its background, taking the drawable from PhoneTimerActivity's
 * normal or selected array. Both setters store their value and redraw from the current number and
 * pressed state, so they can be called in either order.
 */
package com.samsung.tectiles2;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class NumberImageView extends ImageView {
	private int number;

	private boolean isPressed;

	public NumberImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setNumber(int number) {
		this.number = number;
		// An out-of-range number prints a stack trace and leaves the previous background in place.
		try {
			setBackgroundDrawable(isPressed ? PhoneTimerActivity.selectedTimeNumber[number]
					: PhoneTimerActivity.timeNumber[number]);
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void setPressed(boolean isPressed) {
		this.isPressed = isPressed;
		setBackgroundDrawable(isPressed ? PhoneTimerActivity.selectedTimeNumber[number]
				: PhoneTimerActivity.timeNumber[number]);
	}

}
