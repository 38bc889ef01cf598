/*
 * Stand-in for the Firebase JobDispatcher's JobParameters: the job the host hands to
 * JobService.onStartJob. MyJobService reads nothing from it.
 */
package com.firebase.jobdispatcher;

public interface JobParameters {
}
