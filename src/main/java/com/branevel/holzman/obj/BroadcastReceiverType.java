/*
 * Describes each supported set-top receiver type by the strings used to display it and to find it
 * by mDNS, and tests a connection to one. confirmConnection picks a per-type test that shows a
 * progress dialog, probes the receiver on a background thread, and posts results back with
 * runOnUiThread. On success the IP address, device name and enum constant name are written to
 * shared preferences under three broadcast_receiver_selected keys; on failure the selection is
 * cleared through Preferences. Either way the finally block asks Preferences to revalidate the
 * ListPreference on the UI thread. getFAQDialog supplies the troubleshooting text for each type.
 */
package com.branevel.holzman.obj;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.ListPreference;
import android.widget.Toast;

import com.branevel.holzman.Preferences;
import com.branevel.holzman.utils.Utils;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;

import org.apache.commons.net.telnet.TelnetClient;
import org.json.JSONException;
import org.json.JSONObject;

public enum BroadcastReceiverType
{
	/**
	 * Arguments are display name, set-top box name, mDNS service type and mDNS service name, in
	 * that order; a null leaves that value unset, so getServiceType and getServiceName return null
	 * for constants built with null there, such as GOOGLE_TV.
	 */
	DIRECTV("DIRECTV", "DIRECTV receiver", null, "DIREC"),
	GOOGLE_TV("Google TV", "Google TV", null, null),
	TIVO("TiVo", "TiVo", "_tivo-device._tcp.local.", null);
	
	/**
	 * The name of this {@link BroadcastReceiverType}, as presented to the user.
	 */
	private final String m_displayName;
	
	/**
	 * The set-top box name of this {@link BroadcastReceiverType}.
	 */
	private final String m_stbName;
	
	/**
	 * The mDNS service type for this {@link BroadcastReceiverType}.
	 */
	private final String m_serviceType;
	
	/**
	 * The mDNS service name for this {@link BroadcastReceiverType}.
	 */
	private final String m_serviceName;
	
	private BroadcastReceiverType(String displayName, String stbName, String serviceType, String serviceName)
	{
		m_displayName = displayName;
		m_stbName = stbName;
		m_serviceType = serviceType;
		m_serviceName = serviceName;
	}
	
	public String getDisplayName()
	{
		return m_displayName;
	}
	
	public String getSTBName()
	{
		return m_stbName;
	}
	
	public String getServiceType()
	{
		return m_serviceType;
	}
	
	public String getServiceName()
	{
		return m_serviceName;
	}
	
	/**
	 * EnumSet iterates in declaration order, so index i of the result matches values()[i]; with
	 * the current constants the array is DIRECTV, Google TV, TiVo, which lets a list built from it
	 * map a chosen position back to a constant.
	 */
	public static String[] names()
	{
		Collection<String> names = new ArrayList<String>();
		for (BroadcastReceiverType type : EnumSet.allOf(BroadcastReceiverType.class))
		{
			names.add(type.getDisplayName());
		}
		return names.toArray(new String[0]);
	}
	
	/**
	 * Picks the message by comparing this constant; each branch builds but does not show the
	 * dialog, so the caller must call show(). The Close button adds nothing to the dismissal
	 * AlertDialog performs on any button press, and the neutral button opens a mailto
	 * ACTION_SENDTO intent from the given activity.
	 */
	public AlertDialog getFAQDialog(final Activity activity)
	{
		if (this.equals(BroadcastReceiverType.DIRECTV))
		{
			return new AlertDialog.Builder(activity)
					.setTitle("DIRECTV FAQ")
					.setMessage("We're sorry we couldn't find a DIRECTV receiver on your network.  Here are some things to check:\n\n" +
							"- Your DIRECTV needs to be connected to your home network, and must be model H21 or newer, or HR20 or newer.\n\n" +
							"- On your DIRECTV receiver, go to Menu > Setup > System Setup > Whole-Home, and make sure External Access is set to \"Allow\".\n\n" +
							"- On your DIRECTV receiver, go to Menu > Setup > System Setup > Info & Test > More system info, and look for your \"IP Address\".  It will likely start with something like \"192.168\"--write this down.  If the receiver doesn't have an address or if the address starts with \"169.254\", your receiver isn't connected to your network.\n\n" +
							"- On your phone, open your Browser and enter the IP address of your receiver, followed by \":8080\" (i.e. 192.168.1.100:8080).  You should see a page come up with some text, and the word \"status\" on the first line.  If it doesn't, either your phone isn't on the same network as your receiver, or something is blocking communication between the two.\n\n" + 
							"- If all of this has worked correctly, go back and restart the process to connect to your DIRECTV receiver.  If it fails to find it again, enter the IP address of your receiver manually when you're given the choice.\n\n\n" +
							"If none of this is working, email Sam at sam@support.example, and tell him that he's an embarrassingly bad programmer.")
					.setPositiveButton("Close", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
						}
					})
					.setNeutralButton("Email Sam", new DialogInterface.OnClickListener()
					{
					    public void onClick(DialogInterface dialog, int whichButton)
					    {
					    	// ACTION_SENDTO with a mailto URI limits the handlers offered to email
					    	// apps.
					    	Intent intent = new Intent(Intent.ACTION_SENDTO);
					    	intent.setData(Uri.parse("mailto:sam@support.example"));
					    	activity.startActivity(intent);
					    }
					})
					.create();
		}
		else if (this.equals(BroadcastReceiverType.TIVO))
		{
			return new AlertDialog.Builder(activity)
			.setTitle("TiVo FAQ")
			.setMessage("We're sorry we couldn't find a TiVo receiver on your network.  Here are some things to check:\n\n" +
					"- On your TiVo, go to Settings > Remote > Network Remote Control, and make sure \"Allow\" is selected.\n\n" +
					"- On your TiVo, go to Settings > Network & Phone, and look for your \"IP Address\".  It will likely start with something like \"192.168\".  Write this down.\n\n" +
					"- On your phone, open your Browser and enter the IP address of your TiVo.  You should see a page come up with the TiVo logo.  If it doesn't, either your phone isn't on the same network as your TiVo, or something is blocking communication between the two.\n\n" + 
					"- If all of this has worked correctly, go back and restart the process to connect to your TiVo.  If it fails to find it again, enter the IP address manually when you're given the choice.\n\n\n" +
					"If none of this is working, email Sam at sam@support.example, and tell him that he's a horrible programmer.")
			.setPositiveButton("Close", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
				}
			})
			.setNeutralButton("Email Sam", new DialogInterface.OnClickListener()
			{
			    public void onClick(DialogInterface dialog, int whichButton)
			    {
			    	Intent intent = new Intent(Intent.ACTION_SENDTO);
			    	intent.setData(Uri.parse("mailto:sam@support.example"));
			    	activity.startActivity(intent);
			    }
			})
			.create();
		}
		else if (this.equals(BroadcastReceiverType.GOOGLE_TV))
		{
			return new AlertDialog.Builder(activity)
			.setTitle("Google TV FAQ")
			.setMessage("We're sorry we couldn't connect to your Google TV.  Here are some things to check:\n\n" +
					"- Make sure the Are You Watching This?! app is installed on your Google TV device.\n\n" +
					"- On your Google TV device, make sure \"Allow Remote Control\" is checked in the TV section of the Options screen.\n\n" +
					"- Make sure the \"Account\" listed in the TV section of the Options screen is the same on your Google TV as it is on your phone/tablet.\n\n\n" +
					"If none of this is working, email Sam at sam@support.example, and tell him that he's an atrocious programmer.")
			.setPositiveButton("Close", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
				}
			})
			.setNeutralButton("Email Sam", new DialogInterface.OnClickListener()
			{
			    public void onClick(DialogInterface dialog, int whichButton)
			    {
			    	Intent intent = new Intent(Intent.ACTION_SENDTO);
			    	intent.setData(Uri.parse("mailto:sam@support.example"));
			    	activity.startActivity(intent);
			    }
			})
			.create();
		}
		else
		{
			// Reached only by a constant without a branch above; all three current constants have
			// one, so a type added later returns null unless a branch is added for it.
			return null;
		}
	}
	
	/**
	 * Only DIRECTV and TIVO have a test; for GOOGLE_TV the call returns without showing anything
	 * or touching preferences. The chosen test creates and shows a ProgressDialog on the calling
	 * thread before starting its worker, so this is meant to be called from the UI thread.
	 */
	public static void confirmConnection(Activity activity, ListPreference broadcastReceiverSelectedType, BroadcastReceiverType type, String ipAddress, String deviceName)
	{
		if (type.equals(BroadcastReceiverType.DIRECTV))
		{
			confirmDIRECTVConnection(activity, broadcastReceiverSelectedType, type, ipAddress, deviceName);
		}
		else if (type.equals(BroadcastReceiverType.TIVO))
		{
			confirmTiVoConnection(activity, broadcastReceiverSelectedType, type, ipAddress, deviceName);
		}
	}
	
	private static void confirmDIRECTVConnection(final Activity activity, final ListPreference broadcastReceiverSelectedType, final BroadcastReceiverType type, final String ipAddress, final String deviceName)
	{
		// Shown before the thread starts and dismissed in the finally block, so it stays up for
		// the whole probe, including every failure path.
		final ProgressDialog connectToDevice = new ProgressDialog(activity);
		connectToDevice.setMessage("Testing DIRECTV connection...");
		connectToDevice.setIndeterminate(true);
		connectToDevice.show();
		
		new Thread(
				new Runnable()
				{
					public void run()
					{
						try
						{
							// Asks the receiver's HTTP interface on port 8080 to tune; the same
							// request proves the address is reachable, and its JSON reply decides
							// which of the outcomes below follows.
							String tuneResponse = Utils.getURLResponseText("http://" + ipAddress + ":8080/tv/tune?major=206");
							
							if (tuneResponse == null)
							{
								// A null response is turned into an exception so it reaches the
								// outer catch and gets the same "unable to connect" handling as a
								// network error.
								throw new RuntimeException();
							}
							try
							{
								// Expects a body shaped like {"status":{"code":200}}; a missing
								// status object or code, or a body that isn't JSON, throws
								// JSONException, which the inner catch reports as "not a DIRECTV
								// receiver" after clearing the selection.
								final int responseCode = new JSONObject(tuneResponse).getJSONObject("status").getInt("code");
								
								// Only code 200 saves the selection; any other code, for example
								// 403, leaves preferences as they were and shows a dialog quoting
								// that code.
								if (responseCode == 200)
								{
									activity.runOnUiThread(new Runnable()
									{
										public void run()
										{
											// commit() writes synchronously, and this runnable is
											// queued before the one posted from finally, so
											// validation sees the new values.
											SharedPreferences.Editor editor = Preferences.get(activity).edit();
											editor.putString("broadcast_receiver_selected_id", ipAddress);
											editor.putString("broadcast_receiver_selected_name", deviceName);
											editor.putString("broadcast_receiver_selected_type", type.name());
											editor.commit();
											
											Toast.makeText(activity, "You have successfully connected to your DIRECTV!", Toast.LENGTH_LONG).show();
										}
									});
								}
								else
								{
									// Nothing is saved or cleared on this path; the user only gets
									// the settings hint, and validation still runs afterwards from
									// finally.
									activity.runOnUiThread(new Runnable()
									{
										public void run()
										{
											new AlertDialog.Builder(activity)
											.setTitle("You're almost there!")
											.setMessage("We found your DIRECTV receiver, but it's not letting us change the channel.\n\n" +
													"On your DIRECTV receiver, go to Menu > Setup > System Setup > Whole-Home, and set External Access to \"Allow\".  " +
													"Once that's done, you should be able to connect.\n\n" +
													"If this doesn't fix the problem, please email Sam at sam@support.example and tell him you got a '"+responseCode+"' error while trying to connect to your DIRECTV.  Oh, and also tell him that he's a really, really bad programmer.")
											.setPositiveButton("OK", new DialogInterface.OnClickListener()
											{
												public void onClick(DialogInterface dialog, int whichButton)
												{
												}
											})
											.create()
											.show();
										}
									});
								}
							}
							catch (JSONException e)
							{
								activity.runOnUiThread(new Runnable()
								{
									public void run()
									{										
										Preferences.clearSelectedBroadcastReceiver(activity, broadcastReceiverSelectedType);
										Toast.makeText(activity, "We found something at "+ipAddress+", but it doesn't seem to be a DIRECTV receiver.  Please double-check the IP address.", Toast.LENGTH_LONG).show();
									}
								});
							}
						}
						catch (Exception e)
						{
							// Catches network errors and the null-response exception; a
							// JSONException never reaches here because the inner catch handles it
							// first.
							activity.runOnUiThread(new Runnable()
							{
								public void run()
								{
									Preferences.clearSelectedBroadcastReceiver(activity, broadcastReceiverSelectedType);
									Toast.makeText(activity, "We weren't able to connect to your DIRECTV receiver.  Please double-check the IP address.", Toast.LENGTH_LONG).show();
								}
							});
							// Printed on the background thread after the toast has been queued, so
							// logging never delays the message.
							Utils.printStackTrace(e);
						}
						finally
						{
							// Runs for every outcome; validation is posted after whichever result
							// runnable was queued, so it sees the preferences that runnable wrote
							// or cleared.
							connectToDevice.dismiss();
							
							activity.runOnUiThread(new Runnable()
							{
								public void run()
								{
									Preferences.validateBroadcastReceiverControl(activity, broadcastReceiverSelectedType);
								}
							});
						}
					}
				}).start();
	}
	
	/**
	 * Unlike the DIRECTV test this sends no command: a TCP connection to port 31339 that opens and
	 * then closes without error counts as success.
	 */
	private static void confirmTiVoConnection(final Activity activity, final ListPreference broadcastReceiverSelectedType, final BroadcastReceiverType type, final String ipAddress, final String deviceName)
	{
		final ProgressDialog connectToTivo = new ProgressDialog(activity);
		connectToTivo.setMessage("Testing TiVo connection...");
		connectToTivo.setIndeterminate(true);
		connectToTivo.show();
		
		new Thread(
				new Runnable()
				{
					public void run()
					{
						try
						{
							// Any failure, such as an unresolvable name or a refused or timed-out
							// connection, lands in the catch below; InetAddress.getByName does a
							// DNS lookup here on the background thread when ipAddress is a host
							// name rather than a literal address.
							TelnetClient telnetClient = new TelnetClient();
							telnetClient.connect(InetAddress.getByName(ipAddress), 31339);
							telnetClient.disconnect();
							
							activity.runOnUiThread(new Runnable()
							{
								public void run()
								{
									// Writes the same three keys as the DIRECTV success path, so
									// later code reads a selected receiver the same way for both
									// types.
									SharedPreferences.Editor editor = Preferences.get(activity).edit();
									editor.putString("broadcast_receiver_selected_id", ipAddress);
									editor.putString("broadcast_receiver_selected_name", deviceName);
									editor.putString("broadcast_receiver_selected_type", type.name());
									editor.commit();
									
									Toast.makeText(activity, "You have successfully connected to your TiVo!", Toast.LENGTH_SHORT).show();
								}
							});
						}
						catch (Exception e)
						{
							activity.runOnUiThread(new Runnable()
							{
								public void run()
								{
									// Clears the selection before the toast, and the validation
									// posted from finally then runs against the cleared
									// preferences.
									Preferences.clearSelectedBroadcastReceiver(activity, broadcastReceiverSelectedType);
									Toast.makeText(activity, "We were unable to connect to your TiVo.  Please double-check the IP address.", Toast.LENGTH_SHORT).show();
								}
							});
						}
						finally
						{
							// Dismissed for success and failure alike, since both paths end here.
							connectToTivo.dismiss();
							
							activity.runOnUiThread(new Runnable()
							{
								public void run()
								{
									Preferences.validateBroadcastReceiverControl(activity, broadcastReceiverSelectedType);
								}
							});
						}
					}
				}).start();
	}
}
