/*
 * Builds the toast's text view with white text on a fixed background colour, padded 12 dp at the
 * sides and half that above and below.
 */
package com.frame.widget;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

/**
 * The text view a custom toast shows.
 */
public class ToastTextView extends TextView {

	public ToastTextView(Context context, String text, int gravity) {
		super(context);
		setText(text);
		setGravity(gravity);
		setTextColor(Color.WHITE);
		setBackgroundColor(0xCC333333);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		setPadding(pad, pad / 2, pad, pad / 2);
	}
}
