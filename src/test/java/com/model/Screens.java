/*
 * Gives the tests static helpers with no shared state. waitFor polls a condition while draining
 * main-looper work, and offline clears the shadowed active network. showsBitmap tells a real
 * bitmap from an empty drawable, and texts walks a view tree collecting the displayed text.
 */
package com.model;

import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Test helper: waits for the app's background work and reads what a screen shows. */
public class Screens {

	/** Runs the main looper until the condition holds (the app's threads post back to it). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline is fixed once; the condition is checked before any sleep, so one already
		// true returns at once.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// The sleep gives background threads time to post their results, and idling the main
			// looper then runs those posts so the condition can change.
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
	}

	/** Takes the device off the network. */
	public static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** Whether the ImageView shows a bitmap (setImageBitmap(null) still sets a drawable). */
	public static boolean showsBitmap(ImageView view) {
		return view.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) view.getDrawable()).getBitmap() != null;
	}

	/** The texts of the shown TextViews under the view, in layout order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		// A view that is invisible or gone hides its whole subtree, so nothing below it is
		// collected.
		if (view.getVisibility() != View.VISIBLE) {
			return out;
		}
		// Empty texts are skipped; a view's own text comes before its children's, giving
		// depth-first order.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				out.addAll(texts(group.getChildAt(i)));
			}
		}
		return out;
	}
}
