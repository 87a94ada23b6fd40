/*
 * Holds the calibration settings of one frequency as named parameter objects, so a ParameterSet
 * built over this instance can write them to XML and read them back. Several values come as a base
 * plus a correction, and the getTotal methods add the two. The copy constructor and copyFrom
 * duplicate values between instances, copyFrom keeping this instance's frequency and sphere, and
 * reset builds on copyFrom. Pulse duration changes made through setPulseDuration fire the change
 * signal, which CalibrationList forwards.
 */
package no.privenix.seat.calibration;

import no.torteno.korona.data.echogram.sonar.beam.BeamModel;
import no.torteno.tools.event.ChangeSignal;
import no.torteno.tools.param.BooleanParameter;
import no.torteno.tools.param.ChoiceParameter;
import no.torteno.tools.param.FloatValueParameter;
import no.torteno.tools.param.IntParameter;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.ParameterSet;
import no.torteno.tools.param.Unit;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Calibration parameters for one frequency
 */
public class Calibration {

    /**
     * Frequency is the key CalibrationList uses to find entries, and it stays 0 until a
     * constructor sets it.
     */
    public final IntParameter frequency = new IntParameter(new ParameterName("Frequency"), 0, Unit.NONE, "");
    /**
     * The field default is WC38_1, but the frequency-only constructor passes Cu60 instead.
     */
    public final ChoiceParameter<CalibrationSphere> sphere = new ChoiceParameter<>(new ParameterName("Sphere"), CalibrationSphere.WC38_1, "", CalibrationSphere.values());
    public final FloatValueParameter theoryTs = new FloatValueParameter(new ParameterName("TheoryTS"), 0.0f, Unit.NONE, "");
    /**
     * tsDeviation (3.0), maxBeamComp (6.0) and the 7.0 beam widths below are the defaults that
     * reset restores.
     */
    public final FloatValueParameter tsDeviation = new FloatValueParameter(new ParameterName("TSDeviation"), 3.0f, Unit.NONE, "");
    public final FloatValueParameter maxBeamComp = new FloatValueParameter(new ParameterName("MaxBeamComp"), 6.0f, Unit.NONE, "");

    public final FloatValueParameter pulseDuration = new FloatValueParameter(new ParameterName("PulseDuration"), 0.0f, Unit.NONE, "");
    public final BooleanParameter initialized = new BooleanParameter(new ParameterName("IsInitialized"), false, "Determines if the object has been initialized, for instance pulse length");

    /**
     * Each gain, offset and Sa value pairs with a correction field, and getTotalTsGain and its
     * siblings return the sum; for example, tsGain 25.0 with tsGainCorrection -0.3 gives 24.7.
     */
    public final FloatValueParameter tsGain = new FloatValueParameter(new ParameterName("TSGain"), 0.0f, Unit.NONE, "Gain from datagram");
    public final FloatValueParameter tsGainCorrection = new FloatValueParameter(new ParameterName("TSGainCorrection"), 0.0f, Unit.NONE, "Gain correction from curve fit");
    public final FloatValueParameter alongOffset = new FloatValueParameter(new ParameterName("AlongOffset"), 0.0f, Unit.NONE, "Angle offset along");
    public final FloatValueParameter athwartOffset = new FloatValueParameter(new ParameterName("AthwartOffset"), 0.0f, Unit.NONE, "Angle offset athwart");
    public final FloatValueParameter alongOffsetCorrection = new FloatValueParameter(new ParameterName("AlongOffsetCorrection"), 0.0f, Unit.NONE, "Angle offset along correction");
    public final FloatValueParameter athwartOffsetCorrection = new FloatValueParameter(new ParameterName("AthwartOffsetCorrection"), 0.0f, Unit.NONE, "Angle offset athwart correction");
    public final FloatValueParameter alongBeamWidth = new FloatValueParameter(new ParameterName("AlongBeamWidth"), 7.0f, Unit.NONE, "Alpha angle width");
    public final FloatValueParameter athwartBeamWidth = new FloatValueParameter(new ParameterName("AthwartBeamWidth"), 7.0f, Unit.NONE, "Beta angle width");
    public final FloatValueParameter saCorr = new FloatValueParameter(new ParameterName("SaCorr"), 0.0f, Unit.NONE, "Input Sa correction");
    public final FloatValueParameter saCorrCorrection = new FloatValueParameter(new ParameterName("SaCorrCorrection"), 0.0f, Unit.NONE, "Delta Sa correction");

    /**
     * Within this class only setPulseDuration fires it; setSphere, setInitialized, copyFrom and
     * reset change values without firing it.
     */
    private final ChangeSignal changeNotifier = new ChangeSignal();
    /**
     * It is declared after all parameter fields, so those fields already exist when this
     * ParameterSet is built over this instance during field initialization.
     */
    private final ParameterSet xmlHandler = new ParameterSet(this);

    /**
     * Reads values through the ParameterSet; CalibrationList passes it the parameters child of
     * each calibration element.
     */
    public Calibration(Element element) {
        xmlHandler.fromElement(element);
    }

    /**
     * Sets only frequency, sphere and pulse duration, so every other parameter keeps its field
     * default, and no change signal fires.
     */
    public Calibration(int freq, CalibrationSphere sphere, float pulseDuration) {
        frequency.setInt(freq);
        this.sphere.setValue(sphere);
        this.pulseDuration.setValue(pulseDuration);
    }

    /**
     * Use defaults
     *
     * @param freq the frequency
     */
    public Calibration(int freq) {
        // Gives pulse duration 0 and sphere Cu60, and reset uses this constructor as the template
        // it copies defaults from.
        this(freq, CalibrationSphere.Cu60, 0.0f);
    }

    /**
     * Copies values from source to this
     *
     * @param source Copies values from source to this
     */
    public Calibration(Calibration source) {
        // Unlike copyFrom, this also copies frequency and sphere, giving a full duplicate whose
        // change signal has no listeners yet.
        frequency.setInt(source.getFrequency());
        sphere.setValue(source.getSphere());
        theoryTs.setValue(source.theoryTs.getValue());
        pulseDuration.setValue(source.getPulseDuration());
        alongOffset.setValue(source.alongOffset.getValue());
        athwartOffset.setValue(source.athwartOffset.getValue());
        alongBeamWidth.setValue(source.alongBeamWidth.getValue());
        athwartBeamWidth.setValue(source.athwartBeamWidth.getValue());
        saCorr.setValue(source.saCorr.getValue());
        saCorrCorrection.setValue(source.saCorrCorrection.getValue());
        tsGain.setValue(source.tsGain.getValue());
        tsGainCorrection.setValue(source.tsGainCorrection.getValue());
        alongOffsetCorrection.setValue(source.alongOffsetCorrection.getValue());
        athwartOffsetCorrection.setValue(source.athwartOffsetCorrection.getValue());
        tsDeviation.setValue(source.tsDeviation.getValue());
        maxBeamComp.setValue(source.maxBeamComp.getValue());
        initialized.setValue(source.initialized.getValue());
    }

    /**
     * Wraps the ParameterSet element in a calibration element, which is the shape the Document
     * constructor of CalibrationList reads back.
     */
    public Element toXml() {
        Element element = DocumentHelper.createElement("calibration");
        element.add(xmlHandler.toElement());
        return element;
    }

    public int getFrequency() {
        return frequency.getInt();
    }

    public float getTotalTsGain() {
        return tsGainCorrection.getValue() + tsGain.getValue();
    }

    public float getTotalSaCorr() {
        return saCorr.getValue() + saCorrCorrection.getValue();
    }

    public float getTotalAlongOffset() {
        return alongOffset.getValue() + alongOffsetCorrection.getValue();
    }

    public float getTotalAthwartOffset() {
        return athwartOffset.getValue() + athwartOffsetCorrection.getValue();
    }

    public CalibrationSphere getSphere() {
        return sphere.getValue();
    }

    /**
     * Input calibration
     *
     * @param sphere The looked reference sphere
     */
    public void setSphere(CalibrationSphere sphere) {
        this.sphere.setValue(sphere);
    }

    public void setPulseDuration(float pulseDuration) {
        this.pulseDuration.setValue(pulseDuration);
        changeNotifier.fire();
    }

    public float getPulseDuration() {
        return pulseDuration.getValue();
    }

    public ChangeSignal getChangeNotifier() {
        return changeNotifier;
    }

    /**
     * Only the correction offsets are subtracted, not alongOffset or athwartOffset; for example,
     * along 1.5 with a correction of 0.5 and default widths passes 1.0 and 7.0 to
     * BeamModel.compensation.
     */
    public double computeBeamResponse(double alongDeg, double athwartDeg) {
        return BeamModel.compensation(alongDeg - alongOffsetCorrection.getValue(), athwartDeg - athwartOffsetCorrection.getValue(), alongBeamWidth.getValue(), athwartBeamWidth.getValue());
    }

    public boolean isInitialized() {
        return initialized.getValue();
    }

    public void setInitialized(boolean val) {
        initialized.setValue(val);
    }

    /**
     * Just quick and dirty copy, does not maintain listener etc.
     *
     * @param source cal to be copied
     */
    public void copyFrom(Calibration source) {
        // Frequency and sphere are left as they are, and pulseDuration is set on the parameter
        // directly, so no change signal fires.
        alongOffset.setValue(source.alongOffset.getValue());
        athwartOffset.setValue(source.athwartOffset.getValue());
        alongOffsetCorrection.setValue(source.alongOffsetCorrection.getValue());
        athwartOffsetCorrection.setValue(source.athwartOffsetCorrection.getValue());
        alongBeamWidth.setValue(source.alongBeamWidth.getValue());
        athwartBeamWidth.setValue(source.athwartBeamWidth.getValue());
        tsGainCorrection.setValue(source.tsGainCorrection.getValue());
        tsGain.setValue(source.tsGain.getValue());
        saCorr.setValue(source.saCorr.getValue());
        saCorrCorrection.setValue(source.saCorrCorrection.getValue());
        pulseDuration.setValue(source.pulseDuration.getValue());
        setInitialized(source.isInitialized());
        this.theoryTs.setValue(source.theoryTs.getValue());
        tsDeviation.setValue(source.tsDeviation.getValue());
        maxBeamComp.setValue(source.maxBeamComp.getValue());
    }

    /**
     * Resets to defaults
     */
    public void reset() {
        // A fresh Calibration of the same frequency supplies the defaults. Because copyFrom skips
        // sphere, the current sphere survives the reset, while pulse duration returns to 0 and
        // initialized to false.
        copyFrom(new Calibration(getFrequency()));
    }
}
