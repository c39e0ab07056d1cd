package com.branevel.holzman.pairing;

import android.net.wifi.WifiManager;

import com.branevel.holzman.obj.BroadcastReceiverType;
import com.branevel.holzman.utils.Utils;

import java.util.ArrayList;
import java.util.Collection;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

import org.teleal.cling.UpnpService;
import org.teleal.cling.UpnpServiceImpl;
import org.teleal.cling.android.AndroidUpnpServiceConfiguration;
import org.teleal.cling.model.message.header.STAllHeader;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.registry.RegistryListener;

/**
 * Runs a one-shot discovery for the given receiver type on its own thread. Devices are appended as
 * they answer, so readers may see partial results. The search goes on until the thread is
 * interrupted.
 */
public class DeviceDiscoverer extends Thread
{
	//////////////////////////
	// PRIVATE MEMBERS
	//////////////////////////
	
	private Collection<String> m_deviceNames = new ArrayList<String>();
	/**
	 * Kept index-aligned with m_deviceNames: every add writes both lists in the same order, while
	 * holding m_deviceNames as the readers do, so entry i of each describes the same device.
	 */
	private Collection<String> m_deviceIPAddresses = new ArrayList<String>();
	
	private BroadcastReceiverType m_deviceType;
	private WifiManager m_wifiManager;
	
	//////////////////////////
	// CONSTRUCTORS
	//////////////////////////
	
	public DeviceDiscoverer (BroadcastReceiverType deviceType, WifiManager wifiManager)
	{
		m_deviceType = deviceType;
		m_wifiManager = wifiManager;
	}
	
	//////////////////////////
	// METHODS
	//////////////////////////
	
	@Override
	public void run()
	{
		UpnpService clingService = null;
		JmDNS jmdns = null;
		try
		{
			// Any other receiver type starts no discovery, and both lists stay empty.
			if (m_deviceType.equals(BroadcastReceiverType.DIRECTV))
			{
				AndroidUpnpServiceConfiguration clingConfiguration = new AndroidUpnpServiceConfiguration(m_wifiManager);
				clingService = new UpnpServiceImpl(clingConfiguration, m_clingListener);
	
				// Searches for all device types. Results arrive later through m_clingListener.
				clingService.getControlPoint().search(new STAllHeader()); 
			}
			
			else if (m_deviceType.equals(BroadcastReceiverType.TIVO))
			{
				jmdns = JmDNS.create();
				
				// Registers for services of this type's service type and returns at once. Devices
				// come in through JMDNSListener.
				jmdns.addServiceListener(m_deviceType.getServiceType(), new JMDNSListener());
			}

			// The search goes on until the caller interrupts this thread at the end of its time.
			sleep(Long.MAX_VALUE);
		}
		catch (InterruptedException e) { }
		catch (Exception e) { e.printStackTrace(); }

		// Ending the search frees its threads and sockets; the devices found so far stay listed.
		try
		{
			if (clingService != null)
				clingService.shutdown();
			if (jmdns != null)
				jmdns.close();
		}
		catch (Exception e) { e.printStackTrace(); }
	}
	
	public String[] getDeviceNames()
	{
		// Returns a copy, which is empty if nothing has been found yet.
		synchronized (m_deviceNames)
		{
			return m_deviceNames.toArray(new String[m_deviceNames.size()]);
		}
	}
	
	public String[] getDeviceIPAddresses()
	{
		synchronized (m_deviceNames)
		{
			return m_deviceIPAddresses.toArray(new String[m_deviceNames.size()]);
		}
	}
	
	//////////////////////////
	// ANONYMOUS CLASSES
	//////////////////////////
	
	private RegistryListener m_clingListener = new RegistryListener() {

		@Override
		public void localDeviceAdded (Registry clingRegistry, LocalDevice clingDevice) { }

		@Override
		public void localDeviceRemoved (Registry clingRegistry,	LocalDevice clingDevice) { }

		@Override
		public void remoteDeviceAdded (Registry clingRegistry, RemoteDevice clingDevice)
		{
			try
			{
				String deviceName = clingDevice.getDetails().getFriendlyName();
				
				// Only devices whose friendly name contains the type's service name are kept. The
				// stored name is the model description, not the friendly name.
				if	(deviceName.indexOf(m_deviceType.getServiceName()) != -1)
				{
					deviceName = clingDevice.getDetails().getModelDetails().getModelDescription();
					
					String deviceIPAddress = clingDevice.getDetails().getBaseURL().toString();
					deviceIPAddress = deviceIPAddress.replace("http://", "").replaceAll(":[0-9]*", "");
					
					synchronized (m_deviceNames)
					{
						m_deviceNames.add(deviceName);
						m_deviceIPAddresses.add(deviceIPAddress);
					}
				}
			}
			catch (Exception e) { Utils.printStackTrace(e); }
		}

		@Override
		public void remoteDeviceDiscoveryFailed (Registry clingRegistry, RemoteDevice clingDevice, Exception ex) { }

		@Override
		public void remoteDeviceDiscoveryStarted (Registry clingRegistry, RemoteDevice clingDevice) { }

		@Override
		public void remoteDeviceUpdated (Registry clingRegistry, RemoteDevice clingDevice) { }

		@Override
		public void remoteDeviceRemoved (Registry clingRegistry, RemoteDevice clingDevice) { }

		@Override
		public void beforeShutdown (Registry clingRegistry) { }

		@Override
		public void afterShutdown () { }
		
	};
	
	private class JMDNSListener implements ServiceListener
	{
		@Override
		public void serviceAdded (ServiceEvent event)
		{
			try
			{
				// Looks up the full service record by type and name, so that address and
				// properties are available.
				ServiceInfo info = event.getDNS().getServiceInfo(event.getType(), event.getName());
	
				// Display name is the "platformName" property followed by the service name in
				// parentheses.
				String deviceName = info.getPropertyString("platformName") + " (" + info.getName() + ")";
				String deviceIPAddress = info.getInetAddresses()[0].toString().replace("/", "");
				
				synchronized (m_deviceNames)
				{
					m_deviceNames.add(deviceName);
					m_deviceIPAddresses.add(deviceIPAddress);
				}
			}
			catch (Exception e) { Utils.printStackTrace(e); }
		}

		@Override
		public void serviceRemoved (ServiceEvent event) { }

		@Override
		public void serviceResolved (ServiceEvent event) { }
	}
	
}
