/*
 * Plain holder of a level, a label and raw bytes, with no behaviour.
 */
package game2;

public final class SaveRecord {

	public short level;

	public String label;

	public byte[] data;
}
