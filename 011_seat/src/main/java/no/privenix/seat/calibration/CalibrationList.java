/*
 * Keeps the calibrations of all frequencies in insertion order, loads them from and saves them to
 * an XML document, and merges in frequencies found in channel calibrations. Entries added through
 * add have their change signals forwarded to the list's own signal, so a listener here hears the
 * pulse duration changes of any such entry.
 */
package no.privenix.seat.calibration;

import java.util.ArrayList;
import java.util.List;

import no.torteno.korona.computation.calibration.ChannelCalibration;
import no.torteno.korona.computation.calibration.ChannelCalibrations;
import no.torteno.tools.event.ChangeSignal;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.jetbrains.annotations.Nullable;

/**
 * keeps track of calibration repository
 */
public class CalibrationList {
    /**
     * toXml and the Document constructor use matching literal strings rather than these constants.
     */
    public static final String CALIBRATIONS_TAG = "calibrations";
    public static final String CALIBRATION_TAG = "calibration";

    private final ChangeSignal changeNotifier = new ChangeSignal();
    private final List<Calibration> calibrations = new ArrayList<>();

    public CalibrationList() {
    }

    public CalibrationList(Document document) {
        // Each calibration element must hold a parameters child.
        for (Element el : document.getRootElement().elements("calibration")) {
            add(new Calibration(el.element("parameters")));
        }
    }

    public Element toXml() {
        Element element = DocumentHelper.createElement("calibrations");

        for (Calibration calibration : calibrations) {
            element.add(calibration.toXml());
        }

        return element;
    }

    /**
     * Duplicates are not checked, and findByFrequency then returns the earliest of them.
     */
    public void add(Calibration calibration) {
        calibrations.add(calibration);
        calibration.getChangeNotifier().addListener(changeNotifier::fire);
    }

    /**
     * Searches linearly and returns null when no entry has the frequency.
     */
    @Nullable
    public Calibration findByFrequency(int frequency) {
        for (Calibration calibration : calibrations) {
            if (frequency == calibration.getFrequency()) {
                return calibration;
            }
        }

        return null;
    }

    /**
     * @return the internal list
     */
    public List<Calibration> getCalibrations() {
        // Adding to the returned list directly skips the listener wiring that add does.
        return calibrations;
    }

    public ChangeSignal getChangeNotifier() {
        return changeNotifier;
    }

    /**
     * Frequencies already present are left untouched, and each new one gets default values from
     * Calibration(int).
     */
    public void importFrom(ChannelCalibrations other) {
        for (ChannelCalibration otherCalibration : (List<ChannelCalibration>) (List) other.getCalibrations()) {
            if (findByFrequency(otherCalibration.getFrequency()) == null) {
                // Goes through add, so change events of these entries are forwarded.
                add(new Calibration(otherCalibration.getFrequency()));
            }
        }
    }
}
