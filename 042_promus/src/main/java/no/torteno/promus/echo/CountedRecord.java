/*
 * Holds one int value plus depth, status and mode, tagged "DEP1" with an object id. The buffer
 * constructor reads 16 bytes in the field order that writeTo uses (status, mode, depth, value), so
 * a written record reads back unchanged. PromusPlugin.depRecord hands that buffer constructor to
 * the reader.
 */
package no.torteno.promus.echo;

import java.nio.ByteBuffer;

import no.torteno.korona.data.datagram.Datagram;
import no.torteno.korona.data.datagram.DatagramReader;

public class CountedRecord extends Datagram {
	private int value;
	private float depth;
	private int status;
	private int mode;

	public CountedRecord(int value, long id) {
		super("DEP1", id);
		this.value = value;
	}

	/**
	 * Copies the id and all four fields through the getters, so the two records share no state.
	 */
	public CountedRecord(CountedRecord other) {
		this(other.getValue(), other.getObjectId());
		setDepth(other.getDepth());
		setStatus(other.getStatus());
		setMode(other.getMode());
	}

	/**
	 * Reads in exactly the order writeTo puts the fields; reordering either one alone corrupts
	 * every record read back.
	 */
	public CountedRecord(long id, ByteBuffer bb) {
		super("DEP1", id);
		status = bb.getInt();
		mode = bb.getInt();
		depth = bb.getFloat();
		value = bb.getInt();
	}

	@Override public void writeTo(ByteBuffer bb) {
		bb.putInt(status);
		bb.putInt(mode);
		bb.putFloat(depth);
		bb.putInt(value);
	}

	public DatagramReader getReader() { return PromusPlugin.depRecord; }

	public int getValue() { return value; }

	public void setValue(int value) { this.value = value; }

	public float getDepth() { return depth; }

	public void setDepth(float depth) { this.depth = depth; }

	public int getStatus() { return status; }

	public void setStatus(int status) { this.status = status; }

	public int getMode() { return mode; }

	public void setMode(int mode) { this.mode = mode; }
}
