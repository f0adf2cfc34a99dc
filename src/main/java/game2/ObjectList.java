package game2;

import java.util.Vector;

/**
 * The list the game keeps its objects in: an ordered list that grows as it is filled. An index
 * past the end reads as null; set, put and replace take the value first and the index second.
 */
public final class ObjectList {

	/**
	 * Vector locks each call on its own; a check followed by a call is two steps, so
	 * PacketQueue.take holds its own lock around first and removeAt.
	 */
	private final Vector items = new Vector();

	public ObjectList() {
	}

	/** Every caller passes 0: the kind does not change the list. */
	public ObjectList(byte kind) {
	}

	public int size() {
		return this.items.size();
	}

	/** The element at index, or null where the index is outside the list. */
	public Object get(int index) {
		// A bad index reads as null instead of throwing, so callers test the result for null
		// rather than checking size first.
		return index >= 0 && index < this.items.size() ? this.items.elementAt(index) : null;
	}

	public Object elementAt(int index) {
		return get(index);
	}

	/** The first element, or null where the list is empty. */
	public Object first() {
		return get(0);
	}

	public int indexOf(Object value) {
		return this.items.indexOf(value);
	}

	public void add(Object value) {
		this.items.addElement(value);
	}

	public void addElement(Object value) {
		add(value);
	}

	/** Adds every element of other, in its order. */
	public void addAll(ObjectList other) {
		for (int i = 0; i < other.size(); i++) {
			add(other.get(i));
		}
	}

	/** Puts value at index, moving the elements from there on one place back. */
	public void insert(Object value, int index) {
		// Unlike get and removeAt, insert and set hand the index straight to the Vector, which
		// throws for an index outside the list; insert also accepts index == size, which appends.
		this.items.insertElementAt(value, index);
	}

	public void insertElementAt(Object value, int index) {
		insert(value, index);
	}

	/** Replaces the element at index with value. */
	public void set(Object value, int index) {
		this.items.setElementAt(value, index);
	}

	public void put(Object value, int index) {
		set(value, index);
	}

	public void replace(Object value, int index) {
		set(value, index);
	}

	/** Removes the first element equal to value; the list is unchanged where there is none. */
	public boolean remove(Object value) {
		// Equality is by equals, so only the first match goes; any later duplicates stay.
		return this.items.removeElement(value);
	}

	public boolean removeElement(Object value) {
		return remove(value);
	}

	/** Removes the element at index; an index outside the list changes nothing. */
	public void removeAt(int index) {
		if (index >= 0 && index < this.items.size()) {
			this.items.removeElementAt(index);
		}
	}

	public void clear() {
		this.items.removeAllElements();
	}

	public void removeAllElements() {
		clear();
	}
}
