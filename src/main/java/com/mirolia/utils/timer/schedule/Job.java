/*
 * Task contract for the timer package: ScheduledManager calls execute with the trigger that fired
 * it.
 */
package com.mirolia.utils.timer.schedule;

import com.mirolia.utils.timer.trigger.Trigger;

/** 定时任务 */
public interface Job {
	void execute(Trigger trigger);
}
