package no.torteno.prombe.setup;

import java.util.Collection;
import java.util.List;

import no.torteno.tools.events.ChangeNotifier;
import no.torteno.tools.params.Descriptor;
import no.torteno.tools.params.FloatParameter;
import no.torteno.tools.params.Limits;
import no.torteno.tools.params.NotifierHolder;
import no.torteno.tools.params.Parameter;
import no.torteno.tools.params.ParameterBinding;
import no.torteno.tools.params.ParameterSet;
import no.torteno.tools.params.ParameterSetWrapper;
import no.torteno.tools.params.Unit;

import org.dom4j.Element;

/**
 * Transducer settings saved as XML; for now it holds only the blind zone.
 */
public final class PrombeTransducer
	extends ParameterSet
	implements NotifierHolder {

	public static final String TRANSDUCER_NAME = "PrombeTransducer";
	public static final Descriptor INFO = new Descriptor(TRANSDUCER_NAME, "PROMBE transducer");

	/**
	 * Defaults to 1 metre; the limit rejects negative values.
	 */
	public final FloatParameter blindZone = new FloatParameter(new Descriptor("BlindZone", "Blind zone"),
		1.0F, Unit.METERS, Limits.atLeast(0F));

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
		load(elem);
	}

	@Override
	public List<? extends Parameter<?>> getParameters() {
		return List.of(blindZone);
	}

	@Override
	public Collection<? extends ParameterSet> getSubSets() {
		return List.of(new ParameterSetWrapper(this));
	}

	@Override
	public ChangeNotifier getListener() {
		return listener;
	}
}
