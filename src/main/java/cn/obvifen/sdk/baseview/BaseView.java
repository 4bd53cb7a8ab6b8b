package cn.obvifen.sdk.baseview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A screen of the login SDK. The layout given by id is inflated into the view itself; each
 * screen handles its own clicks.
 */
public abstract class BaseView extends FrameLayout implements View.OnClickListener {

	public BaseView(Context context, int layoutId) {
		super(context);
		LayoutInflater.from(context).inflate(layoutId, this, true);
	}

	public BaseView(Context context) {
		super(context);
	}
}
