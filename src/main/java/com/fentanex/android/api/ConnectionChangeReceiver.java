/*
 * Reacts to broadcasts by starting or stopping the upload service. The plain stop action stops the
 * service, clears all notices and returns. The retry action restarts the service and then falls
 * through to the connectivity check. That check treats the network as usable when Wi-Fi or mobile
 * is connected. It starts the service only if an activity has registered and the user is logged
 * in. It records the result in a shared flag; with no connection it shows a toast and stops the
 * service.
 */
package com.fentanex.android.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.fentanex.android.FentanexApplication;
import com.fentanex.android.R;
import com.fentanex.android.constant.ComMsg;
import com.fentanex.android.widget.Notice;

public class ConnectionChangeReceiver extends BroadcastReceiver {
	private static final String TAG = ConnectionChangeReceiver.class
			.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "网络状态改变" + intent.getAction());

		// Intent is a clean--exit service
		if (intent.getAction().equalsIgnoreCase(
				"com.fentanex.android.api.ConnectionChangeReceiver")) {
			Log.d(TAG, "service stop");
			// Each service intent is given this app's package, so it resolves only to this app's
			// service.
			context.stopService(new Intent(
					"com.fentanex.android.service.UploadService").setPackage(context.getPackageName()));
			Notice mNotice = new Notice(context);
			mNotice.cancelNoticeAll();
			return;
		}

		// No early return follows the retry action, so the network check below still runs
		// afterwards and may start or stop the service again.
		if (intent.getAction().equalsIgnoreCase(
				"com.fentanex.android.api.ConnectionChangeReceiver.retry")) {

			Log.d(TAG, "service stop");
			context.stopService(new Intent(
					"com.fentanex.android.service.UploadService").setPackage(context.getPackageName()));

			Notice mNotice = new Notice(context);
			mNotice.cancelNoticeAll();

			Log.d(TAG, "service restart");
			context.startService(new Intent(
					"com.fentanex.android.service.UploadService").setPackage(context.getPackageName()));
		}

		// otherwise begin service
		boolean success = false;
		// Wi-Fi and mobile are checked separately; either one being connected sets success.
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Check wiFi
		NetworkInfo wifiInfo = connManager.getNetworkInfo(
				ConnectivityManager.TYPE_WIFI);
		if (wifiInfo != null
				&& NetworkInfo.State.CONNECTED == wifiInfo.getState()) {
			success = true;
		}

		// Check mobile
		NetworkInfo mobileInfo = connManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mobileInfo != null
				&& NetworkInfo.State.CONNECTED == mobileInfo.getState()) {
			success = true;
		}

		// ListSize above 0 means some activity has registered. A network change with no registered
		// activity does not start the service.
		if (success && FentanexApplication.getInstance().ListSize() > 0
				&& HttpRequest.isLogin()) {
			context.startService(new Intent("com.fentanex.android.service.UploadService").setPackage(context.getPackageName()));

		}
		// Written on every broadcast except the plain stop action, so readers of this flag see the
		// latest connectivity result.
		ComMsg.isNetWorkEnable = success;

		// success is a local value and is not checked again, so the inner test is always true here.
		if (!success) {
			Log.d(TAG, "wu网络");
			if (!success) {
				Toast.makeText(context,
						context.getString(R.string.connection_error),
						Toast.LENGTH_LONG).show();
				context.stopService(new Intent(
						"com.fentanex.android.service.UploadService").setPackage(context.getPackageName()));
			}

		}

	}

}
