/*
 * A datagram tagged "TBL9" that holds a list of longs, written and read with BinaryCodec's
 * long-list codec. Its reader, TYPE, is declared here, and PromusPlugin lists it as the table
 * type.
 */
package no.torteno.promus.echo;

import java.nio.ByteBuffer;
import java.util.List;

import no.torteno.korona.data.io.binary.codec.BinaryCodec;
import no.torteno.korona.data.datagram.Datagram;
import no.torteno.korona.data.datagram.DatagramReader;

public class IndexBlockRecord
		extends Datagram {
	public static final DatagramReader
			TYPE = DatagramReader.of("TBL9", IndexBlockRecord::new);
	/**
	 * Stored as passed in; getIndices returns this same list.
	 */
	private final List<Long> indices;

	public IndexBlockRecord(long id, List<Long> indices) {
		super("TBL9", id);
		this.indices = indices;
	}

	private IndexBlockRecord(long id, ByteBuffer bb) {
		super("TBL9", id);
		indices = BinaryCodec.readLongs(bb);
	}

	@Override public void writeTo(ByteBuffer bb) {
		BinaryCodec.writeLongs(bb, indices);
	}

	public DatagramReader getReader() { return TYPE; }

	public List<Long> getIndices() {
		return indices;
	}
}
