package no.torteno.prombe.setup;

import java.util.List;

import no.torteno.tools.progress.ChangeNotifier;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.FloatValueParameter;
import no.torteno.tools.param.NotifierHolder;
import no.torteno.tools.param.Parameter;
import no.torteno.tools.param.ParameterBinding;
import no.torteno.tools.param.ParameterSet;
import no.torteno.tools.param.Unit;
import no.torteno.tools.param.Validators;

import org.dom4j.Element;

/**
 * Transducer settings saved as XML: the blind zone, the minimum range and the depth offset.
 */
public final class PrombeTransducer
	extends ParameterSet
	implements NotifierHolder {

	public static final String TRANSDUCER_NAME = "PrombeTransducer";
	public static final ParameterName INFO = new ParameterName(TRANSDUCER_NAME, "PROMBE transducer");

	/**
	 * Defaults to 1 metre; the limit rejects negative values.
	 */
	public final FloatValueParameter blindZone = new FloatValueParameter(new ParameterName("BlindZone", "Blind zone"),
		1.0F, Unit.METRES, "", Validators.atLeast(0F));

	/**
	 * Samples nearer the transducer than this are left out when schools are grown; 0 leaves none out.
	 */
	public final FloatValueParameter minRange = new FloatValueParameter(new ParameterName("MinRange", "Minimum range"),
		0F, Unit.METRES, "", Validators.atLeast(0F));

	/**
	 * The transducer's depth below the surface, added to ranges to give depths.
	 */
	public final FloatValueParameter offset = new FloatValueParameter(new ParameterName("Offset", "Transducer depth"),
		0F, Unit.METRES, "");

	private final ChangeNotifier listener = new ChangeNotifier();

	/**
	 * The listener is attached before any values are loaded.
	 */
	public PrombeTransducer() {
		super(INFO);
		ParameterBinding.attach(this, listener);
	}

	/**
	 * Delegates to this() first so the listener is bound before load fills in the values.
	 */
	public PrombeTransducer(Element elem) {
		this();
		fromElement(elem);
	}

	@Override
	public List<? extends Parameter<?>> getParameters() {
		return List.of(blindZone, minRange, offset);
	}

	@Override
	public ChangeNotifier getListener() {
		return listener;
	}
}
