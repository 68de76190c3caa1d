package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class PacketWriter {
   private ByteArrayOutputStream buffer = null;

   public PacketWriter() {
      this.buffer = new ByteArrayOutputStream();
   }

   /**
    * Writes the low length bytes, least significant first. Example: 0x1234 with length 2 gives
    * 0x34, 0x12. Java masks shift counts to 5 bits, so a length above 4 repeats the low bytes.
    */
   public final void writeInt(int value, int length) {
      for(int i = 0; i < length; ++i) {
         this.buffer.write(value >> (i << 3) & 255);
      }

   }

   /**
    * Writes a 2-byte prefix holding the byte count (chars*2), then UTF-16LE bytes. Null writes a
    * zero prefix and no body. Counts over 65535 keep only the low 16 bits in the prefix.
    */
   public final void writeString(String aid) {
      if(aid == null) {
         this.writeInt(0, 2);
      } else {
         int len = aid.length() << 1;
         this.writeInt(len, 2);
         PacketWriter aidOut = this;
         if(aid == null) {
            for(int i = 0; i < len; ++i) {
               aidOut.buffer.write(0);
            }

         } else {
            try {
               byte[] bytes;
               if(aid != null) {
                  bytes = new byte[aid.length() << 1];

                  // UTF-16 little-endian encoding
                  for(int buf = 0; buf < aid.length(); ++buf) {
                     char out = aid.charAt(buf);
                     bytes[buf << 1] = (byte)out;
                     bytes[(buf << 1) + 1] = (byte)(out >> 8);
                  }
               } else {
                  bytes = new byte[0];
               }

               byte[] encoded = bytes;
               int bufLen = bytes.length;

               for(int i = 0; i < len; ++i) {
                  if(i >= bufLen) {
                     aidOut.buffer.write(0);
                  } else {
                     aidOut.buffer.write(encoded[i]);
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

   /**
    * The buffer is dropped after this call, so any later write throws NullPointerException. Each
    * writer produces one packet.
    */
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
