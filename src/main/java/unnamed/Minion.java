/*
 * A Unit built either with byte 3, the given index and a leash range of 10, or with byte 2 and
 * index -1.
 */
package unnamed;

public class Minion extends Unit {

	public Minion(String s, int i, ObjectList vector) {
		super((byte) 3, s, i, vector);
		leashRange = 10;
	}

	public Minion(String s, ObjectList vector) {
		super((byte) 2, s, -1, vector);
	}
}
