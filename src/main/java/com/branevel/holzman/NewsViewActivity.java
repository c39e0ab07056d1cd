/*
 * Shows a news story in a swipeable pager. It parses the story JSON from the intent extras and
 * loads the pager with the passed story set, passing the story's newsStoryID along. If no set was
 * passed or it failed to parse, it uses a one-story set instead.
 */
package com.branevel.holzman;

import android.os.Bundle;

import com.branevel.holzman.adapters.PagerSetAdapter;
import com.branevel.holzman.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsViewActivity extends PagerSetViewerActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The layout must be set before initializePagerSet, which looks up the pager_set view in it.
    setContentView(R.layout.pager_set_view);

    // Obtain the data for the activity
    JSONObject newsStory = null;
    try {
      newsStory = new JSONObject(getIntent().getExtras().getString(PagerSetAdapter.BUNDLE_PAGER_SET_ITEM));
    } catch(JSONException jsone) {
      Utils.printStackTrace(jsone);
    }
    Integer newsStoryID = newsStory.optInt("newsStoryID");
    initializePagerSet(PagerSetAdapter.SetType.NEWS);
    if (getIntent().getExtras().containsKey(PagerSetAdapter.BUNDLE_PAGER_SET_DATA))
      try {
        JSONArray storySet = new JSONArray(getIntent().getExtras().getString(PagerSetAdapter.BUNDLE_PAGER_SET_DATA));
        getPagerSetAdapter().setData(storySet, newsStoryID);
      } catch (Exception ignored) { }

    // If no set data has been loaded, make this a single viewer activity
    if (!getPagerSetAdapter().isDataSet()) {
      // This fallback runs when no set data was passed or parsing it failed.
      JSONArray newsSet = new JSONArray();
      newsSet.put(newsStory);
      getPagerSetAdapter().setData(newsSet, newsStoryID);
    }

    // Setup the action bar for navigation button and title
    if (MainActivity.isHoneycomb()) {
      if (getActionBar() != null) {
        // On TV the action bar is hidden; elsewhere it shows only an up button with an empty
        // title.
        if (MainActivity.isGoogleTV(this))
          getActionBar().hide();
        else {
          getActionBar().setTitle("");
          getActionBar().setDisplayHomeAsUpEnabled(true);
        }
      }
    }
  }
}
