package com.fast.pay;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The merchant's app as the tests and the example play it: an activity and the Handler it passes. */
final class Merchant {
	final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	final List<Message> messages = new ArrayList<>();
	final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			messages.add(Message.obtain(msg));
		}
	};

	/** The intent the merchant's activity started last, or null. */
	Intent opened() {
		return shadowOf(activity).peekNextStartedActivity();
	}

	/** Runs the main looper until done holds; fails after 10 s. */
	static void runUntil(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
	}

	/** Runs the main looper until the Handler has a message, and returns that message. */
	Message nextMessage() throws InterruptedException {
		int count = messages.size();
		runUntil(() -> messages.size() > count);
		return messages.get(count);
	}

	/** Every TextView (buttons too) under view, in layout order. */
	static List<TextView> textViews(View view) {
		List<TextView> found = new ArrayList<>();
		if (view instanceof TextView)
			found.add((TextView) view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			found.addAll(textViews(((ViewGroup) view).getChildAt(i)));
		return found;
	}
}
