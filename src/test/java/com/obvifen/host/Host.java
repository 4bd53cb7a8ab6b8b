/*
 * Runs an interactive session against the live activity, with standard input as the game's side.
 * main runs Host through JUnit, so RobolectricTestRunner builds the Android environment before
 * session starts. Each input line is resolved to a public method of X3DGameActivity by name and
 * word count, its words are converted to the parameter types, and the call is made. settle then
 * drains the main looper and prints only what appeared since the previous line, using the three
 * counters as read positions.
 */
package com.obvifen.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.obvifen.TestEnv;
import com.obvifen.x3dgame.X3DGameActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/**
 * The start: plays the Unity game's part. Launches X3DGameActivity under Robolectric, then reads
 * lines "method arg1 arg2 ..." from standard input, calls each on the live activity and prints the
 * return value, the messages sent to the game, and the toasts and dialogs shown since the last line.
 */
@RunWith(RobolectricTestRunner.class)
public class Host {
    /**
     * Read positions into UnityPlayer.messages, the shown toasts and the shown dialogs; these
     * lists only grow, so each settle prints from the position onward and advances it.
     */
    private int messages, toasts, dialogs;

    public static void main(String[] args) {
        // Stack traces of failures are printed, and the exit status is 1 if the session fails, so
        // a session that throws outside the per-line catch ends the run.
        Result result = JUnitCore.runClasses(Host.class);
        for (Failure f : result.getFailures()) {
            System.out.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void session() throws Exception {
        X3DGameActivity activity = TestEnv.launch();
        settle();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.trim().isEmpty()) {
                continue;
            }
            // The last argument takes the rest of the line; missing trailing arguments are "".
            String[] words = line.split(" ", 2);
            String rest = words.length > 1 ? words[1] : "";
            Method method = null;
            String[] args = null;
            // Every overload with the name is tried; one is taken if its parameters can hold the
            // words, and a later overload replaces an earlier pick only if the words fill all its
            // parameters exactly.
            for (Method m : X3DGameActivity.class.getMethods()) {
                int n = m.getParameterCount();
                // The split limit n keeps spaces inside the last argument; with no parameters or
                // an empty rest, no words are passed.
                String[] a = n == 0 || rest.isEmpty() ? new String[0] : rest.split(" ", n);
                if (m.getName().equals(words[0]) && a.length <= n && (args == null || a.length == n)) {
                    method = m;
                    // Padding with null to n lets short lines work: "Logout" alone gives args
                    // [null], which convert turns into Logout("").
                    args = Arrays.copyOf(a, n);
                }
            }
            if (method == null) {
                System.out.println("no public method " + words[0]);
                continue;
            }
            try {
                Object value = method.invoke(activity, convert(method.getParameterTypes(), args));
                if (method.getReturnType() != void.class) {
                    // Arrays print element by element; a null return prints "null".
                    System.out.println(value instanceof Object[] ? Arrays.toString((Object[]) value) : value);
                }
            } catch (Exception e) {
                // InvocationTargetException is unwrapped to show what the activity method itself
                // threw; conversion errors, such as "" for an int parameter, land here too, and
                // the loop goes on to the next line.
                System.out.println("exception: " + (e instanceof InvocationTargetException ? e.getCause() : e));
            }
            // Settling after each call keeps that call's messages, toasts and dialogs printed
            // right under its return value.
            settle();
        }
    }

    private static Object[] convert(Class<?>[] types, String[] args) {
        Object[] out = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            Class<?> t = types[i];
            String s = args[i] == null ? "" : args[i];
            // Only int, long, float, double and boolean are parsed; every other parameter type
            // gets the raw string.
            out[i] = t == int.class ? Integer.valueOf(s) : t == long.class ? Long.valueOf(s)
                    : t == float.class ? Float.valueOf(s) : t == double.class ? Double.valueOf(s)
                    : t == boolean.class ? Boolean.valueOf(s) : s;
        }
        return out;
    }

    /** Runs the main looper until idle, gives background work a moment, then prints what the game saw. */
    private void settle() throws InterruptedException {
        try {
            shadowOf(Looper.getMainLooper()).idle();
            // The first idle runs posted work, the 300 ms sleep lets background threads post their
            // results, and the second idle runs those; anything slower appears after a later line.
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
        } catch (RuntimeException e) {
            // A failure while running the looper is printed instead of ending the session.
            System.out.println("exception: " + e);
        }
        List<String[]> sent = UnityPlayer.messages;
        for (; messages < sent.size(); messages++) {
            String[] m = sent.get(messages);
            System.out.println("message " + m[0] + "." + m[1] + ": " + m[2]);
        }
        List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toasts < shown.size(); toasts++) {
            // The toast text is read from the shadow's private "text" field.
            System.out.println("toast: " + ReflectionHelpers.getField(shadowOf(shown.get(toasts)), "text"));
        }
        List<Dialog> opened = ShadowDialog.getShownDialogs();
        for (; dialogs < opened.size(); dialogs++) {
            Dialog d = opened.get(dialogs);
            if (d instanceof AlertDialog) {
                System.out.println("dialog: " + shadowOf((AlertDialog) d).getTitle() + " / " + shadowOf((AlertDialog) d).getMessage());
            } else {
                StringBuilder texts = new StringBuilder();
                // Non-alert dialogs have no title or message to read, so the visible text of their
                // whole view tree is printed instead.
                collect(d.getWindow().getDecorView(), texts);
                System.out.println("dialog:" + (texts.length() > 0 ? texts : " (no text)"));
            }
        }
    }

    /**
     * Depth-first in layout order, appending each visible, non-empty TextView as " [text]".
     */
    private static void collect(View v, StringBuilder texts) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().length() > 0) {
            texts.append(" [").append(((TextView) v).getText()).append(']');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), texts);
            }
        }
    }
}
