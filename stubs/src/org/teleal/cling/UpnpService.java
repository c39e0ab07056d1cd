/*
 * Stand-in for the Cling UPnP library, which can't be had here: only what DeviceDiscoverer uses
 * of its search for devices on the local network.
 */
package org.teleal.cling;

import org.teleal.cling.controlpoint.ControlPoint;

/**
 * The library's service also hands out its registry, router and configuration.
 */
public interface UpnpService {
  ControlPoint getControlPoint();

  void shutdown();
}
