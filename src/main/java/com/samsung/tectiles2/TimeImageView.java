package com.samsung.tectiles2;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view that never shows a pressed state, even when its parent is pressed.
 */
public class TimeImageView extends ImageView {

	public TimeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	
	// The pressed state is deliberately not passed on to the view.
	@Override
	public void setPressed(boolean pressed) {
		getId();
	}
	
}
