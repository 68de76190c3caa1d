package unnamed;

/**
 * Reads what PacketWriter writes: little-endian ints, strings as a 2-byte byte count followed by
 * UTF-16LE, and one-byte booleans. Reading past the end throws.
 */
public final class ByteReader {
   private byte[] data;
   private int position;

   public ByteReader(byte[] data) {
      this.data = data;
   }

   /**
    * Reads length bytes, least significant first. Below 4 bytes the value is unsigned; 4 bytes
    * give a two's-complement int.
    */
   public final int readInt(int length) {
      int value = 0;

      for(int i = 0; i < length; ++i) {
         value |= (this.data[this.position++] & 255) << (i << 3);
      }

      return value;
   }

   public final String readString() {
      int len = this.readInt(2);
      char[] chars = new char[len >> 1];

      for(int i = 0; i < chars.length; ++i) {
         chars[i] = (char)(this.data[this.position + (i << 1)] & 255 | (this.data[this.position + (i << 1) + 1] & 255) << 8);
      }

      this.position += len;
      return new String(chars);
   }

   public final boolean readBoolean() {
      return this.data[this.position++] != 0;
   }
}
