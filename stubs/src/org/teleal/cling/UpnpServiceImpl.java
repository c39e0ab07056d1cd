/*
 * Stand-in for the Cling UPnP library, which can't be had here: only what DeviceDiscoverer uses
 * of its search for devices on the local network.
 */
package org.teleal.cling;

import org.teleal.cling.android.AndroidUpnpServiceConfiguration;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.registry.RegistryListener;

public class UpnpServiceImpl implements UpnpService {
  private final ControlPoint m_controlPoint;

  public UpnpServiceImpl(AndroidUpnpServiceConfiguration configuration, RegistryListener... listeners) {
    m_controlPoint = new ControlPoint(configuration, new Registry(listeners));
  }

  public ControlPoint getControlPoint() {
    return m_controlPoint;
  }

  /**
   * Only the search stops; the library also shuts down its registry and router, calling the
   * listeners' beforeShutdown and afterShutdown.
   */
  public void shutdown() {
    m_controlPoint.shutdown();
  }
}
