package no.torteno.promus.echo;

import java.nio.ByteBuffer;
import java.util.List;

import no.torteno.korona.data.io.binary.codec.BinaryCodec;
import no.torteno.korona.data.model.elements.IndexedElement;
import no.torteno.korona.data.records.tables.TableEntry;
import no.torteno.korona.data.records.tables.TableType;

/**
 * Table entry holding a list of long indices, with table type 9.
 */
public class IndexBlockRecord
		extends TableEntry
		implements IndexedElement {
	/**
	 * Listed by PromusPlugin.getTableTypes. The private ByteBuffer constructor is reached only
	 * through this factory.
	 */
	public static final TableType
			TYPE = new TableType(9, IndexBlockRecord::new);
	private final List<Long> indices;

	/**
	 * Keeps the given list itself; it is not copied.
	 */
	public IndexBlockRecord(long id, List<Long> indices) {
		super(id);
		this.indices = indices;
	}

	private IndexBlockRecord(long id, ByteBuffer bb) {
		super(id);
		indices = BinaryCodec.readLongs(bb);
	}

	@Override public void writeTo(ByteBuffer bb) {
		BinaryCodec.writeLongs(bb, indices);
	}

	@Override public TableType getType() { return TYPE; }

	public List<Long> getIndices() {
		return indices;
	}
}
