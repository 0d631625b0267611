/*
 * Base for network tasks that return a string-keyed map: subclasses supply doInBackground and
 * onPostExecute. onPreExecute runs on the main thread and shows a short toast when no connection
 * is available. onStart and onFinish log the time around a request for a URL. onFinish must follow
 * onStart on the same task, because it reads the watch that onStart creates.
 */
package com.fentanex.android.api;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.fentanex.android.FentanexApplication;
import com.fentanex.android.R;
import com.fentanex.android.util.NetUtil;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * @desc Basic Asynctask
 */
public abstract class BaseAsyncTask extends
                        AsyncTask<Object, Void, HashMap<String, Object>> {
        private TimeWatch watch;
        private final static String TAG = BaseAsyncTask.class
                                                .getSimpleName();
        private long mStart;
        private long mStop;

        public BaseAsyncTask() {

        }

        @Override
        protected abstract HashMap<String, Object> doInBackground(
                                                        Object... params);

        public void onStart(String url) {
                watch = TimeWatch.start();
                mStart = watch.time(TimeUnit.MILLISECONDS);
                Log.d(TAG, "calc time of url:" + url);
                Log.d(TAG, "start time:" + mStart);
        }

        /**
         * Logs mStop minus mStart, e.g. 1500 - 1200 = 300 ms.
         */
        public void onFinish(String url) {
                mStop = watch.time(TimeUnit.MILLISECONDS);
                Log.d(TAG, "calc time of url:" + url);
                Log.d(TAG, "over time:" + mStop);
                Log.d(TAG, "spend time of url:" + (mStop - mStart));
        }

        @Override
        protected abstract void onPostExecute(
                        HashMap<String, Object> result);

        @Override
        protected void onPreExecute() {
                super.onPreExecute();
                Context mContext = FentanexApplication.getInstance()
                                                .getApplicationContext();
                // The check only warns; doInBackground still runs either way.
                if (!NetUtil.isInternetAvailable(mContext)) {
                        Toast.makeText(mContext,
                                                mContext.getString(R.string.errornetwork),
                                                Toast.LENGTH_SHORT).show();
                }

        }
}
