package com.fentanex.android.api;

/**
 * A tab content that starts a search for the typed keyword.
 */
public interface SearchListener {
	/**
	 * query is the typed keyword; each call starts a new search.
	 */
	void handlerMessage(String query);
}
