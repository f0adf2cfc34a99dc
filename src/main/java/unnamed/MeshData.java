/*
 * Plain holder for mesh vertex, index and color arrays.
 */
package unnamed;

public final class MeshData {
   public short[] vertices;
   public short[] indices;
   public byte[] colors;
}
