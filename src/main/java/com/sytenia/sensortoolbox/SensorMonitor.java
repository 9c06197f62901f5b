/*
 * Keeps one sampling window in static state shared by the whole process. initialize posts an open
 * task and a close task on a main-thread Handler, and each task notifies every registered callback
 * in the order they were added. active marks a window that is armed and not yet closed; start
 * cancels such a window and sends onWindowReset, so start followed by initialize restarts the
 * cycle. setSamplingWindow must be called before initialize, or initialize does nothing.
 */
package com.sytenia.sensortoolbox;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the sampling window: once armed, the window opens after its first number of seconds and
 * closes after its second, and every callback is told of each step.
 */
public class SensorMonitor
{
	/**
	 * Seconds from arming to opening, and from arming to closing.
	 */
	public static class SamplingWindow
	{
		private final int openAfterSeconds;
		private final int closeAfterSeconds;

		public SamplingWindow(int openAfterSeconds, int closeAfterSeconds)
		{
			this.openAfterSeconds = openAfterSeconds;
			this.closeAfterSeconds = closeAfterSeconds;
		}
	}

	public interface SensorCallback
	{
		void onWindowOpen();

		void onWindowClose();

		void onWindowReset();
	}

	private static final List<SensorCallback> callbacks = new ArrayList<>();
	private static SamplingWindow samplingWindow;
	/**
	 * initialize sets this before it sets active, so the handler is non-null whenever start uses
	 * it.
	 */
	private static Handler handler;
	/**
	 * True from arming until the window closes.
	 */
	private static boolean active;

	private static final Runnable openTask = new Runnable()
	{
		@Override
		public void run()
		{
			for (SensorCallback callback : callbacks)
			{
				callback.onWindowOpen();
			}
		}
	};

	private static final Runnable closeTask = new Runnable()
	{
		@Override
		public void run()
		{
			// Cleared before the callbacks run, so a callback can call initialize to arm the next
			// window.
			active = false;
			for (SensorCallback callback : callbacks)
			{
				callback.onWindowClose();
			}
		}
	};

	public static void setSamplingWindow(SamplingWindow window)
	{
		samplingWindow = window;
	}

	public static void addCallback(SensorCallback callback)
	{
		callbacks.add(callback);
	}

	public static void removeCallback(SensorCallback callback)
	{
		callbacks.remove(callback);
	}

	/**
	 * Begins a new cycle: a window that is still pending or open is dropped, and every callback
	 * gets onWindowReset.
	 */
	public static void start(Context context)
	{
		// When nothing is pending there is nothing to cancel and no reset is sent.
		if (active)
		{
			handler.removeCallbacks(openTask);
			handler.removeCallbacks(closeTask);
			active = false;
			for (SensorCallback callback : callbacks)
			{
				callback.onWindowReset();
			}
		}
	}

	/**
	 * Arms the window set with setSamplingWindow on the context's main thread. Call start first, so
	 * a window already armed is reset rather than run twice.
	 */
	public static void initialize(Context context)
	{
		// Without a window nothing is armed and no callback runs.
		if (samplingWindow == null || active)
		{
			return;
		}
		handler = new Handler(context.getMainLooper());
		active = true;
		// The delays are in ms, and multiplying by 1000L does the sum in long. A window of (5, 15)
		// opens 5 s and closes 15 s after arming.
		handler.postDelayed(openTask, samplingWindow.openAfterSeconds * 1000L);
		handler.postDelayed(closeTask, samplingWindow.closeAfterSeconds * 1000L);
	}
}
