/*
 * Implements Compressor with java.util.zip, owning one Deflater and one Inflater that the block
 * calls compress and uncompress and the stream wrappers all share. reset restarts both, and
 * setArgs changes the deflater level for everything after it. The wrappers are inner classes over
 * InflaterInputStream and DeflaterOutputStream, sized by the ss.compression_size option or 512
 * bytes.
 */
package com.evtera;

import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public class ZLIB implements Compressor {
   Deflater deflater = new Deflater();
   Inflater inflater = new Inflater();
   int level = -1; // the deflater's own level at first, Deflater.DEFAULT_COMPRESSION

   @Override
   public void reset() {
      this.deflater.reset();
      this.inflater.reset();
   }

   @Override
   public void setArgs(String args) {
      // args is parsed as a level 0 to 9; null, non-numeric or out-of-range text falls back to -1,
      // the default level, with a warning for the bad cases.
      int newLevel = -1;
      if (args != null) {
         try {
            newLevel = Integer.parseInt(args);
            if (newLevel < 0 || newLevel > 9) {
               Trace.warning(this.getClass(), "Invalid compression level - " + newLevel);
               newLevel = -1;
            }
         } catch (NumberFormatException e) {
            Trace.warning(this.getClass(), "Invalid compression arguments - " + args);
            newLevel = -1;
         }
      }

      // setLevel runs only on a change, and Deflater applies it at its next deflate call.
      if (newLevel != this.level) {
         this.level = newLevel;
         this.deflater.setLevel(this.level);
      }

   }

   @Override
   public FilterInputStream getInputStream(InputStream stream) {
      int bufferSize = 512;

      // A TipcException from the option keeps the 512-byte buffer.
      try {
         bufferSize = TutCompressor.sizeOption.getValueInt();
      } catch (TipcException e) {
         Trace.warning(this.getClass(), "Option ss.compression_size value is invalid. " + e.getMessage());
      }

      return new ZLIB.ZLIBInputStream(stream, this, bufferSize);
   }

   @Override
   public FilterOutputStream getOutputStream(OutputStream stream) {
      int bufferSize = 512;

      try {
         bufferSize = TutCompressor.sizeOption.getValueInt();
      } catch (TipcException e) {
         Trace.warning(this.getClass(), "Option ss.compression_size value is invalid. " + e.getMessage());
      }

      return new ZLIB.ZLIBOutputStream(stream, this, bufferSize);
   }

   /**
    * Feeds data to the shared deflater and writes each compressed chunk of up to 512 bytes to
    * output, returning the bytes written in this call. Without finish the deflater may keep data
    * buffered for later calls; a TipcException on write becomes a TipcRuntimeException.
    */
   @Override
   public int compress(TipcDataOutput output, byte[] data, int offset, int length, boolean finish) {
      int total = 0;
      byte[] buffer = new byte[512];
      this.deflater.setInput(data, offset, length);

      int count;
      // Runs until all input from setInput is consumed; data still buffered in the deflater stays
      // there.
      while(!this.deflater.needsInput()) {
         count = this.deflater.deflate(buffer, 0, buffer.length);
         if (count > 0) {
            total += count;

            try {
               output.write(buffer, 0, count);
            } catch (TipcException e) {
               throw new TipcRuntimeException("message compression failed: " + e.getMessage());
            }
         }
      }

      if (finish) {
         // finish() marks end of input, and deflate repeats until the deflater reports finished.
         for(this.deflater.finish(); !this.deflater.finished(); total += count) {
            count = this.deflater.deflate(buffer, 0, buffer.length);
            if (count > 0) {
               try {
                  output.write(buffer, 0, count);
               } catch (TipcException e) {
                  throw new TipcRuntimeException("message compression failed: " + e.getMessage());
               }
            }
         }

         if (TutCompressor.statsOption.getValueBool()) {
            // Raw to compressed bytes since the last reset: 1000 in and 250 out prints "4:1".
            double ratio = (double)this.deflater.getTotalIn() / (double)this.deflater.getTotalOut();
            DecimalFormat format = new DecimalFormat("#.##");
            Trace.warning(this.getClass(), "Compression ratio " + format.format(ratio) + ":1");
         }
      }

      return total;
   }

   /**
    * Inflates one block into dest and returns the bytes written, which can be fewer than
    * destLength; corrupt input raises TipcRuntimeException.
    */
   @Override
   public int uncompress(byte[] src, int srcOffset, int srcLength, byte[] dest, int destOffset, int destLength) {
      int result = 0;
      this.inflater.setInput(src, srcOffset, srcLength);

      try {
         return this.inflater.inflate(dest, destOffset, destLength);
      } catch (DataFormatException e) {
         throw new TipcRuntimeException("message uncompression failed: " + e.getMessage());
      }
   }

   /**
    * Reads through the shared inflater; available reports 1 while the inflater has unfinished
    * input, else asks the wrapped stream.
    */
   class ZLIBInputStream extends InflaterInputStream {
      private final ZLIB zlib;

      public ZLIBInputStream(InputStream stream, ZLIB owner, int bufferSize) {
         super(stream, owner.inflater, bufferSize);
         this.zlib = ZLIB.this;
      }

      @Override
      public int available() throws IOException {
         return this.inf.finished() || this.inf.needsInput() ? this.in.available() : 1;
      }
   }

   /**
    * Writes through the shared deflater, saving the level at creation and restoring it after each
    * flush.
    */
   class ZLIBOutputStream extends DeflaterOutputStream {
      double nextReportTime;
      int level;
      private final byte[] emptyInput;
      private final ZLIB zlib;

      public ZLIBOutputStream(OutputStream stream, ZLIB owner, int bufferSize) {
         super(stream, owner.deflater, bufferSize);
         this.zlib = ZLIB.this;
         this.emptyInput = new byte[0];
         this.level = owner.level;
      }

      @Override
      public void flush() throws IOException {
         if (!this.def.finished()) {
            // Switching the level forces the deflater to emit all pending output.
            this.def.setInput(this.emptyInput, 0, 0);
            this.def.setLevel(0);
            // The second deflate runs at the saved level, so later writes compress as before; only
            // then is the wrapped stream flushed.
            this.deflate();
            this.def.setLevel(this.level);
            this.deflate();
            this.out.flush();
            // nextReportTime starts at 0, so the first flush with statistics on reports, and each
            // report moves the next one 30.0 later on the getWallTime scale.
            if (TutCompressor.statsOption.getValueBool() && this.nextReportTime < Tut.getWallTime()) {
               double ratio = (double)this.zlib.deflater.getTotalIn() / (double)this.zlib.deflater.getTotalOut();
               DecimalFormat format = new DecimalFormat("#.##");
               Trace.warning(this.getClass(), "Cumulative compression ratio " + format.format(ratio) + ":1");
               this.nextReportTime = Tut.getWallTime() + 30.0D;
            }

         }
      }
   }
}
