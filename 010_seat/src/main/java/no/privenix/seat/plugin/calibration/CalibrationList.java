/*
 * Keeps an ordered list of Calibration entries, read from a document or added in code, and writes
 * them back under a "calibrations" root. add() stores each entry and passes this list's observable
 * to the entry's observable a(). Entries are looked up by frequency.
 */
package no.privenix.seat.plugin.calibration;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import no.torteno.korona.computation.j.h;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.jetbrains.annotations.Nullable;

public class CalibrationList
{
	public static final String CALIBRATIONS_TAG = "calibrations";
	public static final String CALIBRATION_TAG = "calibration";
	private final no.torteno.tools.i.c observable = new no.torteno.tools.i.c();

	private final List<Calibration> calibrations = new ArrayList<>();

	public CalibrationList()
			{
			}

	public CalibrationList( Path path )
			{
		this( no.torteno.tools.v.e.a( path ));
	}

	/**
	 * Reads each "calibration" child of the root and builds the entry from its "parameters" child,
	 * adding it through add().
	 */
	public CalibrationList( Document document )
	{
		List<Element> calibrationElements = document.getRootElement().elements( CALIBRATION_TAG );

		for (Element element : calibrationElements) {
			add( new Calibration( element.element( "parameters" ) ) );
		}
	}

	public Element toXml() {
		Element element = DocumentHelper.createElement(CALIBRATIONS_TAG);
		for (Calibration calibration : calibrations) {
			element.add(calibration.toXml());
		}

		return element;
	}

	public void add(Calibration calibration) {
		calibrations.add(calibration);
		calibration.getObservable().a( observable );
	}

	/**
	 * A linear scan that returns the first entry with that frequency, or null. add() does not
	 * reject duplicates, so later entries with the same frequency are never returned.
	 */
	public @Nullable Calibration findByFrequency(int frequency )
	{
		for ( Calibration calibration : calibrations )
		{
			if ( frequency == calibration.getFrequency() )
			{
				return calibration;
			}
		}

		return null;
	}

	/**
	 * Returns the live list; entries added through it bypass add() and its observable link.
	 */
	public List<Calibration> getCalibrations() {
		return calibrations;
	}

	public no.torteno.tools.i.c getObservable() { return observable; }

	/**
	 * Adds a default calibration for each frequency not yet present and leaves existing ones
	 * untouched. These entries go through add(), so their observables are linked.
	 */
	public void importFrom( no.torteno.korona.computation.j.g calibrationSettings )
	{
		for ( h setting : (List<h>) (List) calibrationSettings.d() ) {
			if (findByFrequency( setting.d()) == null) {
				add(new Calibration( setting.d()) );
			}
		}
	}
}
