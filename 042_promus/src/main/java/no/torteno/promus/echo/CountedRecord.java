package no.torteno.promus.echo;

import java.nio.ByteBuffer;

import no.torteno.korona.data.records.RecordType;
import no.torteno.korona.data.records.StampedRecord;

/**
 * Stamped record of type DEP1 carrying one int value.
 */
public class CountedRecord extends StampedRecord {
	private int value;

	public CountedRecord(int value, long id) {
		super(id);
		this.value = value;
	}

	/**
	 * Also carries over status and mode, which the id-and-value constructor leaves unset.
	 */
	public CountedRecord(CountedRecord other) {
		this(other.getValue(), other.getId());
		setStatus(other.getStatus());
		setMode(other.getMode());
	}

	/**
	 * The int follows the stamped header. The read order must match writeTo.
	 */
	public CountedRecord(long id, ByteBuffer bb) {
		super(id, bb);
		value = bb.getInt();
	}

	@Override public void writeTo(ByteBuffer bb) {
		super.writeTo(bb);
		bb.putInt(value);
	}

	@Override public RecordType getType() { return PromusPlugin.depRecord; }

	public int getValue() { return value; }

	public void setValue(int value) { this.value = value; }
}
