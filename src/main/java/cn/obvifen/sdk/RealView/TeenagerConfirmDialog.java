/*
 * Builds a dialog that can't be cancelled, from a layout found by name, and wires its two buttons
 * to listeners given to the Builder. The Builder only collects the listeners, and create inflates
 * the layout and binds each button at that moment, so both listeners must be set before create is
 * called.
 */
package cn.obvifen.sdk.RealView;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import cn.obvifen.sdk.common.utils.ResUtil;

/**
 * Tells a minor of the play-time and spending limits before the real-name data is committed:
 * the positive button goes on, the negative one goes back to the form.
 */
public class TeenagerConfirmDialog extends Dialog {

	private TeenagerConfirmDialog(Activity activity) {
		// Uses the light device-default dialog theme without an action bar; the constructor is
		// private, so instances come only through Builder.create.
		super(activity, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
	}

	public static class Builder {
		private final Activity activity;
		private DialogInterface.OnClickListener positive;
		private DialogInterface.OnClickListener negative;

		public Builder(Activity activity) {
			this.activity = activity;
		}

		public Builder setPositiveButton(DialogInterface.OnClickListener listener) {
			positive = listener;
			return this;
		}

		public Builder setNegativeButton(DialogInterface.OnClickListener listener) {
			negative = listener;
			return this;
		}

		public TeenagerConfirmDialog create() {
			final TeenagerConfirmDialog dialog = new TeenagerConfirmDialog(activity);
			// Not cancelable: the back key and outside touches can't close it, so one of the two
			// buttons decides.
			dialog.setCancelable(false);
			dialog.setContentView(ResUtil.getLayoutId(activity, "obvifen_teenager_dialog"));
			bind(dialog, "obvifen_teenager_ok", positive, DialogInterface.BUTTON_POSITIVE);
			bind(dialog, "obvifen_teenager_back", negative, DialogInterface.BUTTON_NEGATIVE);
			return dialog;
		}

		/**
		 * A button with no listener just dismisses the dialog; a set listener gets the dialog and
		 * BUTTON_POSITIVE or BUTTON_NEGATIVE, and closing the dialog is then up to it.
		 */
		private void bind(final Dialog dialog, String id, final DialogInterface.OnClickListener listener, final int which) {
			dialog.findViewById(ResUtil.getId(activity, id)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
		}
	}
}
