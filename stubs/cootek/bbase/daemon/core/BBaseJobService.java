/*
 * Stand-in for the keep-alive daemon's job service (no served build here): it finishes each job
 * it is given.
 */
package cootek.bbase.daemon.core;

import android.app.job.JobParameters;
import android.app.job.JobService;

public class BBaseJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
