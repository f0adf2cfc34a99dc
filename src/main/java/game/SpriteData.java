/*
 * Holds short x and y coordinate arrays plus a byte flag array.
 */
package game;

public final class SpriteData {

    public short[] xCoords;
    public short[] yCoords;
    public byte[] flags;

}
