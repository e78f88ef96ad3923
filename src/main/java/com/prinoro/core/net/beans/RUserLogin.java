package com.prinoro.core.net.beans;

/**
 * Filename:    RUserLogin
 */
public class RUserLogin {
}
