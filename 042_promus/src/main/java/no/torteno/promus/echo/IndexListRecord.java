/*
 * A datagram tagged "CTC0" that holds a list of longs, written and read with BinaryCodec's
 * long-list codec. It has the same layout as IndexBlockRecord but its own tag and reader,
 * PromusPlugin.ctcRecord.
 */
package no.torteno.promus.echo;

import java.nio.ByteBuffer;
import java.util.List;

import no.torteno.korona.data.io.binary.codec.BinaryCodec;
import no.torteno.korona.data.datagram.Datagram;
import no.torteno.korona.data.datagram.DatagramReader;

public class IndexListRecord extends Datagram {
	private final List<Long> indices;

	public IndexListRecord(long id, List<Long> indices) {
		super("CTC0", id);
		this.indices = indices;
	}

	public IndexListRecord(long id, ByteBuffer bb) {
		super("CTC0", id);
		indices = BinaryCodec.readLongs(bb);
	}

	@Override public void writeTo(ByteBuffer bb) {
		BinaryCodec.writeLongs(bb, indices);
	}

	public DatagramReader getReader() { return PromusPlugin.ctcRecord; }

	public List<Long> getIndices() {
		return indices;
	}
}
