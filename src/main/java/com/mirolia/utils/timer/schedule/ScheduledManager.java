/*
 * Runs named one-shot jobs on a single background timer thread, keeping at most one pending task
 * per name. schedule cancels any task with the same name, wraps the trigger's job so that a thrown
 * exception is only logged, and records the task in the map. cancel removes the task from the map
 * and stops it.
 */
package com.mirolia.utils.timer.schedule;

import android.util.Log;

import com.mirolia.utils.timer.trigger.Trigger;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/** 按名字管理的定时器，同名的任务只保留最后一个 */
public class ScheduledManager {
	private static ScheduledManager instance = null;
	/**
	 * A daemon thread, so pending tasks don't keep the process alive; all tasks run one after
	 * another on this one thread.
	 */
	private final Timer timer = new Timer("ScheduledManager", true);
	private final Map<String, TimerTask> tasks = new HashMap<String, TimerTask>();

	public static synchronized ScheduledManager getInstance() {
		if (instance == null) {
			instance = new ScheduledManager();
		}
		return instance;
	}

	public synchronized void schedule(final Trigger trigger) {
		cancel(trigger.getName());
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				try {
					// Catching here keeps one failing job from ending the Timer thread, which
					// would stop every later task.
					trigger.getJob().execute(trigger);
				} catch (Exception e) {
					Log.e("ScheduledManager", trigger.getName() + " " + e);
				}
			}
		};
		tasks.put(trigger.getName(), task);
		// A time already in the past makes the task run at once. The map entry stays after the
		// task fires until that name is cancelled or scheduled again.
		timer.schedule(task, trigger.getTime());
	}

	public synchronized void cancel(String name) {
		TimerTask task = tasks.remove(name);
		if (task != null) {
			task.cancel();
		}
	}
}
