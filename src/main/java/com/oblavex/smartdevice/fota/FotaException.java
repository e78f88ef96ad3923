/*
 * Checked exception carrying a message, passed to a subscriber's onError when a firmware update
 * step fails.
 */
package com.oblavex.smartdevice.fota;

public class FotaException extends Exception
{
    public FotaException(String message)
    {
        super(message);
    }
}
