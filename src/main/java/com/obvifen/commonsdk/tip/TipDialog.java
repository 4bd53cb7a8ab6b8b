/*
 * Shows a translucent tip dialog whose layout, style and view ids are looked up by name in the
 * caller's package, then closes it 5000 ms later through a one-shot Timer. Each static show method
 * creates the dialog, fills it through initView or initNoTitleView, calls show() and stores the
 * Timer in the timer field. onClick reads and clears that same field: revealing the detail cancels
 * the Timer, so a dialog whose detail was opened stays up until dismissed some other way.
 * isVisible is reset by initView and flipped by onClick.
 */
package com.obvifen.commonsdk.tip;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 提示对话框，显示5秒后自动关闭
 */
public class TipDialog extends Dialog implements View.OnClickListener {
	private Context mContext;
	private TextView mContentTv;
	private TextView mDetailShowTv;
	private TextView mDetailTv;

	/**
	 * Whether onClick last showed the detail view; starts false because CLIENT dialogs open with
	 * the detail hidden.
	 */
	private boolean isVisible;
	/**
	 * Auto-dismiss Timer, set after show(); onClick cancels it and sets it to null the first time
	 * the detail is revealed.
	 */
	private Timer timer;

	/**
	 * getIdentifier returns 0 when the package has no resource of that name and type.
	 */
	private static int getLayoutId(Context context, String str) {
		return context.getResources().getIdentifier(str, "layout", context.getPackageName());
	}

	private static int getStyleId(Context context, String str) {
		return context.getResources().getIdentifier(str, "style", context.getPackageName());
	}

	public TipDialog(Context context) {
		super(context, getStyleId(context, "obvifen_common_tip_dialog"));
		mContext = context;
	}

	public static int getId(Context context, String name) {
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}

	enum Type {
		SERVER, CLIENT;
	}

	/**
	 * SERVER shows a non-empty detail at once with no toggle; CLIENT hides it until the toggle or
	 * error area is tapped. A null or empty detail is never set, hides the toggle, leaves the error
	 * area untappable and leaves the detail view as the layout defines it.
	 */
	private void initView(Type type, String content, String detail) {
		int tipDialogLayoutId = getLayoutId(mContext, "obvifen_common_tip_dialog");
		setContentView(tipDialogLayoutId);
		// The window's attributes are changed and set back, so the 0.8 alpha applies to the whole
		// dialog window.
		WindowManager.LayoutParams lParams = getWindow().getAttributes();
		lParams.alpha = 0.8f;// 设置Dialog的透明度
		getWindow().setAttributes(lParams);
		String tmpContent = content != null ? content : "";
		String tmpDetail = detail != null ? detail : "";
		int errorLayoutId = getId(mContext, "obvifen_error_layout");
		LinearLayout errorLayout = findViewById(errorLayoutId);
		// The error area becomes a tap target for the detail only in CLIENT mode, and only when
		// there is a detail to show.
		if (type == Type.CLIENT && !tmpDetail.equals("")) {
			errorLayout.setOnClickListener(this);
		}
		int contentTvId = getId(mContext, "obvifen_content_tv");
		mContentTv = findViewById(contentTvId);
		mContentTv.setText(tmpContent);
		int detailShowTvId = getId(mContext, "obvifen_detail_show_tv");
		mDetailShowTv = findViewById(detailShowTvId);
		if (type == Type.CLIENT) {
			// The listener is attached even with no detail, but the toggle is then GONE and cannot
			// be tapped.
			mDetailShowTv.setOnClickListener(this);
			// 设置显示detail的按钮是否可见
			if (detail == null || detail.equals("")) {
				mDetailShowTv.setVisibility(View.GONE);
			} else {
				mDetailShowTv.setVisibility(View.VISIBLE);
			}

		} else {
			mDetailShowTv.setVisibility(View.GONE);
		}
		int detailTvId = getId(mContext, "obvifen_detail_tv");
		mDetailTv = findViewById(detailTvId);
		if (detail != null && !detail.equals("")) {
			mDetailTv.setText(tmpDetail);
			if (type == Type.CLIENT) {
				mDetailTv.setVisibility(View.GONE);
			} else if (type == Type.SERVER) {
				mDetailTv.setVisibility(View.VISIBLE);
			}
		}
		// Matches the hidden detail of CLIENT mode; in SERVER mode no listener is set, so the flag
		// is never read.
		isVisible = false;
	}

	/**
	 * Uses the untitled layout and fills only the detail text; no click listener is attached here,
	 * so no tap cancels the 5000 ms Timer.
	 */
	private void initNoTitleView(String detail) {
		int tipDialogLayoutId = getLayoutId(mContext, "obvifen_common_tip_notitle_dialog");
		setContentView(tipDialogLayoutId);
		WindowManager.LayoutParams lParams = getWindow().getAttributes();
		lParams.alpha = 0.8f;// 设置Dialog的透明度
		getWindow().setAttributes(lParams);
		String tmpDetail = detail != null ? detail : "";
		int detailTvId = getId(mContext, "obvifen_detail_tv");
		mDetailTv = findViewById(detailTvId);
		mDetailTv.setText(tmpDetail);
	}

	/**
	 * @param context
	 *            上下文环境
	 * @param content
	 *            提示主内容
	 */
	public static void showMsgWithTitle(Context context, String content, String detail) {
		final TipDialog tipDialog = new TipDialog(context);
		tipDialog.initView(Type.SERVER, content, detail);
		tipDialog.show();
		tipDialog.timer = new Timer();
		tipDialog.timer.schedule(new TimerTask() {
			@Override
			public void run() {
				tipDialog.dismiss();
				// Cancelling ends the Timer's background thread once its single task has run;
				// without it that non-daemon thread would keep running.
				tipDialog.timer.cancel();
			}
		}, 5000);
	}

	/**
	 * 消息提示框
	 * 
	 * @param context
	 *            上下文环境
	 * @param content
	 *            提示主内容
	 */
	public static void showMsg(Context context, String content, String detail) {
		final TipDialog tipDialog = new TipDialog(context);
		tipDialog.initView(Type.CLIENT, content, detail);
		tipDialog.show();
		// A tap on the detail nulls the field, so the task cancels its own timer.
		final Timer timer = new Timer();
		tipDialog.timer = timer;
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				tipDialog.dismiss();
				timer.cancel();
			}
		}, 5000);
	}

	/**
	 * 消息提示框
	 * 
	 * @param context
	 *            上下文环境
	 * @param detail
	 *            消息详情
	 */
	public static void showNoTitleMsg(Context context, String detail) {
		final TipDialog tipDialog = new TipDialog(context);
		tipDialog.initNoTitleView(detail);
		tipDialog.show();
		tipDialog.timer = new Timer();
		tipDialog.timer.schedule(new TimerTask() {
			@Override
			public void run() {
				tipDialog.dismiss();
				tipDialog.timer.cancel();
			}
		}, 5000);
	}

	@Override
	public void onClick(View v) {
		int detailShowTvId = getId(mContext, "obvifen_detail_show_tv");
		int errorLayoutId = getId(mContext, "obvifen_error_layout");
		// Both branches toggle the same way: a first tap shows the detail and stops the Timer, a
		// second hides it. Tap, tap leaves isVisible false and timer null, so hiding the detail
		// does not restart the countdown.
		if (v.getId() == detailShowTvId) {
			if (isVisible) {
				mDetailTv.setVisibility(View.GONE);
			} else {
				mDetailTv.setVisibility(View.VISIBLE);
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
			}
			isVisible = !isVisible;
		} else if (v.getId() == errorLayoutId) {
			if (isVisible) {
				mDetailTv.setVisibility(View.GONE);
			} else {
				mDetailTv.setVisibility(View.VISIBLE);
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
			}
			isVisible = !isVisible;
		}
	}
}
