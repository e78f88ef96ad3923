/*
 * Base for anything that can open an InputStream; toBytes reads that stream fully into memory in
 * 256-byte chunks.
 */
package com.oblavex.smartdevice.fota;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class DataSource
{
   /**
    * Set by toBytes when reading fails; a later successful call leaves it unchanged.
    */
   private Exception lastError = null;

   public byte[] toBytes()
   {
      try
      {
         final InputStream input = openStream();
         final ByteArrayOutputStream bos = new ByteArrayOutputStream();
         final byte[] data = new byte[256];
         int count = 0;


         while ((count = input.read(data, 0, data.length)) != -1)
            bos.write(data, 0, count);

         bos.flush();
         return bos.toByteArray();
      }
      catch(IOException e)
      {
         e.printStackTrace();
         // On an I/O error the exception is kept in lastError and no data comes back.
         lastError = e;
         return null;
      }
   }

   public abstract InputStream openStream();
}
