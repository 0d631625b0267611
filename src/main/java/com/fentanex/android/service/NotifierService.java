package com.fentanex.android.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

/**
 * `IntentService` is the easiest way to do lightweight work on a background
 * thread. Requests are handled one at a time and do not have a fixed timeout.
 */
public class NotifierService extends IntentService {
    public NotifierService() {
        super("NotifierService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Each request only logs the data URI of the intent; nothing is returned to the caller and
        // no state is kept between requests.
        Log.i("NotifierService",  "Contact opened: " + intent.getData());
    }
}
