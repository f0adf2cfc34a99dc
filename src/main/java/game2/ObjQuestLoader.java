package game2;

import java.io.DataInputStream;

/**
 * Loader of the quest object table (dataObjQuest). Nothing in the client reads the table's
 * contents: loading it only has to answer the start-up checklist (slot 9) and keep the stored
 * version in step, or, with no stored copy, ask the server for it.
 */
public final class ObjQuestLoader {

	/**
	 * A null stream asks the server for the table (request 9). Otherwise the table is marked
	 * loaded, and with verbose the stored version is updated.
	 */
	public static void load(DataInputStream in, boolean verbose) {
		if (in == null) {
			// Returns before the checklist is marked, so slot 9 stays unset until a stream
			// arrives.
			MessageSender.getInstance().sendCode((byte) 9);
			return;
		}
		MessageSender.getInstance().checklist[9] = true;
		if (verbose) {
			Logger.log(MessageSender.dataVersion9, "verdataObjQuest");
		}
	}
}
