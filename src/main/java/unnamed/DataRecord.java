/*
 * Plain mutable holder for a short code, a label and raw bytes.
 */
package unnamed;

public final class DataRecord
{
    public short code;
    public String label;
    public byte[] data;
}
