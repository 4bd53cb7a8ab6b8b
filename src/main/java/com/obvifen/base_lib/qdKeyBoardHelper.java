/*
 * Runs a text-entry bar as a frameless dialog pinned to the bottom of the screen; the game can
 * drive it from any thread and polls its text, open state and covered height. Public calls update
 * the volatile fields at once and hand view work to the main thread through onUiThread, so a poll
 * sees the change before the dialog does. show rebuilds the bar on each open, close and dismiss
 * tear it down, and a layout listener measures the covered height. init must run with an Activity
 * before the first open.
 */
package com.obvifen.base_lib;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The game's text input: a bar at the bottom of the screen, above the soft keyboard, with a text
 * field and an action button that closes it. The game polls GetText / IsActive / GetHeight.
 */
public class qdKeyBoardHelper {
    private static qdKeyBoardHelper sInstance;

    /**
     * Posts view work to the main thread when a call comes from another thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Context mContext;
    private Dialog mDialog;
    private EditText mEdit;
    /**
     * The text watcher writes this on the main thread, and SetText and qdKeyBoardOpen write it on
     * the caller's thread; volatile lets a poll from another thread see the latest value.
     */
    private volatile String mText = "";
    private volatile boolean mActive;
    /**
     * Only the layout listener sets this, and dismiss resets it to 0.
     */
    private volatile int mHeight;

    public static synchronized qdKeyBoardHelper getInstance() {
        if (sInstance == null) {
            sInstance = new qdKeyBoardHelper();
        }
        return sInstance;
    }

    /** context: the game activity, which the input bar is shown over. */
    public void init(Context context) {
        // show uses it for every view and for the dialog, and casts it to Activity, so it must be
        // an Activity.
        mContext = context;
    }

    public void qdKeyBoardOpen(final String text, final int keyboardType, final boolean multiLine,
                               final boolean autocorrection, final boolean immediately,
                               final boolean autoCapitalization, final String actionTitle, final int maxLength) {
        // State changes before the dialog exists, so a GetText or IsActive poll right after this
        // call already sees the new text and true.
        mText = text == null ? "" : text;
        mActive = true;
        onUiThread(new Runnable() {
            @Override
            public void run() {
                show(inputType(keyboardType, multiLine, autocorrection, autoCapitalization),
                        multiLine, immediately, actionTitle, maxLength);
            }
        });
    }

    public String GetText() {
        return mText;
    }

    public void SetText(final String text) {
        // mText changes at once, but the field update waits for the main thread, and setting the
        // field fires the watcher, which writes the same text back.
        mText = text == null ? "" : text;
        onUiThread(new Runnable() {
            @Override
            public void run() {
                if (mEdit != null) {
                    mEdit.setText(mText);
                    mEdit.setSelection(mEdit.length());
                }
            }
        });
    }

    public boolean IsActive() {
        return mActive;
    }

    /** false closes the input; true has no effect (qdKeyBoardOpen opens it). */
    public void SetActive(boolean active) {
        if (!active) {
            close();
        }
    }

    /** The height in pixels the keyboard and its input bar cover at the bottom of the screen; 0 when closed. */
    public int GetHeight() {
        // Gating on mActive makes a stale height read as 0 between close and the main-thread
        // dismiss that clears it.
        return mActive ? mHeight : 0;
    }

    private void show(int inputType, boolean multiLine, boolean immediately, String actionTitle, int maxLength) {
        // Drops any bar still showing, so a second open replaces the first rather than stacking
        // two dialogs.
        dismiss();
        final LinearLayout panel = new LinearLayout(mContext);
        panel.setOrientation(LinearLayout.HORIZONTAL);
        panel.setGravity(Gravity.CENTER_VERTICAL);
        panel.setBackgroundColor(Color.WHITE);

        mEdit = new EditText(mContext);
        mEdit.setInputType(inputType);
        // A maxLength of 0 or less means no limit. The filter is set before setText, so a longer
        // starting text is cut: maxLength 5 with "abcdefg" shows "abcde", and the watcher stores
        // that in mText.
        if (maxLength > 0) {
            mEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        mEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mText = s.toString();
            }
        });
        mEdit.setText(mText);
        mEdit.setSelection(mEdit.length());
        // Single-line fields get a Done key that closes the bar. A multi-line field keeps Enter
        // for new lines, so only the button or the back key closes it.
        if (!multiLine) {
            mEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
            mEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    close();
                    return true;
                }
            });
        }
        panel.addView(mEdit, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        Button action = new Button(mContext);
        // An empty or null title falls back to a string resource found by name through ResUtil.
        action.setText(actionTitle == null || actionTitle.isEmpty()
                ? mContext.getString(ResUtil.getString(mContext, "base_lib_keyboard_done")) : actionTitle);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        panel.addView(action, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // Keeps the covered height current as the keyboard opens, resizes and closes.
        panel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                View game = ((Activity) mContext).getWindow().getDecorView();
                int[] gameLoc = new int[2];
                int[] panelLoc = new int[2];
                game.getLocationOnScreen(gameLoc);
                panel.getLocationOnScreen(panelLoc);
                // The covered height is the game window's bottom minus the bar's top: a decor at y
                // 0 that is 2400 high, with the bar's top at 1500, gives 900. Before layout
                // settles the difference can be negative, which clamps to 0.
                mHeight = Math.max(0, gameLoc[1] + game.getHeight() - panelLoc[1]);
            }
        });

        mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(panel);
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                close(); // back key
            }
        });
        Window window = mDialog.getWindow();
        // A transparent background and a full-width layout remove the dialog's default frame, so
        // only the bar shows.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // ADJUST_RESIZE shrinks the dialog window above the keyboard and carries the bar up with
        // it. The immediately flag asks for the keyboard at once; otherwise the system decides.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | (immediately ? WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                : WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED));
        mDialog.show();
        mEdit.requestFocus();
    }

    private void close() {
        // This is cleared on the calling thread, so IsActive turns false before the dialog is
        // gone.
        mActive = false;
        onUiThread(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }

    private void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
            mEdit = null;
        }
        mHeight = 0;
    }

    private void onUiThread(Runnable r) {
        // On the main thread the work runs inline, so a close from a button or editor callback
        // dismisses before it returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mHandler.post(r);
        }
    }

    /** keyboardType follows the engine's keyboard types (0 default ... 11 decimal pad). */
    private static int inputType(int keyboardType, boolean multiLine, boolean autocorrection, boolean autoCapitalization) {
        int type;
        // Unlisted types, such as 0, fall through to plain text.
        switch (keyboardType) {
            case 2: // numbers and punctuation
                type = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL;
                break;
            case 3: // URL
                type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
                break;
            case 4: // number pad
                type = InputType.TYPE_CLASS_NUMBER;
                break;
            case 5: // phone pad
                type = InputType.TYPE_CLASS_PHONE;
                break;
            case 7: // e-mail address
                type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                break;
            case 11: // decimal pad
                type = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
                break;
            default:
                type = InputType.TYPE_CLASS_TEXT;
        }
        // Text flags apply only to the text class, so number and phone pads ignore multiLine,
        // autocorrection and autoCapitalization. For example, type 3 on a single line with no
        // autocorrection gives TEXT | URI | NO_SUGGESTIONS.
        if ((type & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT) {
            if (multiLine) {
                type |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
            }
            // Turning autocorrection off also turns off suggestions, rather than just leaving the
            // flag unset.
            type |= autocorrection ? InputType.TYPE_TEXT_FLAG_AUTO_CORRECT : InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
            if (autoCapitalization) {
                type |= InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
            }
        }
        return type;
    }
}
