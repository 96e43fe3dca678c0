/*
 * Builds a non-cancelable alert whose message is rendered from HTML, with a checkbox as its view;
 * each of its two buttons reports the checkbox state to the caller's callback.
 */
package com.garnofen.ecj.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.widget.CheckBox;

/**
 * A warning with an HTML message and a "don't show again" box.
 */
public class DialogUtil {

	public interface AttentionCallback {
		void onClose(boolean isChecked);

		void onConfirm(boolean isChecked);
	}

	public static void showAttentionDialog(Context context, String title, String htmlMessage, String checkboxText,
			final AttentionCallback callback) {
		final CheckBox checkBox = new CheckBox(context);
		checkBox.setText(checkboxText);
		// Because it is not cancelable, back and outside taps do not close it, so it ends only
		// through a button and exactly one callback method is called.
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(Html.fromHtml(htmlMessage))
				.setView(checkBox)
				.setCancelable(false)
				.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onClose(checkBox.isChecked());
					}
				})
				.setPositiveButton("查看位置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onConfirm(checkBox.isChecked());
					}
				})
				.show();
	}
}
