/*
 * Stores recent search queries as suggestions under AUTHORITY, in the platform's query-only
 * database mode, configured once in the constructor.
 */
package com.branevel.holzman.search;

import android.content.SearchRecentSuggestionsProvider;

public class SearchHistoryProvider extends SearchRecentSuggestionsProvider
{
	public final static String AUTHORITY = "com.branevel.holzman.search.SearchHistoryProvider";
	public final static int MODE = DATABASE_MODE_QUERIES;
	
	public SearchHistoryProvider()
	{
		setupSuggestions(AUTHORITY, MODE);
	}
}
