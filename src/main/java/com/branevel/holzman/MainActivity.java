package com.branevel.holzman;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.example.google.tv.leftnavbar.LeftNavBarService;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.branevel.holzman.adapters.OnePaneFragmentAdapter;
import com.branevel.holzman.adapters.PagerSetAdapter;
import com.branevel.holzman.fragments.GameGridView;
import com.branevel.holzman.fragments.NewsList;
import com.branevel.holzman.fragments.ScoreboardList;
import com.branevel.holzman.utils.ActivityHelper;
import com.branevel.holzman.utils.Utils;
import com.viewpagerindicator.TitlePageIndicator;

import edu.gvsu.masl.asynchttp.HttpConnection;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.EnumSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main screen: picks one- or two-pane layout, builds tab navigation (action bar, or left nav bar
 * on Google TV), then loads the game data.
 */
public class MainActivity extends FragmentActivity {

  /**
   * Each tab's fragment is created once with the enum, so every selection reuses that same
   * fragment object for the life of the process.
   */
  public enum Tabs {
    DASHBOARD("Dashboard",    R.drawable.logo_navbar, new ScoreboardList(ScoreboardList.Mode.DASHBOARD), false),
    SCOREBOARD("Scoreboard",  R.drawable.globe,       new ScoreboardList(),       false),
    NEWS("News",              R.drawable.doc,         new NewsList(),             false),
    AIRINGS("My TV",          R.drawable.preso,       new ScoreboardList(ScoreboardList.Mode.TV_AIRINGS), false),
    GRID("Game Grid",         R.drawable.grid,        new GameGridView(),         true);
    
    private String          m_text            = null;
    private int             m_icon            = -1;
    private Fragment        m_primaryFragment = null;
    private boolean         m_isFullScreen    = false;
    
    Tabs(String text, int icon, Fragment primary, boolean isFullScreen) {
      m_text = text;
      m_icon = icon;
      m_primaryFragment = primary;
      m_isFullScreen = isFullScreen;
    }
    
    public String getText() {
      return m_text;
    }
    
    public int getIcon() {
      return m_icon;
    }

	  public Fragment getPrimaryFragment() {
      return m_primaryFragment;
    }
    
    public boolean isFullScreen() {
      return m_isFullScreen;
    }
    
    /**
     * Pager positions and tab positions are mapped one-to-one, so the one-pane page order must
     * match this array, with NEWS before SCOREBOARD.
     */
    public static Tabs[] getOnePaneOrdering() {
      return new Tabs[] { DASHBOARD, NEWS, SCOREBOARD, AIRINGS, GRID };
    }
    
    public static Tabs[] getTwoPaneOrdering() {
      return Tabs.values();
    }

    /**
     * Linear search by display text; returns null when no tab matches.
     */
    public static Tabs get(String text) {
      for (Tabs tab : EnumSet.allOf(Tabs.class))
        if (tab.getText().equals(text))
          return tab;
      return null;
    }
  }

  /**
   * Filled in by onCreate; readers that run earlier see 0 or null.
   */
  private static float                  s_screenDensity;
  private static int                    s_screenSize;
  /**
   * Boxed so null means not yet checked; the first answer is cached for the process.
   */
  private static Boolean                s_isGoogleTV                = null;
  private static boolean                s_isAutoFollowEnabled       = false;
  private static String                 s_applicationVersion        = null;

  private static GoogleAnalyticsTracker s_gaTracker                 = null;

  private ActionBarTabListener          m_tabListener               = null;
  private ActionBar                     m_actionBar                 = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Store information about the user's device
    s_screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    // Density is the pixel-to-dip factor, e.g. 1.5 means 48 dip spans 72 pixels.
    DisplayMetrics metrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(metrics);
    s_screenDensity = metrics.density;

    // Obtain application version
    try{
      s_applicationVersion = getPackageManager().getPackageInfo(getApplicationInfo().packageName, 0).versionName;
    }catch(PackageManager.NameNotFoundException e){
      s_applicationVersion = "Unknown";
    }

    // Show the release notes once after each version change
    if (!Preferences.get(this).getString("app_version_number", "").equals(s_applicationVersion)) {
      SharedPreferences.Editor editor = Preferences.get(this).edit();
      editor.putString("app_version_number", s_applicationVersion);
      editor.commit();
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle("What's New in v" + s_applicationVersion + "?")
        .setMessage(
          "- The new 'Quiet Time' feature lets late-night alerts arrive silently.\n\n"
        + "- Related news stories are now included for any game that doesn't have a preview article.\n\n"
        + "- Improved Connected TV detection for HR34 DIRECTV receivers, and other assorted bug fixes."
        )
        .setCancelable(true)
        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
          public void onClick(final DialogInterface dialog, final int id) {
            // Do nothing
          }
        });
      AlertDialog alert = builder.create();
      alert.show();
    }

    // Enable Google Analytics
    if(s_gaTracker == null) {
      s_gaTracker = GoogleAnalyticsTracker.getInstance();
      s_gaTracker.startNewSession("UA-XXXXXXX-X", this);
      s_gaTracker.setCustomVar(1, "appID", "holzman");
      s_gaTracker.setCustomVar(2, "appVersion", s_applicationVersion);
      s_gaTracker.setCustomVar(3, "os", Integer.valueOf(android.os.Build.VERSION.SDK_INT).toString());
      s_gaTracker.trackEvent("App", "Launch", "", 0);
      s_gaTracker.dispatch();
    }
    
    // Inflate the main layout
    setContentView(R.layout.main);

    // One-pane uses the primary container itself as the pager; two-pane uses the separate pager
    // set view.
    ViewPager viewPager = null;
    if (!isTwoPaneDisplay())
      viewPager = (ViewPager)findViewById(R.id.frag_primary);
    else
      viewPager = (ViewPager)findViewById(R.id.pager_set);

    Utils.setViewPagerMargin(this, viewPager);

    // On one pane displays, set up the view pager
    if (!isTwoPaneDisplay()) {
      OnePaneFragmentAdapter fragmentAdapter = new OnePaneFragmentAdapter(getSupportFragmentManager());
      viewPager.setAdapter(fragmentAdapter);
      // Without an action bar the title indicator drives the pager. With one, a swipe selects the
      // matching tab, which reaches ActionBarTabListener.
      if (!isHoneycomb()) {
        TitlePageIndicator indicator = (TitlePageIndicator)findViewById(R.id.titles);
        indicator.setViewPager(viewPager);
      } else {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
          @Override
          public void onPageSelected(int position) {
            getActionBar().setSelectedNavigationItem(position);
          }
          @Override
          public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
          }
          @Override
          public void onPageScrollStateChanged(int state) {
          }
        });
      }
    }

    if (isHoneycomb()) {
      // Make the action bar display a set of selectable tabs, save the tab selection
      // between executions, obtain the last used tab on application start
      if (isGoogleTV()) {
        // On Google TV the left nav bar replaces the standard action bar; m_actionBar refers to
        // whichever one is used.
        getActionBar().hide();
        m_actionBar = LeftNavBarService.instance().getLeftNavBar(this);
        m_actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.leftnav_bar_background_dark));
      } else {
        m_actionBar = getActionBar();
      }
  
      m_actionBar.setDisplayShowHomeEnabled(true);
      // The logo brings the user back to the Dashboard.
      m_actionBar.setHomeButtonEnabled(true);
      if (isGoogleTV())
        m_actionBar.setDisplayOptions(64);
      else if (isHoneycomb() && !isTwoPaneDisplay()) {
        m_actionBar.setDisplayShowTitleEnabled(false);
        m_actionBar.setStackedBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_standard_vertical));
      } else
        m_actionBar.setDisplayOptions(ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME,
            ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
  
  
      // Which tab should be automatically selected?
      Tabs selectedTab = Tabs.values()[0];
      // A game passed in the Intent on two-pane opens SCOREBOARD. If the JSON fails to parse,
      // nothing is stored and the first tab stays.
      if (isTwoPaneDisplay() && getIntent() != null && getIntent().hasExtra(PagerSetAdapter.BUNDLE_PAGER_SET_ITEM)) {
        JSONObject gameData = null;
        try {
          gameData = new JSONObject(getIntent().getExtras().getString(PagerSetAdapter.BUNDLE_PAGER_SET_ITEM));
        } catch(JSONException jsone) {
          Utils.printStackTrace(jsone);
        }
        if (gameData != null) {
          // If the game ID was passed in through the Intent data, then set it
          // as the active game in the preferences system
          SharedPreferences.Editor editor = Preferences.get(this).edit();
          // optInt gives 0 when "gameID" is absent.
          editor.putInt("selected_game_id", gameData.optInt("gameID"));
          editor.commit();
          selectedTab = Tabs.SCOREBOARD;
        }
      } else {
        // Restore the last selected tab, ignoring an invalid stored value
        try {
          // valueOf throws on an unknown or null name; the catch keeps the first tab.
          selectedTab = MainActivity.Tabs.valueOf(Preferences.get(this).getString("selected_action_bar_tab", MainActivity.Tabs.values()[0].name()));
        } catch(Exception e) { }
      }
  
      // Add all tabs using the selected ordering and setup the tab selection listener

      m_tabListener = new ActionBarTabListener(this, selectedTab, viewPager);
      // Tab positions follow this array, which the pager and the tab listener rely on.
      Tabs[] tabOrdering = (isTwoPaneDisplay()) ? Tabs.getTwoPaneOrdering() : Tabs.getOnePaneOrdering();
      for (Tabs tab : tabOrdering) {
        ActionBar.Tab actionTab =
          m_actionBar.newTab()
                     .setText(tab.getText())
                     .setTabListener(m_tabListener);
        if (isGoogleTV())
          actionTab.setIcon(tab.getIcon());
        // Only the tab equal to selectedTab is added as selected.
        m_actionBar.addTab(actionTab, tab.equals(selectedTab));
      }
      
      m_actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
    }

    if (!isHoneycomb()) {
      // Start on the third page of the pager
      viewPager.setCurrentItem(2);
    }

    // Load initial data
    loadInitialData();
  }

  /**
   * Request the initial game data from the server
   */
  private void loadInitialData() {
    String apiPath = "/api/games.json";
    // The provider filter is added only when one is stored, encoded as a query value.
    String providerID = Preferences.get(this).getString("provider_id", null);
    if (providerID != null)
      apiPath += "?providerID=" + URLEncoder.encode(providerID);

    // Created on the main thread, so replies are handled on the UI thread.
    Handler handleConnection = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        switch (msg.what) {
          // The error dialog can't be dismissed; OK closes this activity.
          case HttpConnection.DID_ERROR: {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setMessage("We are unable to connect to Game Tracker Live right now.  Please check your network connection and try again later.")
                   .setCancelable(false)
                   .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                      public void onClick(final DialogInterface dialog, final int id) {
                        MainActivity.this.finish();
                      }
                   });
            AlertDialog alert = builder.create();
            alert.show();
          } break;

          // Main data content has loaded, show the stage
          case HttpConnection.DID_SUCCEED:
            // The stage is made visible only after the game data loads.
            findViewById(R.id.stage).setVisibility(View.VISIBLE);
            break;
        }
      }
    };
    new HttpConnection(handleConnection).get(Utils.getAPIURL(apiPath));
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    ActivityHelper.createOptionsMenu(this, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (ActivityHelper.optionsItemSelected(this, item))
      return true;
    return super.onOptionsItemSelected(item);
  }

  
  /**
   * Determine if the user is on a Google TV platform
   * 
   * @param context the context which should be used
   * @return true if on Google TV; false otherwise
   */
  static public boolean isGoogleTV(Context context) {
    if (s_isGoogleTV == null)
      s_isGoogleTV = context.getPackageManager().hasSystemFeature("com.google.android.tv");
    return s_isGoogleTV;
  }
  
  /**
   * Convenience function to determine if the user is on a Google TV platform (helper accessor)
   * 
   * @return true if on Google TV; false otherwise
   */
  public boolean isGoogleTV() {
    return isGoogleTV(this);
  }

  /**
   * Is the user on a large screen Android device?
   * @return true or false
   */
  static public boolean isLargeDisplay() {
    // True for LARGE and XLARGE screen layouts only; depends on onCreate having set s_screenSize.
    return ((s_screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE) ||
            (s_screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) );
  }

  /**
   * Does the device support Honeycomb features?
   * @return true or false
   */
  static public boolean isHoneycomb() {
    int version = android.os.Build.VERSION.SDK_INT;
    // Honeycomb is the first version with the platform ActionBar.
    return (version >= Build.VERSION_CODES.HONEYCOMB);
  }

  /**
   * Does the device support 2-column layout mode?
   * @return true or false
   */
  static public boolean isTwoPaneDisplay() {
    // Two-pane needs both a large screen and Honeycomb.
    return isHoneycomb() && isLargeDisplay();
  }

  /**
   * Does the device support Froyo features?
   * @return true or false
   */
  static public boolean isFroyo() {
    int version = android.os.Build.VERSION.SDK_INT;
    return (version >= Build.VERSION_CODES.FROYO);
  }

  /**
   * Was the auto-follow feature engaged?
   * @return true or false
   */
  static public boolean isAutoFollowEnabled() {
    return s_isAutoFollowEnabled;
  }

  /**
   * Toggle the auto-follow feature
   */
  static public void toggleAutoFollow() {
    s_isAutoFollowEnabled = !s_isAutoFollowEnabled;
  }

  /**
   * Obtain application version information
   * @return the version string
   */
  static public String getApplicationVersion() {
    return s_applicationVersion;
  }

  /**
   * Obtain device screen density
   * @return the pixel-to-dip conversion density
   */
  static public float getScreenDensity() {
    return s_screenDensity;
  }

  /**
   * Select a specific tab from the action bar
   * @param tab the tab that should be selected
   */
  public void selectTab(Tabs tab) {
    // The navigation index is the tab's place in the ordering that the tabs were added in.
    m_actionBar.setSelectedNavigationItem(Arrays.asList(isTwoPaneDisplay() ? Tabs.getTwoPaneOrdering() : Tabs.getOnePaneOrdering()).indexOf(tab));
  }
  
  /**
   * Null before the action bar is set up or while no tab is selected.
   */
  public Tabs getSelectedTab() {
    return (m_actionBar != null && m_actionBar.getSelectedTab() != null) ?
      Tabs.get(m_actionBar.getSelectedTab().getText().toString()) : null;
  }
}
