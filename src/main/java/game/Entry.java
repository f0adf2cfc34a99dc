/*
 * Plain data holder for a label, a short count and a raw byte payload.
 */
package game;

public final class Entry {
	public String label;
	public short count;
	public byte[] payload;
}
