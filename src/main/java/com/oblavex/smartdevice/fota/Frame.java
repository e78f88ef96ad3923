/*
 * Serializes a command frame: byte 0 is the command, byte 1 the total length, bytes 2 to 5 the
 * timestamp in little-endian order, followed by the subclass payload.
 */
package com.oblavex.smartdevice.fota;

import java.io.ByteArrayOutputStream;

public abstract class Frame extends DataSource
{
   private int command;

   private int timestamp;

   protected Frame(final int command, final int timestamp)
   {
      this.command = command;
      this.timestamp = timestamp;
   }

   public int getCommand()
   {
      return command;
   }

   protected abstract byte[] buildPayload();

   @Override
   public byte[] toBytes()
   {
      final byte[] entry = buildPayload();
      // The 6 header bytes count toward the length, so a 4-byte payload gives 10. Only the low 8
      // bits are written, so the length byte wraps for frames longer than 255 bytes.
      final int len = 6 + entry.length;
      final ByteArrayOutputStream bos = new ByteArrayOutputStream(len);

      bos.write((byte) command & 0xFF);
      bos.write((byte)len & 0xFF);
      bos.write(ByteUtils.toLittleEndianBytes(timestamp), 0, 4);
      if (entry.length > 0)
         bos.write(entry, 0, entry.length);

      return bos.toByteArray();
   }

   public String toString()
   {
      return String.format("%s-%2x: %s", getClass().getSimpleName(), getCommand(), ByteUtils.toHex(toBytes()));
   }
}
