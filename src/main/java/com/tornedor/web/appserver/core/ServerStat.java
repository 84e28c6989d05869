package com.tornedor.web.appserver.core;

import com.tornedor.web.appserver.util.Counter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * Counts the actions run since the server started, today and this month, and keeps each action's
 * count and duration by route.
 */
public class ServerStat {
	private final long ctime = System.currentTimeMillis();
	private final Counter total = new Counter();
	private Counter daily = new Counter();
	private Counter monthly = new Counter();
	private String day = today();
	/**
	 * Sorted by route, which gives getActionStatistics and the console tables their order.
	 */
	private final Map<String, ActionStatistics> actions = new ConcurrentSkipListMap<>();

	public void succ(String route, long millis) {
		add(route, millis);
	}

	/**
	 * A failure counts the same as a success. The exception is not kept.
	 */
	public void fail(String route, long millis, Exception e) {
		add(route, millis);
	}

	/**
	 * Synchronized so that roll's counter swaps cannot interleave with the increments.
	 */
	private synchronized void add(String route, long millis) {
		roll();
		daily.inc();
		monthly.inc();
		total.inc();
		actions.computeIfAbsent(route, ActionStatistics::new).add(millis);
	}

	/**
	 * Starts the daily count again at a new day, and the monthly one at a new month.
	 */
	private synchronized void roll() {
		String today = today();
		if (!today.equals(day)) {
			daily = new Counter();
			// The first six characters of yyyyMMdd are yyyyMM. A change of month resets monthly as
			// well, while a new day in the same month resets only daily.
			if (!today.startsWith(day.substring(0, 6))) {
				monthly = new Counter();
			}
			day = today;
		}
	}

	protected String today() {
		// The day ends by the JVM's default time zone. A new formatter is made on each call
		// because SimpleDateFormat is not thread safe.
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	public long getCtime() {
		return ctime;
	}

	public int getDaily() {
		// Rolls first, so the count reads 0 on a new day even before any action runs.
		roll();
		return daily.getNum();
	}

	public int getMonthly() {
		roll();
		return monthly.getNum();
	}

	/**
	 * Never reset while the server runs.
	 */
	public int getTotal() {
		return total.getNum();
	}

	/**
	 * The statistics of every action that has run, in the order of their routes.
	 */
	public List<ActionStatistics> getActionStatistics() {
		return new ArrayList<>(actions.values());
	}
}
