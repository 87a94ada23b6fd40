package no.torteno.promus.echo;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import no.torteno.korona.data.records.RecordType;
import no.torteno.korona.data.records.SimpleRecordType;
import no.torteno.korona.data.records.XmlRecord;
import no.torteno.korona.data.records.tables.TableType;
import no.torteno.korona.plugins.Plugin;
import no.torteno.promus.cluster.PointSeries;
import no.torteno.tools.params.Label;

/**
 * Registers the Promus record types, the index table type and the configuration parser.
 */
public class PromusPlugin extends Plugin {
	/**
	 * Each four-character code selects the constructor that decodes that record.
	 */
	public static final RecordType depRecord = new SimpleRecordType(
			"DEP1", CountedRecord::new);
	public static final RecordType elrRecord = new SimpleRecordType(
			"ELR0", EchoLineRecord::new);
	public static final RecordType scdRecord = new SimpleRecordType(
			"SCD0", Pose::new);
	public static final RecordType ctcRecord = new SimpleRecordType(
			"CTC0", IndexListRecord::new);
	public static final RecordType cidRecord = new SimpleRecordType(
			"CID0", PointSeries::new);

	static {
		// Runs once, when the class is initialised. The parser returns null for XML without a full
		// configuration.
		XmlRecord.registerParser(EchoConfiguration::parse);
	}

	/**
	 * Package-private; PromusService creates it.
	 */
	PromusPlugin(Label name) {
		super(name);
	}

	@Override public List<RecordType> getRecordTypes() {
		return Arrays.asList(depRecord, elrRecord, scdRecord, ctcRecord,
				cidRecord);
	}

	public List<TableType> getTableTypes() {
		// The only table type is IndexBlockRecord.TYPE.
		return Collections.singletonList(IndexBlockRecord.TYPE);
	}
}
