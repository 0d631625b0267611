package com.fentanex.android.api;

import android.os.Handler;

/**
 * A tab content that reloads its data from the start; it sends message 1001 to the handler when
 * the reload is done, so the host unlocks its refresh button.
 */
public interface RefreshListener {
	/**
	 * Must send message 1001 to handler when done, or refresh stays locked.
	 */
	void handlerMessage(Handler handler);
}
