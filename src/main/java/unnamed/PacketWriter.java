/*
 * Builds a request body in memory: writeInt, writeString and writeBoolean append little-endian
 * bytes to one ByteArrayOutputStream. toByteArray returns those bytes and drops the stream, so it
 * must be the last call.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class PacketWriter {
   private ByteArrayOutputStream buffer = null;

   public PacketWriter() {
      this.buffer = new ByteArrayOutputStream();
   }

   public final void writeInt(int value, int length) {
      for(int i = 0; i < length; ++i) {
         // Low byte first: writeInt(0x1234, 2) emits 0x34 then 0x12; with a length above 4 the
         // shift count wraps modulo 32 and bytes repeat.
         this.buffer.write(value >> (i << 3) & 255);
      }

   }

   public final void writeString(String text) {
      if(text == null) {
         // A null string is written as a zero length with no body, the same bytes as an empty
         // string.
         this.writeInt(0, 2);
      } else {
         // The 2-byte prefix counts bytes, two per char, so "ab" writes 4; above 65535 bytes only
         // the low 16 bits of the count are kept.
         int len = text.length() << 1;
         this.writeInt(len, 2);
         if(text == null) {
            for(int i = 0; i < len; ++i) {
               this.buffer.write(0);
            }

         } else {
            try {
               byte[] bytes;
               if(text != null) {
                  bytes = new byte[text.length() << 1];

                  // UTF-16 little-endian encoding
                  for(int index = 0; index < text.length(); ++index) {
                     char ch = text.charAt(index);
                     bytes[index << 1] = (byte)ch;
                     bytes[(index << 1) + 1] = (byte)(ch >> 8);
                  }
               } else {
                  bytes = new byte[0];
               }

               int bufLen = bytes.length;

               for(int i = 0; i < len; ++i) {
                  if(i >= bufLen) {
                     this.buffer.write(0);
                  } else {
                     this.buffer.write(bytes[i]);
                  }
               }
            } catch (Exception e) {
               e.printStackTrace();
            }

         }
      }
   }

   public final void writeBoolean(boolean b) {
      if(b) {
         this.buffer.write(1);
      } else {
         this.buffer.write(0);
      }

   }

   public final byte[] toByteArray() {
      byte[] ret = this.buffer.toByteArray();

      try {
         this.buffer.close();
      } catch (IOException e) {
         e.printStackTrace();
      }

      this.buffer = null;
      return ret;
   }
}
