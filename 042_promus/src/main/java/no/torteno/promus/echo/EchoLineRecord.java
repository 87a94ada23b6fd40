package no.torteno.promus.echo;

import java.nio.ByteBuffer;
import java.util.List;

import no.torteno.korona.data.io.binary.codec.BinaryCodec;
import no.torteno.korona.data.model.elements.LineSink;
import no.torteno.korona.data.model.elements.lines.LineRecord;
import no.torteno.korona.data.records.LineDatagram;
import no.torteno.korona.data.records.RecordType;

/**
 * Record type ELR0: a line header followed by a list of sample segments.
 */
public class EchoLineRecord extends LineDatagram {
	/**
	 * An empty immutable list until segments are read or assigned.
	 */
	public List<SampleSegment> segments = List.of();

	public EchoLineRecord(long id) {
		super(id);
	}

	public EchoLineRecord(long id, ByteBuffer bb) {
		super(id);
		// The header must be read before the segments.
		readHeader(bb);
		readSegments(bb);
	}

	@Override public void applyTo(LineSink target) {
		EchoLine echoLine = new EchoLine(this);
		echoLine.setContext(target.getContext());
		LineRecord record = echoLine.toRecord();
		// The record is completed before the sink receives it.
		record.complete();
		target.addLine(record);
	}

	@Override public RecordType getType() { return PromusPlugin.elrRecord; }

	private void readSegments(ByteBuffer main) {
		segments = BinaryCodec
				.readList(main, 8, SampleSegment::new);
	}

	@Override protected void writeBody(ByteBuffer main) {
		BinaryCodec.writeList(main, segments);
	}
}
