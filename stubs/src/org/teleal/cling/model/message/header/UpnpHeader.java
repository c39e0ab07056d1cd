/*
 * Stand-in for the Cling UPnP library, which can't be had here: only what DeviceDiscoverer uses
 * of its search for devices on the local network.
 */
package org.teleal.cling.model.message.header;

public abstract class UpnpHeader {
  /** The header's value as it is sent. */
  public abstract String getString();
}
