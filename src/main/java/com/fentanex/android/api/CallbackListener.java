/*
 * Callback that receives one message string from a task.
 */
package com.fentanex.android.api;

public interface CallbackListener {
	void show(String msg);
}
