/*
 * Immutable holder of a task's name, fire time and job. ScheduledManager keys tasks by the name,
 * schedules them at the time and runs the job, so a second trigger with the same name replaces the
 * first.
 */
package com.mirolia.utils.timer.trigger;

import com.mirolia.utils.timer.schedule.Job;

import java.util.Date;

/** 触发器：名字、触发时间和要执行的任务 */
public abstract class Trigger {
	private final String name;
	private final Date time;
	private final Job job;

	protected Trigger(String name, Date time, Job job) {
		this.name = name;
		this.time = time;
		this.job = job;
	}

	public String getName() {
		return name;
	}

	public Date getTime() {
		return time;
	}

	public Job getJob() {
		return job;
	}
}
