package com.ixneren.common;

import java.util.Locale;

/**
 * Measures how long an operation takes
 * 
 * start measuring with StopWatch.start()
 * stop measuring with  stopWatch.stop()
 * 
 *   Note this class is NOT thread safe!
 * 
 */
public class StopWatch {
	private long startTime;
	private long endTime;
	private String label;

	private StopWatch(String label) {
		this.label = label;
		// Timing starts at construction.
		this.startTime = System.currentTimeMillis();
	}
	
	public static StopWatch start(String label) {
		return new StopWatch(label);
	}
	
	/**
	 * May be called more than once. Each call moves the end time, while the start stays fixed.
	 */
	public StopWatch stop() {
		endTime = System.currentTimeMillis();
		return this;
	}
	
	public String toString() {
		return String.format(Locale.US, "Total %s {%s} ", label, TimeUtils.formatDuration(Locale.US, endTime-startTime));
	}
}
