/*
 * Stand-in for the Cling UPnP library, which can't be had here: only what DeviceDiscoverer uses
 * of its search for devices on the local network.
 */
package org.teleal.cling.model.meta;

/** A device this app would itself offer; the search never finds one. */
public class LocalDevice {
}
