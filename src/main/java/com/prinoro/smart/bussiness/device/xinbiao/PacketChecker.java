/*
 * An empty class with no fields or methods.
 */
package com.prinoro.smart.bussiness.device.xinbiao;

public class PacketChecker {

}
