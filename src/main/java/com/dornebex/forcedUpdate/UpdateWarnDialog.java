/*
 * A two-button warning dialog that cannot be cancelled is assembled by the Builder. The setters
 * only store the message, button labels and listeners. Create reads those values at that moment,
 * inflates the layout, applies the logo switch, sets the texts and wires each button to its
 * DialogInterface listener.
 */
package com.dornebex.forcedUpdate;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dornebex.init.InitUtil;
import com.dornebex.util.ResourceUtil;

/**
 * 提示窗口
 */
public class UpdateWarnDialog extends Dialog {

	public UpdateWarnDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Closes the outer dialog instance, the same as calling dismiss() on it.
	 */
	public void dialogDismiss() {
		UpdateWarnDialog.this.dismiss();
	}

	public static class Builder {

		private Context context;
		private TextView tv_tip;
		private String message;
		private String left;
		private String right;
		private Button definite, cancel;
		private OnClickListener positiveButtonClickListener;
		private OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}
		
		/**
		 * The "left" text becomes the label of the confirm (positive) button and the "right" text
		 * the label of the cancel (negative) button, as Create assigns them.
		 */
		public Builder setLeftText(String left) {
			this.left = left;
			return this;
		}
		
		public Builder setRightText(String right) {
			this.right = right;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(DialogInterface.OnClickListener listener) {
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setnegativeButton(DialogInterface.OnClickListener listener) {
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * Fields are read only here, so setter calls made after Create do not change a dialog
		 * already built. Every call makes a new dialog, and the button fields are reassigned to
		 * that newest dialog's views.
		 */
		public UpdateWarnDialog Create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final UpdateWarnDialog dialog = new UpdateWarnDialog(context, ResourceUtil.getStyleId(context, "sh_dialog"));
			View layout = inflater.inflate(ResourceUtil.getLayoutId(context, "sh_update_warn_dialog"), null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// With both flags off, neither the back key nor a tap outside closes the dialog. It
			// closes only through code such as dialogDismiss or a listener that dismisses it.
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);

			// 是否显示logo控制
			InitUtil.isShowLogo(dialog, context);

			// View ids are resolved from resource names at runtime through ResourceUtil, so the
			// inflated layout must define these names.
			definite = (Button) dialog.findViewById(ResourceUtil.getId(context, "sh_find_pwd_confirm_btn"));
			cancel = (Button) dialog.findViewById(ResourceUtil.getId(context, "sh_find_pwd_cancel_btn"));
			tv_tip = (TextView) dialog.findViewById(ResourceUtil.getId(context, "sh_tv_tip"));
			tv_tip.setText(message);
			cancel.setText(right);
			definite.setText(left);
			if (definite != null) {
				definite.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The dialog itself is passed to the listener together with the standard
						// button constant, so one listener can tell the buttons apart and dismiss
						// the dialog.
						positiveButtonClickListener.onClick(dialog,
								DialogInterface.BUTTON_POSITIVE);
					}
				});
			}

			if (cancel != null) {
				cancel.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						negativeButtonClickListener.onClick(dialog,
								DialogInterface.BUTTON_NEGATIVE);
					}
				});

			}
			return dialog;
		}
	}
}
