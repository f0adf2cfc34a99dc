package game2;

/** One body part of the character data (CharData.parts): its frames, by frame index. */
public final class BodyPart {
	/**
	 * Its length bounds the frame index that may be looked up.
	 */
	public PartFrame[] frames;
}
