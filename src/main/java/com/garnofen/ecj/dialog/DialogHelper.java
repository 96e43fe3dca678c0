/*
 * Wraps an Activity context to show either a centered dialog sized as fractions of the screen, or
 * a PopupWindow placed beside an anchor view. Each show call stores its window in a field, so
 * disableOutsideCancel and dismissDialog act on the dialog from the last showDialog call.
 */
package com.garnofen.ecj.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.garnofen.ecj.R;
import com.garnofen.ecj.application.NxtApp;

public class DialogHelper {
	private Context context;
	private Dialog dialog;
	private PopupWindow popupWindow;

	public DialogHelper(Context context) {
		this.context = context;
	}

	public Dialog showDialog(View view, double h, double w) {

		// The EditText is only a placeholder view, because the dialog's content is replaced by
		// setContentView once it has been shown.
		dialog = new AlertDialog.Builder(context).create();
		EditText edt = new EditText(context);
		((AlertDialog) dialog).setView(edt);
		// show() must come first: AlertDialog installs its own layout when first shown, which
		// would overwrite a content view set earlier.
		dialog.show();
		// The context must be an Activity here, or this cast throws.
		Activity activity = (Activity) this.context;
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setWindowAnimations(R.style.transparentFrameWindowStyle);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		Display d = activity.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
		// A zero h keeps the window's default height, so short content is not stretched.
		if (h != 0) {
			lp.height = (int) (d.getHeight() * h); // 高度设置为屏幕的h
		}
		// For example, w = 0.95 on a 1080-pixel-wide display gives a width of 1026 pixels.
		lp.width = (int) (d.getWidth() * w); // 宽度设置为屏幕的w
		dialog.getWindow().setAttributes(lp);
		dialog.getWindow().setContentView(view);
		return dialog;
	}

	/**
	 * Only valid after showDialog has run, since dialog is null until then.
	 */
	public void disableOutsideCancel() {
		dialog.setCanceledOnTouchOutside(false);
	}

	public void dismissDialog() {
		if (null != dialog) {
			dialog.dismiss();
		}
	}

	/**
	 * PopupWindow
	 * 
	 * @param view
	 * @param parentView
	 * @param position
	 *            1：parentView底下对齐 2：parentView上方对齐 3：parentView左侧对齐 4：parentView右侧对齐
	 * @param gravityMode
	 *            1:FULL_SCREEN 2:WRAP_CONTENT
	 * @return PopupWindow
	 */
	public PopupWindow showPopup(View view, View parentView, int position, int gravityMode) {
		// Mode 1 fills the screen, mode 2 wraps the view; both popups are focusable.
		switch (gravityMode) {
		case 1:
			popupWindow = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
			break;
		case 2:
			popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
			break;
		}
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 设置弹出窗体可点击
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(false);
		// 实例化一个ColorDrawable颜色为黑色半透明
		ColorDrawable cd = new ColorDrawable(Color.parseColor("#c0000000"));
		// 设置弹出窗体的背景
		popupWindow.setBackgroundDrawable(cd);
		// The anchor's top-left screen position, which cases 2 to 4 offset from.
		int[] location = new int[2];
		parentView.getLocationOnScreen(location);

		switch (position) {
		case 1:
			int w = (int) NxtApp.instance.getScreenSize().getX();
			popupWindow.showAsDropDown(parentView, w, 0);
			break;
		case 2:
			popupWindow.showAtLocation(parentView, Gravity.NO_GRAVITY, location[0], location[1] - popupWindow.getHeight());
			break;
		case 3:
			popupWindow.showAtLocation(parentView, Gravity.NO_GRAVITY, location[0] - popupWindow.getWidth(), location[1]);
			break;
		case 4:
			// For case 4 the popup's left edge is the anchor's right edge: its x plus its width.
			popupWindow.showAtLocation(parentView, Gravity.NO_GRAVITY, location[0] + parentView.getWidth(), location[1]);
			break;
		}
		return popupWindow;
	}

}
