/*
 * Reads the device's network hardware address for wlan0 by running cat, falls back to reading the
 * eth0 sysfs file, and then to a value kept in BluetoothMacCache. A non-empty wlan0 result is
 * written to that cache, so a later call can still answer when neither interface can be read. If
 * every source fails, the empty string is returned.
 */
package com.oblavex.smartdevice.init;

import android.content.Context;

import com.oblavex.smartdevice.protocol.BluetoothMacCache;

import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;

public class MacUtils
{

    public static String getMac( Context context )
    {
        String mac = "";
        String str = "";
        Process pp = null;
        LineNumberReader input = null;

        try
        {
            // wlan0
            pp = Runtime.getRuntime().exec( "cat /sys/class/net/wlan0/address " );
            InputStreamReader ir = new InputStreamReader( pp.getInputStream() );
            input = new LineNumberReader( ir );

            // Only the first line of command output is taken; if the command prints nothing, mac
            // stays empty.
            while( null != str )
            {
                str = input.readLine();
                if ( str != null )
                {
                    mac = str.trim();
                    break;
                }
            }

        }
        catch ( Exception ex )
        {
            ex.printStackTrace();
        }
        finally
        {
            // Closing the reader and destroying the process happen even when exec or reading
            // threw, so the child process is not left running.
            if ( input != null )
            {
                try
                {
                    input.close();
                }
                catch ( IOException ignored )
                {
                }
            }
            if ( pp != null )
            {
                pp.destroy();
            }
        }

        // fall back to eth0
        if ( mac == null || "".equals( mac ) )
        {

            try
            {
                // The eth0 text is upper-cased and cut to 17 characters, the length of an address
                // such as 00:11:22:33:44:55, which drops the trailing newline; this result is not
                // cached. A missing or shorter file throws, and the code goes on to the cache.
                return loadFileAsString( "/sys/class/net/eth0/address" ).toUpperCase().substring( 0, 17 );
            }
            catch ( Exception e )
            {
                e.printStackTrace();
            }
        }

        // Here mac is empty only if wlan0 gave nothing and the eth0 read failed, so the cached
        // value is returned when present.
        if ( mac.equals( "" ) )
        {

            if ( BluetoothMacCache.getBluetoothMac( context ) != null )
                return BluetoothMacCache.getBluetoothMac( context );
        }
        else
        {

            BluetoothMacCache.saveBluetoothMac( context, mac );
        }

        return mac;
    }

    private static String loadFileAsString( String fileName ) throws IOException
    {
        StringBuilder text = new StringBuilder();
        FileReader reader = new FileReader( fileName );
        text.append( loadReaderAsString( reader ) );
        reader.close();
        return text.toString();
    }

    private static String loadReaderAsString( Reader reader )
        throws IOException
    {

        StringBuilder fileContent = new StringBuilder();
        char[] buffer = new char[4096];
        // read returns -1 at end of stream, ending the loop; each pass appends only the n
        // characters actually filled.
        for ( int n; ( n = reader.read( buffer ) ) >= 0; )
        {
            fileContent.append( buffer, 0, n );
        }

        return fileContent.toString();
    }

}
