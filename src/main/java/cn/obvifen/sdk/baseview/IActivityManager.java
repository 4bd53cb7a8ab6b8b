package cn.obvifen.sdk.baseview;

import android.view.View;

/**
 * What a screen of the login SDK may ask of the window that holds it.
 */
public interface IActivityManager {
	/** Removes the top screen and shows the one below it. */
	void NewpopViewFromStack();

	/** Puts a screen on top and shows it. */
	void pushViewToStack(View view);

	void showWaitingDialog();

	void cancelWaitingDialog();

	/** Closes the window with every screen in it. */
	void finishDialogOrActivity();
}
