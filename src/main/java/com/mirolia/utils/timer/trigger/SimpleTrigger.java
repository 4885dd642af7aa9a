/*
 * Concrete Trigger that only passes its name, fire time and job to the base class;
 * ScheduledManager runs it once at that time.
 */
package com.mirolia.utils.timer.trigger;

import com.mirolia.utils.timer.schedule.Job;

import java.util.Date;

/** 在 time 时刻触发一次 */
public class SimpleTrigger extends Trigger {
	public SimpleTrigger(String name, Date time, Job job) {
		super(name, time, job);
	}
}
