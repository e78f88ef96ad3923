/*
 * A Frame whose payload is one command-code byte followed by the given bytes, sent under frame
 * command 240 and stamped with the current Unix time in seconds.
 */
package com.oblavex.smartdevice.fota;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class DataFrame extends Frame
{
   private final int commandCode;
   private byte[] payload;

   public DataFrame(int commandCode, byte[] payload)
   {
      super(240, (int)(System.currentTimeMillis() / 1000));
      this.commandCode = commandCode;
      this.payload = payload;
   }

   @Override
   protected byte[] buildPayload()
   {
      // Only the low 8 bits of commandCode are kept, so a 3-byte payload becomes 4 bytes here.
      final byte[] entry = new byte[payload.length + 1];

      entry[0] = (byte) (commandCode & 0xFF);
      System.arraycopy(payload, 0, entry, 1, payload.length);

      return entry;
   }

   @Override
   public InputStream openStream()
   {
      return new ByteArrayInputStream(toBytes());
   }
}
