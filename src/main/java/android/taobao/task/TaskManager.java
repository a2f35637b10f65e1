/*
 * Keeps keyed tasks whose weight is a due time in epoch milliseconds and drives them with a single
 * AlarmManager alarm. When its broadcast arrives, onReceive starts each task due within 30 seconds
 * on a new thread. It then drops one-shot tasks (sortKey 0) or moves a repeating task's weight
 * sortKey ms past now, and calls reschedule. Removing the last task cancels the shared pending
 * intent.
 */
package android.taobao.task;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import unnamed.KeyedTask;
import unnamed.Logger4;

public class TaskManager extends BroadcastReceiver implements Comparator {
	private static String taskAction;

	private AlarmManager alarmManager;
	private PendingIntent pendingIntent;

	private Vector<KeyedTask> tasks;

	@Override
	public int compare(Object o1, Object o2) {
		return compareByTime((KeyedTask)o1, (KeyedTask)o2);
	}

	public void removeTask(KeyedTask task) {
		tasks.remove(task);
		if (tasks.size() == 0) {
			alarmManager.cancel(pendingIntent);
		}
	}

	/**
	 * Sorts by weight and takes the earliest future weight as first and the latest weight under
	 * first plus one minute as second, then aims the alarm at their midpoint. For example, first
	 * 10000 and second 40000 give 25000; at that time 10000 is past and 40000 is 15000 ahead, so
	 * both fall inside onReceive's 30-second window.
	 */
	private void reschedule() {
		Collections.sort(tasks, this);
		boolean timeGap = false;
		long first = 0, second = 0;
		long now = System.currentTimeMillis();
		for (KeyedTask task : tasks) {
			if (task == null) {
				continue;
			}
			if (task.weight <= now) {
				timeGap = true;
				continue;
			}
			if (first == 0) {
				first = task.weight;
				continue;
			}
			if (task.weight >= first + 60 * 1000) {
				break;
			}
			second = task.weight;
		}
		if (first != 0) {
			if (second == 0) {
				alarmManager.set(AlarmManager.RTC, first, pendingIntent);
			} else {
				alarmManager.set(AlarmManager.RTC, (first + second)/2, pendingIntent);
			}
		} else if (timeGap) {
			// a time in the past makes the alarm fire right away
			alarmManager.set(AlarmManager.RTC, 100, pendingIntent);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (taskAction.equals(action)) {
			Logger4.debug("TaskManager", "onReceive " + taskAction);
			// Copies into an array first because removeTask changes tasks during the loop.
			KeyedTask[] keyedTasks = new KeyedTask[tasks.size()];
			tasks.toArray(keyedTasks);
			for (KeyedTask task : keyedTasks) {
				if (task == null) {
					continue;
				}
				long now = System.currentTimeMillis();
				boolean canRun = task.weight - now > 30 * 1000 ? false : true;
				if (canRun) {
					new Thread (new Runnable() {

						@Override
						public void run() {
							try {
								task.execute();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
					if (task.sortKey == 0) {
						removeTask(task);
					} else {
						task.weight = System.currentTimeMillis() + task.sortKey;
					}
				}
			}
			reschedule();
		}
	}


	public int compareByTime(KeyedTask t1, KeyedTask t2) {
		return t1.weight < t2.weight ? -1 : (t1.weight == t2.weight ? 0 : 1);
	}
}
