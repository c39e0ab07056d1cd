/*
 * Stand-in for the Cling UPnP library, which can't be had here: only what DeviceDiscoverer uses
 * of its search for devices on the local network.
 */
package org.teleal.cling.model.meta;

public class ModelDetails {
  private final String m_modelDescription;

  /**
   * The library also keeps model name, number and URI here.
   */
  public ModelDetails(String modelDescription) {
    m_modelDescription = modelDescription;
  }

  public String getModelDescription() {
    return m_modelDescription;
  }
}
