/*
 * Stand-in for the Firebase JobDispatcher's JobService (com.firebase:firebase-jobdispatcher is not
 * served here). Only what MyJobService uses: the host starts a job with onStartJob, whose false
 * means the work is finished, and may stop it with onStopJob.
 */
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
