package com.quavalio.powerapp.pencafe;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's job scheduler (a Robolectric shadow; not a test): Robolectric's own keeps the JobInfo of
 * JobIntentService.enqueueWork but drops its work. This one keeps the work too, and runAll() runs it as the system
 * does: it starts the job's service and hands each work intent to its onHandleWork, then stops the service.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class JobWork extends ShadowJobScheduler.ShadowJobSchedulerImpl {

    private static final List<Object[]> queue = new ArrayList<>();

    @Override
    @Implementation
    public int enqueue(JobInfo job, JobWorkItem work) {
        synchronized (queue) {
            queue.add(new Object[]{job, work.getIntent()});
        }
        return super.enqueue(job, work);
    }

    /** The services whose work was run, in order. */
    static List<String> runAll() throws Exception {
        List<Object[]> work;
        synchronized (queue) {
            work = new ArrayList<>(queue);
            queue.clear();
        }
        List<String> ran = new ArrayList<>();
        for (Object[] item : work) {
            JobInfo job = (JobInfo) item[0];
            Class<? extends JobIntentService> cls =
                    Class.forName(job.getService().getClassName()).asSubclass(JobIntentService.class);
            ServiceController<? extends JobIntentService> controller = Robolectric.buildService(cls).create();
            Method onHandleWork = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
            onHandleWork.setAccessible(true);
            onHandleWork.invoke(controller.get(), (Intent) item[1]);
            controller.destroy();
            ran.add(job.getService().getShortClassName());
        }
        return ran;
    }
}
