/*
 * Plain holder of two short arrays and a byte array, no behaviour.
 */
package game2;

public final class TileData {
   public short[] offsets;
   public short[] lengths;
   public byte[] data;
}
