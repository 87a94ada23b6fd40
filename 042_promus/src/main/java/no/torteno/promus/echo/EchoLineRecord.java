/*
 * A line datagram tagged "ELR0" that carries a channel header followed by a list of sample
 * segments. Reading takes the header, then the segments. applyTo turns the record into an EchoLine
 * and adds the rebuilt full channel to the ping.
 */
package no.torteno.promus.echo;

import java.nio.ByteBuffer;
import java.util.List;

import no.torteno.korona.data.io.binary.codec.BinaryCodec;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.korona.data.datagram.LineDatagram;
import no.torteno.korona.data.datagram.DatagramReader;

public class EchoLineRecord extends LineDatagram {
	/**
	 * Empty until read or assigned.
	 */
	public List<SampleSegment> segments = List.of();

	public EchoLineRecord(long id) {
		super("ELR0", id);
	}

	public EchoLineRecord(long id, ByteBuffer bb) {
		super("ELR0", id);
		readHeader(bb);
		readSegments(bb);
	}

	@Override public void applyTo(Ping target) {
		EchoLine echoLine = new EchoLine(this);
		ChannelData record = echoLine.toRecord();
		target.addChannel(record);
	}

	public DatagramReader getReader() { return PromusPlugin.elrRecord; }

	private void readSegments(ByteBuffer main) {
		// Each element is read by the SampleSegment buffer constructor, so the layout per segment
		// is length, offset, then samples.
		segments = BinaryCodec
				.readList(main, 8, SampleSegment::new);
	}

	@Override protected void writeBody(ByteBuffer main) {
		// Writes each segment through SampleSegment.write, in the form readSegments reads back.
		BinaryCodec.writeList(main, segments);
	}
}
