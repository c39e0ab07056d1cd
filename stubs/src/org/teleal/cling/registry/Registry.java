/*
 * Stand-in for the Cling UPnP library, which can't be had here: only what DeviceDiscoverer uses
 * of its search for devices on the local network.
 */
package org.teleal.cling.registry;

import java.util.LinkedHashMap;
import java.util.Map;

import org.teleal.cling.model.meta.RemoteDevice;

/** The devices found so far, by description location; each is announced to the listeners once. */
public class Registry {
  /**
   * Entries never expire here, so remoteDeviceRemoved is never called, unlike the library, which
   * drops devices whose announcements lapse.
   */
  private final Map<String, RemoteDevice> m_devices = new LinkedHashMap<String, RemoteDevice>();
  private final RegistryListener[] m_listeners;

  public Registry(RegistryListener... listeners) {
    m_listeners = listeners;
  }

  public synchronized boolean hasLocation(String location) {
    return m_devices.containsKey(location);
  }

  public void addRemoteDevice(String location, RemoteDevice device) {
    synchronized (this) {
      if (m_devices.put(location, device) != null)
        return;
    }
    for (RegistryListener listener : m_listeners)
      listener.remoteDeviceAdded(this, device);
  }
}
