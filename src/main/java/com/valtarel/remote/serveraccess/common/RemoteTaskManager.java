/*
 * Keeps a shared list of fetch tasks and answers whether a remote-service task is still pending or
 * running. All list access synchronizes on the list itself, so registration and queries from
 * different threads do not overlap. Only AbstractRemoteServiceTask and AbstractESOCServiceTask
 * entries are checked; other task types are ignored. Activity is judged by AsyncTask status, so
 * any state other than FINISHED, including PENDING, counts as active.
 */
package com.valtarel.remote.serveraccess.common;

import android.os.AsyncTask;

import com.valtarel.remote.application.Log;
import com.valtarel.remote.serveraccess.remoteservices.AbstractESOCServiceTask;
import com.valtarel.remote.serveraccess.remoteservices.AbstractRemoteServiceTask;
import com.valtarel.remote.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class RemoteTaskManager {

	// ~ Instance fields ==============================================================================================

	private final String logTag;

	private final List<AbstractFetchTask<?>> tasks;

	// ~ Constructors =================================================================================================

	public RemoteTaskManager() {

		this.logTag = Utils.getTag(this);

		this.tasks = new ArrayList<AbstractFetchTask<?>>();
	}

	// ~ Methods ======================================================================================================

	private String getTag() {
		return this.logTag;
	}

	/**
	 * Does NOT check for uniqueness! Use only if you know what you are doing!
	 * @param task
	 */
	public void registerTask(final AbstractFetchTask<?> task) {
		synchronized (tasks) {
			Log.d(getTag(), "Registering task " + task + " (unchecked)");
			// Adding the same task twice keeps two entries, and each one needs its own
			// unregisterTask call to be removed.
			this.tasks.add(task);
		}
	}

	/**
	 * Does NOT check for uniqueness! Use only if you know what you are doing!
	 * @param task
	 */
	public void unregisterTask(final AbstractFetchTask<?> task) {
		synchronized (tasks) {

			Log.d(getTag(), "Unregistering task " + task + " (unchecked)");
			// List.remove drops only the first matching entry and does nothing if the task is
			// absent.
			this.tasks.remove(task);
		}
	}

	public boolean isRemoteServiceActiveOrScheduled() {
		
		synchronized (tasks) {
			for (final AbstractFetchTask<?> task : tasks) {
				
				if(task instanceof AbstractRemoteServiceTask) {
					
					final AbstractRemoteServiceTask<?> rst = (AbstractRemoteServiceTask<?>)task;
					
					// A task that was run only through executeSync never leaves PENDING, so it
					// counts as active until it is unregistered.
					if(rst.getStatus() == AsyncTask.Status.FINISHED) {
						continue;
					}

					return true;
					
				} else if (task instanceof AbstractESOCServiceTask ) {
					final AbstractESOCServiceTask remoteTask = (AbstractESOCServiceTask) task;
					if (remoteTask.getStatus() == AsyncTask.Status.FINISHED) {
						continue;
					}
					return true;
				}
				
			}
		}


		return false;
	}

	public boolean isRemoteServiceActiveOrScheduled(final String serviceId) {
		synchronized (tasks) {
			for (final AbstractFetchTask<?> task : tasks) {

				if (task instanceof AbstractRemoteServiceTask) {
					
					final AbstractRemoteServiceTask<?> remoteTask = (AbstractRemoteServiceTask<?>) task;

					// Service ids are compared case-insensitively, so "DOOR" matches "door". A
					// null id from the task would throw here.
					if (remoteTask.getRemoteTaskId().getServiceId().equalsIgnoreCase(serviceId) == false) {
						continue;
					}

					if (remoteTask.getStatus() == AsyncTask.Status.FINISHED) {
						continue;
					}

					return true;
				} else if (task instanceof AbstractESOCServiceTask) {
					
					final AbstractESOCServiceTask remoteTask = (AbstractESOCServiceTask) task;

					if (remoteTask.getServiceId().equalsIgnoreCase(serviceId) == false) {
						continue;
					}

					if (remoteTask.getStatus() == AsyncTask.Status.FINISHED) {
						continue;
					}

					return true;
				}
			}
		}

		return false;
	}

}
