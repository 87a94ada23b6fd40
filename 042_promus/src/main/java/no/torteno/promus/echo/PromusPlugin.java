/*
 * Declares the readers that turn tagged datagrams into this package's record types, and registers
 * EchoConfiguration.parse as a configuration parser. The registration is in the static
 * initializer, so it runs once, when the class is first initialized. getReaders lists five
 * readers, while the table reader is kept apart in getTableTypes.
 */
package no.torteno.promus.echo;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import no.torteno.korona.data.datagram.DatagramReader;
import no.torteno.korona.data.datagram.ConfigurationDatagram;
import no.torteno.korona.plugins.DatagramPlugin;
import no.torteno.promus.cluster.PointSeries;
import no.torteno.tools.param.ParameterName;

public class PromusPlugin extends DatagramPlugin {
	public static final DatagramReader depRecord = DatagramReader.of(
			"DEP1", CountedRecord::new);
	public static final DatagramReader elrRecord = DatagramReader.of(
			"ELR0", EchoLineRecord::new);
	public static final DatagramReader scdRecord = DatagramReader.of(
			"SCD0", Pose::new);
	public static final DatagramReader ctcRecord = DatagramReader.of(
			"CTC0", IndexListRecord::new);
	public static final DatagramReader cidRecord = DatagramReader.of(
			"CID0", PointSeries::new);

	static {
		ConfigurationDatagram.registerParser(EchoConfiguration::parse);
	}

	/**
	 * Package-private; PromusService.createPlugin builds it with the service's descriptor.
	 */
	PromusPlugin(ParameterName name) {
		super(name);
	}

	@Override public List<DatagramReader> getReaders() {
		return Arrays.asList(depRecord, elrRecord, scdRecord, ctcRecord,
				cidRecord);
	}

	public List<DatagramReader> getTableTypes() {
		return Collections.singletonList(IndexBlockRecord.TYPE);
	}
}
