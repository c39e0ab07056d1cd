/*
 * Stand-in for the Cling UPnP library, which can't be had here: only what DeviceDiscoverer uses
 * of its search for devices on the local network.
 */
package org.teleal.cling.model.message.header;

/** The search target of every device. */
public class STAllHeader extends UpnpHeader {
  @Override
  public String getString() {
    return "ssdp:all";
  }
}
