package no.torteno.promus.echo;

import java.nio.ByteBuffer;
import java.util.List;

import no.torteno.korona.data.io.binary.codec.BinaryCodec;
import no.torteno.korona.data.model.elements.IndexedElement;
import no.torteno.korona.data.records.BasicRecord;
import no.torteno.korona.data.records.RecordType;

/**
 * Record type CTC0, holding a list of long indices.
 */
public class IndexListRecord extends BasicRecord
		implements IndexedElement {
	private final List<Long> indices;

	public IndexListRecord(long id, List<Long> indices) {
		super(id);
		// Keeps the given list itself; it is not copied.
		this.indices = indices;
	}

	public IndexListRecord(long id, ByteBuffer bb) {
		super(id);
		// Must read the same layout that writeTo writes with writeLongs.
		indices = BinaryCodec.readLongs(bb);
	}

	@Override protected void writeTo(ByteBuffer bb) {
		BinaryCodec.writeLongs(bb, indices);
	}

	@Override public RecordType getType() { return PromusPlugin.ctcRecord; }

	public List<Long> getIndices() {
		return indices;
	}
}
