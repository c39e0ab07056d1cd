/*
 * Shows a swipeable pager of games, opened on one game passed as JSON in the intent extras. If the
 * full game list is also passed, the games pager adapter is loaded with it, positioned by the
 * game's ID. Otherwise a one-item list holding just that game is used. The action bar is then set
 * up.
 */
package com.branevel.holzman;

import android.os.Bundle;

import com.branevel.holzman.adapters.PagerSetAdapter;
import com.branevel.holzman.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScoreboardViewActivity extends PagerSetViewerActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.pager_set_view);

    JSONObject game = null;
    try {
      game = new JSONObject(getIntent().getExtras().getString(PagerSetAdapter.BUNDLE_PAGER_SET_ITEM));
    } catch (JSONException jsone){
      Utils.printStackTrace(jsone);
    }
    // optInt yields 0 when "gameID" is absent.
    Integer gameID = game.optInt("gameID");
    initializePagerSet(PagerSetAdapter.SetType.GAMES);
    if(getIntent().getExtras().containsKey(PagerSetAdapter.BUNDLE_PAGER_SET_DATA)) {
      try {
        // Any failure here is swallowed and leaves the adapter unset, so the fallback below takes
        // over.
        JSONArray gameSet = new JSONArray(getIntent().getExtras().getString(PagerSetAdapter.BUNDLE_PAGER_SET_DATA));
        getPagerSetAdapter().setData(gameSet, gameID);
      } catch (Exception e){
        // Nothing to do
      }
    }
    if(!getPagerSetAdapter().isDataSet()) {
      JSONArray games = new JSONArray();
      games.put(game);
      getPagerSetAdapter().setData(games, gameID);
    }

    if(MainActivity.isHoneycomb() && getActionBar() != null) {
      // Hide the action bar on Google TV
      if (MainActivity.isGoogleTV(this)) {
        getActionBar().hide();
      } else {
        // Set up the ActionBar for icons and navigation
        getActionBar().setTitle("");
        getActionBar().setDisplayHomeAsUpEnabled(true);
      }
    }
  }

}
