/*
 * Stand-in for the Cling UPnP library, which can't be had here: only what DeviceDiscoverer uses
 * of its search for devices on the local network.
 */
package org.teleal.cling.model.meta;

import java.net.URL;

public class DeviceDetails {
  private final String m_friendlyName;
  private final ModelDetails m_modelDetails;
  private final URL m_baseURL;

  /**
   * The library's details also hold manufacturer, serial number and more.
   */
  public DeviceDetails(String friendlyName, ModelDetails modelDetails, URL baseURL) {
    m_friendlyName = friendlyName;
    m_modelDetails = modelDetails;
    m_baseURL = baseURL;
  }

  public String getFriendlyName() {
    return m_friendlyName;
  }

  public ModelDetails getModelDetails() {
    return m_modelDetails;
  }

  public URL getBaseURL() {
    return m_baseURL;
  }
}
