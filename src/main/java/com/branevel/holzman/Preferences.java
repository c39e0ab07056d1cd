/*
 * Builds the app's settings screens and keeps a remote server in step with them, storing every
 * value in the default SharedPreferences under the key constants declared here. When
 * MainActivity.isHoneycomb() is false, one activity loads the TV, alerts, sports and about XML
 * into a single list and wires each section through the static setup methods; otherwise headers
 * are loaded and each nested fragment calls the same setup methods, so both paths share one set of
 * listeners. Change listeners fetch provider lists, find or look up receiver devices and store the
 * choice, while syncSettings sends alert subscriptions and the receiver registration to the
 * server. Push registration is shared by two switches, so enableC2DM and disableC2DM count them
 * before registering or unregistering.
 */
package com.branevel.holzman;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.c2dm.C2DMessaging;
import com.branevel.holzman.data.DataManager;
import com.branevel.holzman.obj.BroadcastReceiverType;
import com.branevel.holzman.pairing.DeviceDiscoverer;
import com.branevel.holzman.utils.ActivityHelper;
import com.branevel.holzman.utils.Points;
import com.branevel.holzman.utils.Utils;

import edu.gvsu.masl.asynchttp.HttpConnection;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.EnumSet;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings activity whose static members are shared with the nested fragments, so the UI wiring is
 * identical whether preferences load into the activity or into a fragment.
 */
public class Preferences extends PreferenceActivity {	
	/**
	 * Key names for the default SharedPreferences; several must match keys used in the preference
	 * XML resources, since findPreference looks them up by these strings.
	 */
	public static final String SELECTED_GAME_ID = "selected_game_id";
	public static final String SELECTED_NEWS_STORY_ID = "selected_news_story_id";
	
	public static final String FAVORITES_TEAMS = "favorites_teams";

	public static final String UNAVAILABLE_STATIONS = "unavailable_stations";
	
	public static final String SELECTED_ACTION_BAR_TAB = "selected_action_bar_tab";
	/**
	 * Holds the comma-and-space joined list built by handleSportClick; the per-sport checkbox keys
	 * begin with this same string followed by an underscore.
	 */
	public static final String SELECTED_SPORTS = "selected_sports";
	public static final String POSTAL_CODE = "postal_code";
	public static final String PROVIDER_NAME = "provider_name";
	public static final String PROVIDER_ID = "provider_id";
	public static final String STATIONS_LIST = "stations_list";
	/**
	 * Read by syncSettings and by getC2DMEnabledServicesCount; the checkbox for it is only left on
	 * screen when isGoogleTV holds.
	 */
	public static final String BROADCAST_RECEIVER_ENABLED = "broadcast_receiver_enabled";
	public static final String BROADCAST_RECEIVER_ACCOUNT = "broadcast_receiver_account";
	public static final String BROADCAST_RECEIVER_FAQ = "broadcast_receiver_faq";
	
	/**
	 * These three are written together when a device is picked and removed together by
	 * clearSelectedBroadcastReceiver; the type value must be a BroadcastReceiverType constant
	 * name.
	 */
	public static final String BROADCAST_RECEIVER_SELECTED_ID = "broadcast_receiver_selected_id";
	public static final String BROADCAST_RECEIVER_SELECTED_NAME = "broadcast_receiver_selected_name";
	public static final String BROADCAST_RECEIVER_SELECTED_TYPE = "broadcast_receiver_selected_type";

	/**
	 * Master switch plus three level switches; syncSettings sends one alert entry per enabled
	 * level and per selected sport.
	 */
	public static final String ALERTS_ENABLED = "alerts_enabled";
	public static final String ALERTS_ELEVATED = "alerts_elevated";
	public static final String ALERTS_HIGH = "alerts_high";
	public static final String ALERTS_SEVERE = "alerts_severe";
	public static final String ALERTS_FILTER_BY_STATION = "alerts_filter_by_station";
	public static final String ALERTS_FILTER_BY_FAVORITE_TEAMS = "alerts_filter_by_favorite_teams";
	public static final String ALERTS_FILTER_BY_TIME = "alerts_filter_by_time";
	/**
	 * Start and end are stored as milliseconds since midnight, for example 22:30 is stored as (22
	 * * 60 + 30) * 60 * 1000 = 81,000,000.
	 */
	public static final String ALERTS_FILTER_BY_TIME_START = "alerts_filter_by_time_start";
	public static final String ALERTS_FILTER_BY_TIME_END = "alerts_filter_by_time_end";
	public static final String ALERTS_NOTIFICATION_AUDIO_ENABLED = "alerts_notification_audio_enabled";
	public static final String ALERTS_HIDE_DETAILS = "alerts_hide_details";
	
	public static final String BROADCAST_RECEIVER_CATEGORY = "broadcast_receiver_category";
	public static final String PROVIDER_CATEGORY = "provider_category";
	public static final String PREFERENCE_SCREEN_TV = "preference_screen_tv";
	
	public static final String APP_VERSION_NUMBER = "app_version_number";
	public static final String APP_MODIFIER_OTA_TIVO_1 = "app_modifier_ota_tivo_1";
	
	public static final String CONTACT_SUPPORT = "contact_support";
	
	/**
	 * Every read and write in this class goes through this one default preference file, so the
	 * fragments and the activity see the same values.
	 */
	public static SharedPreferences get(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	// Without headers support every section is loaded into this activity's own list, in the
    	// order TV, alerts, sports, about; each setup call must follow its
    	// addPreferencesFromResource, because findPreference only finds keys already loaded.
    	if(!MainActivity.isHoneycomb()) {
    		addPreferencesFromResource(R.xml.preferences_tv);
    		setupTV(this,
    				(PreferenceScreen) findPreference(PREFERENCE_SCREEN_TV),
    				(PreferenceCategory) findPreference(PROVIDER_CATEGORY),
    				(EditTextPreference) findPreference(POSTAL_CODE),
    				(ListPreference) findPreference(PROVIDER_ID),
    				findPreference(STATIONS_LIST),
    				(PreferenceCategory) findPreference(BROADCAST_RECEIVER_CATEGORY),
    				(ListPreference) findPreference(BROADCAST_RECEIVER_ACCOUNT),
    				(CheckBoxPreference) findPreference(BROADCAST_RECEIVER_ENABLED),
    				(ListPreference) findPreference(BROADCAST_RECEIVER_SELECTED_TYPE),
    				findPreference(BROADCAST_RECEIVER_FAQ));
    		
    		// The alerts section is added only when MainActivity.isFroyo() holds; otherwise those
    		// keys are never shown and their listeners are never set.
    		if(MainActivity.isFroyo()) {
    			addPreferencesFromResource(R.xml.preferences_alerts);
    			setupAlerts(this,
    					findPreference(ALERTS_ENABLED),
    					findPreference(ALERTS_FILTER_BY_FAVORITE_TEAMS),
    					(CheckBoxPreference) findPreference(ALERTS_FILTER_BY_TIME));
    		}
    		
    		addPreferencesFromResource(R.xml.preferences_sports);
    		setupSports();
    		
    		addPreferencesFromResource(R.xml.preferences_about);
    		setupAbout(this,
    				findPreference(APP_VERSION_NUMBER));
    	} else if(MainActivity.isGoogleTV(this)) {
    		getActionBar().hide();
    	} else {
    		getActionBar().setDisplayHomeAsUpEnabled(true);
    		getActionBar().setTitle("Options");
    	}
    	
        // Runs on every creation, so the server gets the current subscriptions even if nothing is
        // changed.
        syncSettings(this);
    }
    
    @Override
    public void onBuildHeaders(List<PreferenceActivity.Header> target) {
        // Only used by the header-based path; each header is expected to open one of the nested
        // fragments below.
        loadHeadersFromResource(R.xml.preference_headers, target);
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	
    	// Syncs whenever this instance shows preferences itself: the single-list path, the
    	// two-pane layout, or a launch with extras that opens one section directly.
    	if(!MainActivity.isHoneycomb() ||
    			isMultiPane() ||
    			getIntent().getExtras() != null) {
    		syncSettings(this);
    	}
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	
    	if(!MainActivity.isHoneycomb() ||
    			getIntent().getExtras() == null) {
    		Toast.makeText(Preferences.this, "Your settings have been saved.", Toast.LENGTH_SHORT).show();
    	}
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean handled = ActivityHelper.optionsItemSelected(this, item);
    	
    	// Gives the shared helper the first chance at the item, such as the home-as-up button
    	// enabled in onCreate.
    	return (handled) ? 
    			true : super.onOptionsItemSelected(item);
    }
    
    /**
     * Sends nothing at all until push registration has produced a device token. Otherwise it
     * builds the alert list, sends one register request carrying it, and when isGoogleTV holds
     * sends a second request that adds or deletes this device as a receiver.
     */
    private static void syncSettings(Context context) {
    	SharedPreferences preferences = Preferences.get(context);
    	
    	String deviceToken = C2DMessaging.getRegistrationId(context);
    	
    	if(!deviceToken.equals("")) {
    		JSONArray alerts = new JSONArray();
    		
    		// With alerts off the array stays empty and the request below still goes out, so the
    		// server receives an empty status.
    		if(preferences.getBoolean(Preferences.ALERTS_ENABLED, false)) {
    			Map<String, Boolean> pointsLevels = new HashMap<String, Boolean>();
    		
    			pointsLevels.put(Points.ELEVATED.name(), preferences.getBoolean(Preferences.ALERTS_ELEVATED, false));
    			pointsLevels.put(Points.HIGH.name(), preferences.getBoolean(Preferences.ALERTS_HIGH, false));
    			pointsLevels.put(Points.SEVERE.name(), preferences.getBoolean(Preferences.ALERTS_SEVERE, false));
    			
    			// One entry per enabled level and per selected sport: with two levels on and
    			// sports a and b, four objects are added. Iteration order of the HashMap is not
    			// fixed, so entry order can vary.
    			for(String name : pointsLevels.keySet()) {
    				if(pointsLevels.get(name)) {
    					// A JSONException abandons the rest of the sports for this level only;
    					// entries already added stay in the array.
    					try {
	    					for(String sport : Utils.getSelectedSports(context)) {
	    						JSONObject alert = new JSONObject();
	    						alert.put("deviceType", "androidc2dm");
	    						alert.put("sport", sport);
	    						alert.put("alertType", name);
	    						alert.put("date", System.currentTimeMillis());
	    						
	    						alerts.put(alert);
	    					}
    					} catch(JSONException jsone) {
    						Utils.printStackTrace(jsone);
    					}
    				}
    			}
    		}
    		
    		HttpConnection c = new HttpConnection();	
    		
    		// URLEncoder.encode without a charset is the deprecated form that uses the platform
    		// default encoding.
    		c.get(Utils.getAPIURL("/api/alerts?register&deviceToken=" +
    				URLEncoder.encode(deviceToken) +
    				((alerts != null) ? "&status=" + URLEncoder.encode(alerts.toString()) : "")));
    		
    		if(MainActivity.isGoogleTV(context)) {
    			String accountEmail = preferences.getString(BROADCAST_RECEIVER_ACCOUNT, "");
    			String deviceID = Utils.getDeviceID(context);
    			// The account is sent both in plain form and as a salted hash; the later list and
    			// delete requests identify the account only by this hash.
    			String hash = Utils.hashTextWithSalt(accountEmail);
    			String deviceName = Build.MODEL;
    			
    			c = new HttpConnection();
    			
    			c.get(Utils.getAPIURL("/api/broadcastreceivers?" +
    					((preferences.getBoolean(BROADCAST_RECEIVER_ENABLED, false)) ? "add=" : "delete=") +
    					"&deviceID=" + deviceID +
    					"&email=" + URLEncoder.encode(accountEmail) +
    					"&hash=" + hash +
    					"&token=" + URLEncoder.encode(deviceToken) +
    					"&name=" + URLEncoder.encode(deviceName)));
    		}
    	}
    }
    
    /**
     * Empty body; it is still called from both sports paths, so any setup added here runs for
     * both.
     */
    public static void setupSports() {
    }
    
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
    	// Returning true marks the click as handled; returning false for the support and stations
    	// entries lets the framework run their default action.
    	if(preference.getKey() != null) {
			if(preference.getKey().startsWith(SELECTED_SPORTS)) {
				handleSportClick(this, preferenceScreen, preference);
			} else if(preference.getKey().equals(CONTACT_SUPPORT)) {
				return false;
			} else if(preference.getKey().equals(STATIONS_LIST)) {
				return false;
			}
		}
    	
    	return true;
    }
    
    /**
     * Collects the key suffix of every checked sport checkbox and saves the sorted list, refusing
     * a change that would leave none checked. It reads checkbox states after the click has toggled
     * the clicked one.
     */
    public static void handleSportClick(Context context, PreferenceScreen preferenceScreen, Preference preference) {
    	Set<String> selectedSports = new TreeSet<String>();
    	
    	// Each direct child of the screen is cast to PreferenceCategory, so the sports XML must
    	// hold only categories at the top level or this throws ClassCastException.
    	for(int i=0;i<preferenceScreen.getPreferenceCount();i++) {
			PreferenceCategory category = (PreferenceCategory) preferenceScreen.getPreference(i);
			
			for(int j=0;j<category.getPreferenceCount();j++) {
				if(category.getPreference(j).hasKey() &&
						category.getPreference(j).getKey().startsWith(SELECTED_SPORTS)) {
					CheckBoxPreference existingPreference = (CheckBoxPreference) category.getPreference(j);
					
					if(existingPreference.isChecked()) {
						// Keys selected_sports_b and selected_sports_a give the set [a, b]; the
						// TreeSet sorts and removes duplicates.
						selectedSports.add(existingPreference.getKey().replace(SELECTED_SPORTS + "_", ""));
					}
				}
			}
		}
		
    	if(selectedSports.isEmpty()) {
    		((CheckBoxPreference) preference).setChecked(true);
    		
    		Toast.makeText(context, "You must choose at least one sport.", Toast.LENGTH_SHORT).show();
    	} else {
    		SharedPreferences.Editor editor = Preferences.get(context).edit();
    		// Set toString gives "[a, b]" and the regex strips both brackets, storing "a, b" with
    		// comma and space as separator.
    		editor.putString(SELECTED_SPORTS, selectedSports.toString().replaceAll("[\\[\\]]", ""));
    		editor.commit();
    	}
    }
    
    /**
     * Wires the TV section: postal code and provider lookup, the account list, and the receiver
     * controls, which differ by mode. When isGoogleTV holds this device registers itself as a
     * receiver; otherwise the user picks an external device type and this code finds the device
     * and stores it.
     */
    public static void setupTV(final Activity activity,
			final PreferenceScreen screen,
			final PreferenceCategory providerCategory,
			final EditTextPreference postalCode,
			final ListPreference provider,
			Preference stationList,
			final PreferenceCategory broadcastReceiverCategory,
			final ListPreference broadcastReceiverAccount,
			final CheckBoxPreference broadcastReceiverEnabled,
			final ListPreference broadcastReceiverSelectedType,
			Preference broadcastReceiverFAQ) {
		
		// The initial check passes false so no progress dialog appears while the screen is
		// opening; the list is still refilled from the server.
		validateProvider(activity, screen,
    			postalCode.getText(),
    			postalCode,
    			provider,
    			false);
		
		postalCode.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The listener runs before the new text is stored, so the new value is passed in
				// rather than read back from the preference.
				Preferences.validateProvider(activity, screen,
						(String) newValue,
						postalCode,
						provider,
						true);
				
				return true;
			}
		});
		
		provider.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Maps the chosen value back to its label through its index; the label is stored
				// separately because the list itself persists only the ID.
				String providerName = (String) ((ListPreference) preference).getEntries()[((ListPreference) preference).findIndexOfValue((String) newValue)];
				
				SharedPreferences.Editor editor = Preferences.get(activity).edit();
				editor.putString(Preferences.PROVIDER_NAME, providerName);
				editor.commit();
				
				preference.setSummary(providerName);
				
				// Stations marked unavailable belong to the old provider, so they are cleared when
				// the provider changes.
				DataManager.getInstance(activity).clearUnavailableStations();
				
				return true;
			}
		});
		
		if(MainActivity.isGoogleTV(activity)) {
			providerCategory.removePreference(stationList);
		}
		
		broadcastReceiverFAQ.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// The item order of names() must match values(), since the clicked index is used
				// directly as an ordinal.
				new AlertDialog.Builder(activity)
					.setTitle("What type of device are you trying to connect to?")
					.setItems(BroadcastReceiverType.names(),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									BroadcastReceiverType.values()[whichButton].getFAQDialog(activity).show();
								}
							})
					.create().show();
				
				return false;
			}
		});
		
		AccountManager accountManager = (AccountManager) activity.getSystemService(ACCOUNT_SERVICE);
		
		// Only accounts of type com.google are offered; with none, the list keeps whatever entries
		// the XML gave it and is not enabled here.
		Account[] accounts = accountManager.getAccountsByType("com.google");
		
		if(accounts != null && accounts.length > 0) {
			Collection<String> accountEmails = new ArrayList<String>();
			
			for(int a=0;a<accounts.length;a++) {
				accountEmails.add(accounts[a].name);
			}
			
			broadcastReceiverAccount.setEntries(accountEmails.toArray(new String[0]));
			broadcastReceiverAccount.setEntryValues(accountEmails.toArray(new String[0]));
			
			// Defaults to the first account when nothing is stored, so later hash requests always
			// have an account to use.
			if(broadcastReceiverAccount.getValue() == null || broadcastReceiverAccount.getValue().equals("")) {
				broadcastReceiverAccount.setValue(accounts[0].name);
			}
			
			broadcastReceiverAccount.setSummary(broadcastReceiverAccount.getValue());
			
			broadcastReceiverAccount.setEnabled(true);
		}
		
		if(!MainActivity.isGoogleTV(activity)) {
			Collection<String> deviceTypes = new ArrayList<String>();
			Collection<String> deviceTypeNames = new ArrayList<String>();
			
			for(BroadcastReceiverType type : EnumSet.allOf(BroadcastReceiverType.class)) {
				deviceTypes.add(type.name());
				deviceTypeNames.add(type.getDisplayName());
			}
			
			// An empty value labelled None is added last; the type listener treats the empty value
			// as clearing the selection.
			deviceTypes.add("");
			deviceTypeNames.add("None");
			
			broadcastReceiverSelectedType.setEntryValues(deviceTypes.toArray(new String[0]));
			broadcastReceiverSelectedType.setEntries(deviceTypeNames.toArray(new String[0]));
		}
		
		broadcastReceiverAccount.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The listener runs before the new value is saved, so getValue() still returns the
				// old account; when isGoogleTV holds that old account's registration is deleted on
				// the server.
				if(MainActivity.isGoogleTV(activity)) {
					if(broadcastReceiverAccount.getValue() != null && !broadcastReceiverAccount.getValue().equals("")) {
		        		HttpConnection c = new HttpConnection();
		        		c.get(Utils.getAPIURL("/api/broadcastreceivers?delete=&deviceID=" + Utils.getDeviceID(activity) + "&hash=" +
		        				Utils.hashTextWithSalt(broadcastReceiverAccount.getValue())));
					}
				} else {
					// Off the isGoogleTV path a stored device belongs to the previous account, so
					// the selection is cleared.
					broadcastReceiverAccount.setSummary((String) newValue);
					
					clearSelectedBroadcastReceiver(activity, broadcastReceiverSelectedType);
				}
				
				return true;
			}
		});
		
		// Refreshes the summary for the current state on open: the checkbox path also runs enable
		// or disable for push registration, the other path shows the stored device.
		if(MainActivity.isGoogleTV(activity)) {
			validateBroadcastReceiver(activity, broadcastReceiverEnabled.isChecked(), broadcastReceiverEnabled);
		} else {
			validateBroadcastReceiverControl(activity, broadcastReceiverSelectedType);
		}
		
		broadcastReceiverEnabled.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				validateBroadcastReceiver(activity, (Boolean) newValue, broadcastReceiverEnabled);

				return true;
			}
		});
		
		// Each mode keeps only its own controls; the other mode's preferences are removed from the
		// category after their listeners were set.
		if(MainActivity.isGoogleTV(activity)) {
			broadcastReceiverCategory.removePreference(broadcastReceiverSelectedType);
			broadcastReceiverCategory.removePreference(broadcastReceiverFAQ);
		} else {
			broadcastReceiverCategory.removePreference(broadcastReceiverEnabled);
		}
		
		if(!MainActivity.isGoogleTV(activity)) {
			broadcastReceiverSelectedType.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// The empty value becomes null; any other value must be a constant name of
					// BroadcastReceiverType or valueOf throws IllegalArgumentException.
					final BroadcastReceiverType type = (newValue.toString().equals("")) ?
							null : Enum.valueOf(BroadcastReceiverType.class, newValue.toString());
					
					final WifiManager wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
					
					// Created for every branch, including null, but only the two Wi-Fi branches
					// start it.
					final DeviceDiscoverer discover = new DeviceDiscoverer(type, wifiManager);
					
					if(type == null) {
						clearSelectedBroadcastReceiver(activity, broadcastReceiverSelectedType);
					} else if(type == BroadcastReceiverType.DIRECTV) {
						// Discovery needs Wi-Fi; with it off only a toast is shown and no search
						// starts.
						if(!wifiManager.isWifiEnabled()) {
							Toast.makeText(activity, "WiFi must be enabled to connect to your DIRECTV.", Toast.LENGTH_LONG).show();
						} else {
							final ProgressDialog dtvLoader = new ProgressDialog(activity);
							dtvLoader.setMessage("Searching for DIRECTV Receivers...");
							dtvLoader.setIndeterminate(true);
							dtvLoader.show();
							
							discover.start();
							
							// A Handler built with no Looper binds to the current thread's Looper;
							// this listener runs on the UI thread, so the dialogs below are shown
							// from it.
							final Handler dtvProcessor = new Handler() {
								@Override
								public void handleMessage(Message msg) {
									dtvLoader.dismiss();
									// The search ends here, and what it found stays listed.
									discover.interrupt();
									
									// No devices offers three ways on: dismiss, type an address by
									// hand, or open the help dialog for this type.
									if(discover.getDeviceNames().length == 0) {
										new AlertDialog.Builder(activity)
											.setTitle("No DIRECTV Receivers Found")
											.setMessage("We couldn't automatically connect to any DIRECTV receivers on your network." +
													"\n\nYou can email Sam at sam@mail.example and yell at him, or try one of the options below:")
											.setPositiveButton("OK", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int whichButton) {
												}
											})
											.setNeutralButton("Enter IP", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int whichButton) {
													View dialogEditTextView = activity.getLayoutInflater().inflate(R.layout.dialog_edittext, null);
													final EditText dialogEditText = (EditText) dialogEditTextView.findViewById(R.id.dialog_edittext);
													
													final AlertDialog alertDialog = new AlertDialog.Builder(activity)
														.setTitle("Enter your DIRECTV receiver's IP Address:")
														.setPositiveButton("OK", new DialogInterface.OnClickListener() {
															@Override
															public void onClick(DialogInterface dialog, int whichButton) {
																String ipAddress = dialogEditText.getText().toString().trim();
																
																// A hand-typed address is used as the device name
																// too, so the summary later shows the address.
																BroadcastReceiverType.confirmConnection(activity, broadcastReceiverSelectedType, type, ipAddress, ipAddress);
															}
														})
														.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
															@Override
															public void onClick(DialogInterface dialog, int whichButton) {
															}
														})
														.setView(dialogEditTextView)
														.create();
													
													// Forces the soft keyboard open as soon as the text
													// field gets focus, so typing can start at once.
													dialogEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
														@Override
														public void onFocusChange(View v, boolean hasFocus) {
												    		if(hasFocus) {
												    			alertDialog.getWindow().setSoftInputMode(
												    				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
												    			}
														}
										            });
													
													alertDialog.show();
												}
											})
											.setNegativeButton("FAQ", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int whichButton) {
													type.getFAQDialog(activity).show();
												}
											})
											.create().show();
									} else {
										new AlertDialog.Builder(activity)
											.setTitle("Select your DIRECTV Receiver:")
											.setItems(discover.getDeviceNames(),
													new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int whichButton) {
													// Names and addresses are parallel arrays, so the
													// clicked index picks the matching address.
													String ipAddress = discover.getDeviceIPAddresses()[whichButton];
													String deviceName = discover.getDeviceNames()[whichButton];
													
													BroadcastReceiverType.confirmConnection(activity, broadcastReceiverSelectedType, type, ipAddress, deviceName);
												}
											})
											.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int whichButton) {
												}
											})
											.create().show();
									}
								}
							};
							
							// Discovery gets 10 seconds. The handler then ends it whatever the
							// result, and shows whatever devices were found by that time. The
							// message content is ignored.
							dtvProcessor.sendMessageDelayed(new Message(), 10000);
						}
					} else if(type == BroadcastReceiverType.GOOGLE_TV) {
						// Unlike the Wi-Fi branches, this one needs no network scan and asks the
						// server for devices registered to the selected account.
						final ProgressDialog gtvLoader = new ProgressDialog(activity);
						gtvLoader.setMessage("Loading Google TV Devices...");
						gtvLoader.setIndeterminate(true);
						gtvLoader.show();
						
						Handler handler = new Handler() {
							public void handleMessage(Message message) {
								switch(message.what) {
					            	// On a failed request the error is logged, the dialog closed
					            	// and a toast shown; nothing is stored.
					            	case HttpConnection.DID_ERROR:
					            		Utils.printStackTrace((Exception) message.obj);
					            		
					            		gtvLoader.dismiss();
					            		
					                	Toast.makeText(activity, "We could not retreive your list of Google TV devices.  Please try again later.", Toast.LENGTH_LONG).show();
					                	
					                	break;
					                case HttpConnection.DID_SUCCEED:
					                	try {
						                	JSONObject response = new JSONObject((String) message.obj);
						                    
						                	JSONArray broadcastReceivers = response.getJSONArray("results");
						                	
						                	final List<String> broadcastReceiverIDs = new ArrayList<String>();
						                	final List<String> broadcastReceiverNames = new ArrayList<String>();
						                	
						                	// IDs and names are filled in parallel so a list index
						                	// maps to both; a missing field throws JSONException
						                	// and ends the whole parse.
						                	for(int i=0;i<broadcastReceivers.length();i++) {
						                		JSONObject broadcastReceiver = broadcastReceivers.getJSONObject(i);
						                		
						                		broadcastReceiverIDs.add(broadcastReceiver.getString("broadcastReceiverID"));
						                		broadcastReceiverNames.add(broadcastReceiver.getString("name"));
						                	}
						                	
						                	gtvLoader.dismiss();
						                	
						                	if(broadcastReceiverIDs.isEmpty()) {
						                		new AlertDialog.Builder(activity)
													.setTitle("No Google TV Devices Found")
													.setMessage("We couldn't find any Google TV devices on your account (" +
															broadcastReceiverAccount.getValue() + ").\n" +
															"\n" +
															"Make sure that you have installed the Are You Watching This?! app on your Google TV device, and that you've enabled 'Remote Control' on the Options screen.")
													.setPositiveButton("OK", new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialog, int whichButton) {
														}
													})
													.create().show();
						                	} else {
						                		new AlertDialog.Builder(activity)
													.setTitle("Select your Google TV device:")
													.setItems(broadcastReceiverNames.toArray(new String[0]),
															new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialog, int whichButton) {
															// Saves all three selection keys in one commit, then
															// refreshes the summary from what was stored.
															SharedPreferences.Editor editor = Preferences.get(activity).edit();
															editor.putString(Preferences.BROADCAST_RECEIVER_SELECTED_ID, broadcastReceiverIDs.get(whichButton));
															editor.putString(Preferences.BROADCAST_RECEIVER_SELECTED_NAME, broadcastReceiverNames.get(whichButton));
															editor.putString(Preferences.BROADCAST_RECEIVER_SELECTED_TYPE, type.name());
															editor.commit();
															
															validateBroadcastReceiverControl(activity, broadcastReceiverSelectedType);
					
											        		Toast.makeText(activity, "You have successfully connected to your Google TV device!", Toast.LENGTH_LONG).show();
														}
													})
													.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialog, int whichButton) {
														}
													})
													.create().show();
						                	}
										} catch(JSONException jsone) {
											// A malformed response leaves the progress dialog
											// open, since the dismiss call above it is skipped.
											jsone.printStackTrace();
										}
		                                
					                	break;
					                default:
					                	break;
                                }
							}
						};
						
			    		HttpConnection c = new HttpConnection(handler);
			    		c.get(Utils.getAPIURL("/api/broadcastreceivers.json?list=&hash=" +
			    				Utils.hashTextWithSalt(broadcastReceiverAccount.getValue())));
					} else if(type == BroadcastReceiverType.TIVO) {
						// Same flow as the other Wi-Fi branch: require Wi-Fi, search for ten
						// seconds, then list the devices found or offer manual entry.
						if(!wifiManager.isWifiEnabled()) {
							Toast.makeText(activity, "WiFi must be enabled to connect to your TiVo.", Toast.LENGTH_LONG).show();
						} else {
							final ProgressDialog tivoLoader = new ProgressDialog(activity);
							tivoLoader.setMessage("Searching for TiVo Receivers...");
							tivoLoader.setIndeterminate(true);
							tivoLoader.show();
							
							discover.start();
							
							final Handler tivoProcessor = new Handler() {
								@Override
								public void handleMessage(Message msg) {
									tivoLoader.dismiss();
									// The search ends here, and what it found stays listed.
									discover.interrupt();
									
									if(discover.getDeviceNames().length == 0) {
										new AlertDialog.Builder(activity)
											.setTitle("No TiVo Devices Found")
											.setMessage("We couldn't automatically connect to any TiVos on your network." +
													"\n\nYou can email Sam at sam@mail.example and yell at him, or try one of the options below:")
											.setPositiveButton("OK", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int whichButton) {
												}
											})
											.setNeutralButton("Enter IP", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int whichButton) {
													View dialogEditTextView = activity.getLayoutInflater().inflate(R.layout.dialog_edittext, null);
													final EditText dialogEditText = (EditText) dialogEditTextView.findViewById(R.id.dialog_edittext);
													
													final AlertDialog alertDialog = new AlertDialog.Builder(activity)
														.setTitle("Enter your TiVo's IP Address:")
														.setPositiveButton("OK", new DialogInterface.OnClickListener() {
															@Override
															public void onClick(DialogInterface dialog, int whichButton) {
																String ipAddress = dialogEditText.getText().toString().trim();
																
																BroadcastReceiverType.confirmConnection(activity, broadcastReceiverSelectedType, type, ipAddress, ipAddress);
															}
														})
														.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
															@Override
															public void onClick(DialogInterface dialog, int whichButton) {
															}
														})
														.setView(dialogEditTextView)
														.create();
													
													dialogEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
														@Override
														public void onFocusChange(View v, boolean hasFocus) {
												    		if(hasFocus) {
												    			alertDialog.getWindow().setSoftInputMode(
												    				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
												    			}
														}
										            });
													
													alertDialog.show();
												}
											})
											.setNegativeButton("FAQ", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int whichButton) {
													type.getFAQDialog(activity).show();
												}
											})
											.create().show();
									} else {
										new AlertDialog.Builder(activity)
											.setTitle("Select your TiVo Receiver:")
											.setItems(discover.getDeviceNames(),
													new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int whichButton) {
													// The address and name come from the two parallel
													// arrays at the clicked index.
													BroadcastReceiverType.confirmConnection(activity, broadcastReceiverSelectedType, type,
															discover.getDeviceIPAddresses()[whichButton],
															discover.getDeviceNames()[whichButton]);
												}
											})
											.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int whichButton) {
												}
											})
											.create().show();
									}
								}
							};
							
							// Ten seconds of search before the handler ends discovery and shows
							// the results; the message content is not read.
							tivoProcessor.sendMessageDelayed(new Message(), 10000);
						}
					}
					
					// Always returns true, so the list keeps the chosen value even while a search
					// or confirmation is still pending.
					return true;
				}
			});
		}
	}
    
    /**
     * Accepts the code only by length: exactly five characters starts a provider fetch, anything
     * else (null, "1234", "123456") clears both summaries and disables the provider list.
     * Characters are not checked, so "abcde" is fetched too.
     */
    public static void validateProvider(Context context,
			PreferenceScreen screen,
			String newValue,
			EditTextPreference postalCodePreference,
			ListPreference providerPreference,
			boolean isInResponseToUserAction) {
    	
    	SharedPreferences preferences = Preferences.get(context);
    	
		if(newValue != null && newValue.length() == 5) {
			loadProviders(context, screen,
					newValue,
					postalCodePreference,
					providerPreference,
					isInResponseToUserAction);
			
			postalCodePreference.setSummary(newValue);
			
			// The provider summary shows the stored name, which may belong to an earlier code
			// until the user picks again.
			if(preferences.contains(PROVIDER_NAME)) {
				providerPreference.setSummary(preferences.getString(PROVIDER_NAME, null));
			}
		} else {
			postalCodePreference.setSummary("");
			providerPreference.setSummary("");
			
			providerPreference.setEnabled(false);
		}
	}
	
	/**
	 * Keeps the checkbox summary and push registration in step with the checked state, showing the
	 * device model when on.
	 */
	public static void validateBroadcastReceiver(Context context,
			Boolean newValue, CheckBoxPreference broadcastReceiverEnabled) {
		if(newValue) {
			broadcastReceiverEnabled.setSummary(Build.MODEL);
			
			Preferences.enableC2DM(context);
		} else {
			broadcastReceiverEnabled.setSummary(null);
			
			Preferences.disableC2DM(context);
		}
	}

	/**
	 * Shows "DisplayName: name" when a device ID is stored and no summary otherwise; the stored
	 * type must name a BroadcastReceiverType constant, since it is passed to valueOf.
	 */
	public static void validateBroadcastReceiverControl(Context context, ListPreference broadcastReceiverSelectedType) {
		SharedPreferences preferences = Preferences.get(context);
		
		broadcastReceiverSelectedType.setSummary(null);
		
		if(preferences.contains(BROADCAST_RECEIVER_SELECTED_ID)) {
    		broadcastReceiverSelectedType.setSummary(
    				Enum.valueOf(BroadcastReceiverType.class, preferences.getString(Preferences.BROADCAST_RECEIVER_SELECTED_TYPE, ""))
    					.getDisplayName() + ": " +
    					preferences.getString(BROADCAST_RECEIVER_SELECTED_NAME, ""));
    	}
	}
	
	/**
	 * Fetches the providers for a postal code and fills the provider list.
	 */
	public static void loadProviders(final Context context,
			final PreferenceScreen screen,
			final String postalCode,
			final EditTextPreference postalCodePreference,
			final ListPreference providerPreference,
			boolean isInResponseToUserAction) {
		// The dialog is always built, but shown only for a user change; the handler later uses
		// isShowing() to tell the two cases apart.
		final ProgressDialog providerLoader = new ProgressDialog(context);
		providerLoader.setMessage("Loading Cable/Satellite Providers...");
		providerLoader.setIndeterminate(true);
		if(isInResponseToUserAction) {
			providerLoader.show();
		}
		
		Handler handler = new Handler() {
			public void handleMessage(Message message) {
				switch(message.what) {
			        // On a network error the provider list is left as it was; only the dialog is
			        // closed and the failure logged.
			        case HttpConnection.DID_ERROR: {
			        	if(providerLoader.isShowing()) {
			        		providerLoader.dismiss();
			        	}
			        	
			        	Exception e = (Exception) message.obj;
			            e.printStackTrace();
			            
			            Log.i("RUWT", "Connection failed.");
			        	
			        	break;
			        }
			        case HttpConnection.DID_SUCCEED:
			        	try {
			                String response = (String) message.obj;
			                JSONObject resultObject = new JSONObject(response);
			                
			                JSONArray providers = resultObject.getJSONArray("results");
			            	
			                List<String> providerIDs = new ArrayList<String>();
			                List<String> providerNames = new ArrayList<String>();
			            	
			        		for(int i=0;i<providers.length();i++) {
			        			JSONObject provider = providers.getJSONObject(i);
			        			
			        			providerIDs.add(provider.getString("providerID"));
			        			
			        			// The label gets " - device" when a device field exists, and "
			        			// (community)" when the community is not USA; for example name X,
			        			// device HD, community USA gives "X - HD".
			        			providerNames.add(provider.getString("name") +
			        					((provider.has("device")) ? " - " + provider.getString("device") : "") +
			        					((!provider.optString("community").equals("USA")) ? " (" + provider.optString("community") + ")" : ""));
			        		}
			                
			                providerPreference.setEntryValues(providerIDs.toArray(new String[0]));
			                providerPreference.setEntries(providerNames.toArray(new String[0]));
			                providerPreference.setEnabled(true);
			            } catch(JSONException jsone) {
			                jsone.printStackTrace();
			                
			            } finally {
			            	// Only after a user change, when the dialog was shown, is the provider
			            	// list opened for the user, by simulating a click at the provider's
			            	// order plus one; any failure of that call is ignored.
			            	if(providerLoader.isShowing()) {
			            		providerLoader.dismiss();
			            		
			            		try {
				            		screen.onItemClick(null, null,
				            				providerPreference.getOrder() + 1,
				            				0);
			            		} catch(Exception e) {
			            		}
			            	}
			            }
			        	
			        	break;
			        // No providers for the code counts as an invalid code: passing null runs the
			        // else branch of validateProvider, clearing the summaries and disabling the
			        // list.
			        case HttpConnection.DID_NOT_FIND:
			        	Toast.makeText(context, "We weren't able to find any cable or satellite providers for " + postalCode + ".", Toast.LENGTH_LONG).show();
			        
			        	if(providerLoader.isShowing()) {
		            		providerLoader.dismiss();
		            	}
			        	
			        	validateProvider(context, screen,
		    	    			null,
		    	    			postalCodePreference,
		    	    			providerPreference,
		    	    			false);
			        	
			        	break;
			        default:
			        	break;
				}
			}
		};
		
		HttpConnection c = new HttpConnection(handler);
	    
	    // The request is asynchronous; results arrive in the handler above, on the thread that
	    // created it.
	    c.get(Utils.getAPIURL("http://static.api.listings.example/api/providers/" + postalCode + ".json"));
	}
	
	/**
	 * Removes all three selection keys and resets the list to the empty None value, so the summary
	 * and validateBroadcastReceiverControl show no device.
	 */
	public static void clearSelectedBroadcastReceiver(Context context, ListPreference broadcastReceiverSelectedType) {
		SharedPreferences.Editor editor = Preferences.get(context).edit();
		editor.remove(BROADCAST_RECEIVER_SELECTED_ID);
		editor.remove(BROADCAST_RECEIVER_SELECTED_NAME);
		editor.remove(BROADCAST_RECEIVER_SELECTED_TYPE);
		editor.commit();
		
		broadcastReceiverSelectedType.setValue("");
		broadcastReceiverSelectedType.setSummary(null);
	}
	
	public static void setupAlerts(final Context context,
			Preference alertsEnabled,
			Preference filterByFavoriteTeams,
			final CheckBoxPreference filterByTime) {
		
		// Change listeners run before the new value is saved, so getC2DMEnabledServicesCount still
		// counts alerts in their old state.
		alertsEnabled.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				if((Boolean) newValue) {
					Preferences.enableC2DM(context);
				} else {
					// Sync runs before unregistering, while the registration ID still exists,
					// because syncSettings sends nothing when that ID is empty.
					syncSettings(context);
					
					Preferences.disableC2DM(context);
				}
				
				return true;
			}
		});

		filterByFavoriteTeams.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				if((Boolean) newValue) {
					// Only warns when the list is empty; the switch is still turned on.
					if(DataManager.getInstance(context).getFavoriteTeams().length() == 0) {
						new AlertDialog.Builder(context)
							.setTitle("No Favorite Teams")
							.setMessage("You've asked for alerts for your favorite teams, but you haven't told us who they are.  Be sure to add teams to your favorites list, or you won't get any alerts.")
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							})
							.create().show();
					}
				}
				
				return true;
			}
		});
		
		updateTimeFilterSummary(context, filterByTime);
		
		// Declared before the start listener because that listener opens the end picker with it;
		// setting the end time is what finally checks the box.
		final TimePickerDialog.OnTimeSetListener filterByTimeEndChanged = new TimePickerDialog.OnTimeSetListener() {
	 		public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
	 			SharedPreferences.Editor editor = Preferences.get(context).edit();
	 			// Stores milliseconds since midnight; the largest value, 23:59, gives 86,340,000,
	 			// which fits in an int before widening to long.
	 			editor.putLong(ALERTS_FILTER_BY_TIME_END, ((selectedHour * 60) + selectedMinute) * 60 * 1000);
	 			editor.commit();
	 			
	 			filterByTime.setChecked(true);
	 			
	 			updateTimeFilterSummary(context, filterByTime);
	 		}
	 	};
	 	
	 	final TimePickerDialog.OnTimeSetListener filterByTimeStartChanged = new TimePickerDialog.OnTimeSetListener() {
	 		public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
	 			SharedPreferences.Editor editor = Preferences.get(context).edit();
	 			editor.putLong(ALERTS_FILTER_BY_TIME_START, ((selectedHour * 60) + selectedMinute) * 60 * 1000);
	 			editor.commit();
	 			
	 			// Now we need to set the end time
	 			int h = (int) Math.floor(Preferences.get(context).getLong(ALERTS_FILTER_BY_TIME_END, 0) / (1000 * 60 * 60));
	 			int m = (int) ((Preferences.get(context).getLong(ALERTS_FILTER_BY_TIME_END, 0) / (1000 * 60)) % 60);
	 			
	 			TimePickerDialog tpdEnd = new TimePickerDialog(context, filterByTimeEndChanged, h, m, false);
	 			tpdEnd.setTitle("End of Quiet Time");
	 			tpdEnd.show();
	 		}
	 	};
	 	
		// Turning the filter on returns false so the box stays unchecked until both pickers
		// finish; cancelling either picker leaves it off. Turning it off returns true at once.
		filterByTime.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				filterByTime.setSummary(null);
				
				if(!Boolean.valueOf(newValue.toString())) {
		 			return true;
		 		} else {
		 			// Integer division of 81,000,000 by 3,600,000 gives hour 22, and 81,000,000 /
		 			// 60,000 = 1350, modulo 60 gives minute 30.
		 			int h = (int) Math.floor(Preferences.get(context).getLong(ALERTS_FILTER_BY_TIME_START, 0) / (1000 * 60 * 60));
		 			int m = (int) ((Preferences.get(context).getLong(ALERTS_FILTER_BY_TIME_START, 0) / (1000 * 60)) % 60);
		 			
		 			TimePickerDialog tpdStart = new TimePickerDialog(context, filterByTimeStartChanged, h, m, false);
		 			tpdStart.setTitle("Start of Quiet Time");
		 			tpdStart.show();
		 			
		 			return false;
		 		}
			}
		});
	}
	
	/**
	 * Rebuilds the summary from the stored times; each time is applied to today's date only so it
	 * can be formatted as a clock time.
	 */
	public static void updateTimeFilterSummary(Context context, CheckBoxPreference filterByTime) {
		if(!filterByTime.isChecked()) {
			filterByTime.setSummary(null);
		} else {
			int startH = (int) Math.floor(Preferences.get(context).getLong(ALERTS_FILTER_BY_TIME_START, 0) / (1000 * 60 * 60));
			int startM = (int) ((Preferences.get(context).getLong(ALERTS_FILTER_BY_TIME_START, 0) / (1000 * 60)) % 60);
			int endH = (int) Math.floor(Preferences.get(context).getLong(ALERTS_FILTER_BY_TIME_END, 0) / (1000 * 60 * 60));
			int endM = (int) ((Preferences.get(context).getLong(ALERTS_FILTER_BY_TIME_END, 0) / (1000 * 60)) % 60);
			
			GregorianCalendar startCalendar = new GregorianCalendar();
			startCalendar.set(Calendar.HOUR_OF_DAY, startH);
			startCalendar.set(Calendar.MINUTE, startM);
			
			GregorianCalendar endCalendar = new GregorianCalendar();
			endCalendar.set(Calendar.HOUR_OF_DAY, endH);
			endCalendar.set(Calendar.MINUTE, endM);
			
			// A start later than the end, such as 22:30 to 7:00, is shown as is, meaning quiet
			// time runs across midnight.
			filterByTime.setSummary("Alerts will be silent from " +
					Utils.formatShortTime(startCalendar.getTime()) + " to " +
					Utils.formatShortTime(endCalendar.getTime()) + ".");
		}
	}
	
	public static void setupAbout(Context context, Preference versionNumber) {
		// Shows the version in the about section; context is not used.
		versionNumber.setSummary("version " + MainActivity.getApplicationVersion());
	}
	
	public static void enableC2DM(Context context) {
		// Registers only when neither switch counts as on, which during a change listener means
		// the switch being turned on is the first.
		if(getC2DMEnabledServicesCount(context) == 0) {
			C2DMessaging.register(context, "c2dm@sender.example");
		}
	}
	
	public static void disableC2DM(Context context) {
		// Unregisters only when exactly one switch counts as on, which during a change listener is
		// the one being turned off; with both on, the other still needs the registration.
		if(getC2DMEnabledServicesCount(context) == 1) {
			C2DMessaging.unregister(context);
		}
	}
	
	/**
	 * Counts the two features that need push messages, from the saved values, giving 0, 1 or 2.
	 */
	private static int getC2DMEnabledServicesCount(Context context) {
		int count = 0;
		
		SharedPreferences preferences = Preferences.get(context);
		
		if(preferences.getBoolean(ALERTS_ENABLED, false)) {
			count++;
		}
		
		if(preferences.getBoolean(BROADCAST_RECEIVER_ENABLED, false)) {
			count++;
		}
		
		return count;
	}

	/**
	 * Header-path fragment for the about section; it reuses setupAbout with the hosting activity
	 * as context.
	 */
	public static class About extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			addPreferencesFromResource(R.xml.preferences_about);
			
			Preferences.setupAbout(getActivity(),
					findPreference(Preferences.APP_VERSION_NUMBER));
		}
	}

	/**
	 * Header-path fragment for alerts, using the same listeners as the single-list path.
	 */
	public static class Alerts extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			addPreferencesFromResource(R.xml.preferences_alerts);
			
			Preferences.setupAlerts(getActivity(),
					findPreference(Preferences.ALERTS_ENABLED),
					findPreference(Preferences.ALERTS_FILTER_BY_FAVORITE_TEAMS),
					(CheckBoxPreference) findPreference(Preferences.ALERTS_FILTER_BY_TIME));
		}
	}

	/**
	 * Header-path fragment for sports; every click goes to handleSportClick, whatever the key.
	 */
	public static class Sports extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			addPreferencesFromResource(R.xml.preferences_sports);
			
			Preferences.setupSports();
		}
		
	    @Override
	    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
	    	Preferences.handleSportClick(getActivity(), preferenceScreen, preference);
	    	
	    	// Always reports the click as handled, so no default action runs for any item in this
	    	// fragment.
	    	return true;
	    }
	}

	/**
	 * Header-path fragment for the TV section; the keys passed must exist in preferences_tv, since
	 * setupTV uses every one without a null check.
	 */
	public static class TV extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			addPreferencesFromResource(R.xml.preferences_tv);
			
			Preferences.setupTV(getActivity(),
					(PreferenceScreen) findPreference(Preferences.PREFERENCE_SCREEN_TV),
					(PreferenceCategory) findPreference(Preferences.PROVIDER_CATEGORY),
					(EditTextPreference) findPreference(Preferences.POSTAL_CODE),
					(ListPreference) findPreference(Preferences.PROVIDER_ID),
					findPreference(Preferences.STATIONS_LIST),
					(PreferenceCategory) findPreference(Preferences.BROADCAST_RECEIVER_CATEGORY),
					(ListPreference) findPreference(Preferences.BROADCAST_RECEIVER_ACCOUNT),
					(CheckBoxPreference) findPreference(Preferences.BROADCAST_RECEIVER_ENABLED),
					(ListPreference) findPreference(Preferences.BROADCAST_RECEIVER_SELECTED_TYPE),
					findPreference(Preferences.BROADCAST_RECEIVER_FAQ));
		}
	}
}
