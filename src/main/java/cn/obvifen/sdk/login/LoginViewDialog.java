/*
 * Shows one screen at a time in a full-screen dialog that can't be cancelled. pushViewToStack and
 * NewpopViewFromStack change a list used as a stack, and showTop puts its last element alone in
 * the container. A single progress dialog covers network waits, and finishDialogOrActivity removes
 * it before closing.
 */
package cn.obvifen.sdk.login;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import cn.obvifen.sdk.QdSdkManager;
import cn.obvifen.sdk.baseview.IActivityManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The login SDK's full-screen window. It holds a stack of screens and shows the top one.
 */
public class LoginViewDialog extends Dialog implements IActivityManager {
	private final Activity activity;
	private final FrameLayout container;
	/**
	 * The last element is the screen on show; earlier ones are kept so that popping returns to
	 * them.
	 */
	private final List<View> stack = new ArrayList<View>();
	private ProgressDialog waiting;

	public LoginViewDialog(Activity activity) {
		super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		this.activity = activity;
		container = new FrameLayout(activity);
		setContentView(container);
		setCancelable(false);
	}

	/** Hands a login to the callback of the login that opened the window. */
	public static void staticnotifyLoginSuccess(QdLoginResult result, Context context) {
		QdSdkManager.getInstance().onLoginSuccess(result);
	}

	@Override
	public void pushViewToStack(View view) {
		stack.add(view);
		showTop();
	}

	@Override
	public void NewpopViewFromStack() {
		// Popping an empty stack is harmless and leaves the container empty.
		if (!stack.isEmpty()) {
			stack.remove(stack.size() - 1);
		}
		showTop();
	}

	private void showTop() {
		container.removeAllViews();
		if (!stack.isEmpty()) {
			container.addView(stack.get(stack.size() - 1));
		}
	}

	@Override
	public void showWaitingDialog() {
		// Any earlier progress dialog is dismissed first, so waiting holds at most one.
		cancelWaitingDialog();
		waiting = ProgressDialog.show(activity, null, "请稍候...");
	}

	@Override
	public void cancelWaitingDialog() {
		if (waiting != null) {
			waiting.dismiss();
			waiting = null;
		}
	}

	@Override
	public void finishDialogOrActivity() {
		cancelWaitingDialog();
		dismiss();
	}
}
