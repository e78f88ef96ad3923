/*
 * Declares a public class in the device package with no members.
 */
package com.prinoro.smart.bussiness.ysdevice;

public class BtDeviceConnecter {
}
