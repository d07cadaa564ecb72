/*
 * Immutable pair of an integer position and a long timestamp.
 */
package app.reader;

public final class TimedItem {
	
	public final int position;
	public final long timestamp;
	
	public TimedItem(int position, long timestamp) {
		this.position = position;
		this.timestamp = timestamp;
	}
}
