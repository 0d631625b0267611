package com.fentanex.android.api;

import java.util.concurrent.TimeUnit;

/**
 * @desc Measures the time spent since start(), for the timing logs of requests and playback.
 */
public class TimeWatch {
	public static final String TAG = TimeWatch.class.getSimpleName();

	/**
	 * nanoTime, so changes to the wall clock do not skew the measured time.
	 */
	private final long mStart = System.nanoTime();

	public static TimeWatch start() {
		return new TimeWatch();
	}

	/**
	 * Time elapsed since start(), in the given unit.
	 */
	public long time(TimeUnit unit) {
		return unit.convert(System.nanoTime() - mStart, TimeUnit.NANOSECONDS);
	}
}
