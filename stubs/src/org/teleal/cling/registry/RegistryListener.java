/*
 * Stand-in for the Cling UPnP library, which can't be had here: only what DeviceDiscoverer uses
 * of its search for devices on the local network.
 */
package org.teleal.cling.registry;

import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;

public interface RegistryListener {
  /**
   * Of these, this stub's Registry only ever calls remoteDeviceAdded.
   */
  void remoteDeviceDiscoveryStarted(Registry registry, RemoteDevice device);

  void remoteDeviceDiscoveryFailed(Registry registry, RemoteDevice device, Exception ex);

  void remoteDeviceAdded(Registry registry, RemoteDevice device);

  void remoteDeviceUpdated(Registry registry, RemoteDevice device);

  void remoteDeviceRemoved(Registry registry, RemoteDevice device);

  void localDeviceAdded(Registry registry, LocalDevice device);

  void localDeviceRemoved(Registry registry, LocalDevice device);

  void beforeShutdown(Registry registry);

  void afterShutdown();
}
