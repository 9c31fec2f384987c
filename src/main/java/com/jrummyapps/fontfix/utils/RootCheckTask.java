/*
 * Obtains the RootCheck instance on a background thread and posts it to the default EventBus from
 * the main thread, where onPostExecute runs.
 */
package com.jrummyapps.fontfix.utils;

import android.os.AsyncTask;

import com.jrummyapps.android.roottools.checks.RootCheck;

import org.greenrobot.eventbus.EventBus;

public class RootCheckTask extends AsyncTask<Void, Void, RootCheck> {
    public static void execute() {
        new RootCheckTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected RootCheck doInBackground(Void... params) {
        return RootCheck.getInstance();
    }

    @Override
    protected void onPostExecute(RootCheck rootCheck) {
        deliverResult(rootCheck);
    }

    /**
     * Subclasses can override this to deliver the result another way.
     */
    protected void deliverResult(RootCheck result) {
        EventBus.getDefault().post(result);
    }
}
