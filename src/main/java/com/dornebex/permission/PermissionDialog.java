/*
 * A full-width, non-cancelable dialog shows a permission message with two buttons and passes the
 * user's choice to a listener. The constructor places the window near the top, and the views are
 * looked up in onCreate. Each button dismisses the dialog before calling onCancelClick or
 * onConfirmClick. Because onCreate runs on the first show(), setMessage must come after show().
 */
package com.dornebex.permission;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dornebex.util.ResourceUtil;

public class PermissionDialog extends Dialog {
	private TextView tv_exit_game;
	private TextView tv_goon_setting;

	private TextView tv_msg;

	private Activity activity;

	private OnMyDialogClickListener onMyDialogClickListener;

	/**
	 * Returns this so the call can be chained onto construction; a null listener is allowed, and
	 * then clicks only dismiss the dialog.
	 */
	public PermissionDialog setOnMyDialogClickListener(
			OnMyDialogClickListener onMyDialogClickListener) {
		this.onMyDialogClickListener = onMyDialogClickListener;
		return this;
	}

	public PermissionDialog(Activity context) {
		super(context, ResourceUtil.getStyleId(context, "sh_notice"));
		this.activity = context;
		Window window = getWindow();
		window.setGravity(Gravity.TOP);

		Window dialogWindow = this.getWindow();
		dialogWindow.setGravity(Gravity.TOP);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		Display d = activity.getWindowManager().getDefaultDisplay(); // 获取屏幕高度用
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.x = ViewGroup.LayoutParams.MATCH_PARENT;
		// y is 20% of the display height, e.g. 384 px on a display 1920 px tall.
		lp.y = (int)(d.getHeight() * 0.2); // 新位置Y坐标
		// The window is drawn at 90% opacity.
		lp.alpha = 0.9f; // 透明度
		window.setAttributes(lp);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(ResourceUtil.getLayoutId(activity,
				"sh_permission_dialog"));
		initView();
	}

	private void initView() {
		tv_exit_game = (TextView) this
				.findViewById(ResourceUtil.getId(activity, "sh_tv_exit_game"));
		tv_goon_setting = (TextView) this
				.findViewById(ResourceUtil
						.getId(activity, "sh_tv_goon_setting"));
		tv_msg = (TextView) this.findViewById(ResourceUtil.getId(activity,
				"sh_tv_msg"));
		tv_exit_game.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PermissionDialog.this.dismiss();
				if (onMyDialogClickListener != null) {
					onMyDialogClickListener
							.onCancelClick(PermissionDialog.this);
				}
			}
		});
		tv_goon_setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PermissionDialog.this.dismiss();
				if (onMyDialogClickListener != null) {
					onMyDialogClickListener
							.onConfirmClick(PermissionDialog.this);
				}
			}
		});
		// Back presses and outside touches are ignored, so the two buttons are the only way to
		// close it.
		this.setCanceledOnTouchOutside(false);
		this.setCancelable(false);
	}

	public void setMessage(String message) {
		// tv_msg is null until onCreate has run, so calling this before show() throws a
		// NullPointerException.
		tv_msg.setText(message);
	}

	/**
	 * Both callbacks receive the dialog after it has already been dismissed.
	 */
	public interface OnMyDialogClickListener {
		public void onConfirmClick(Dialog dialog);

		public void onCancelClick(Dialog dialog);
	}
}
