/*
 * Stand-in for the Cling UPnP library, which can't be had here: only what DeviceDiscoverer uses
 * of its search for devices on the local network.
 */
package org.teleal.cling.model.meta;

import java.net.URL;

public class RemoteDevice {
  private final DeviceDetails m_details;

  /**
   * The library's device also carries an identity, type and services.
   */
  public RemoteDevice(String friendlyName, String modelDescription, URL baseURL) {
    m_details = new DeviceDetails(friendlyName, new ModelDetails(modelDescription), baseURL);
  }

  public DeviceDetails getDetails() {
    return m_details;
  }
}
