package no.torteno.promus.lsss.engine.core;

import java.util.Optional;

import no.torteno.korona.data.dataset.DataSet;
import no.torteno.korona.data.ping.AxisUnit;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingPosition;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.tools.observing.ObservableValue;

import org.jspecify.annotations.Nullable;

/**
 * Abstraction for selecting specific sample at a certain depth level.
 *
 */
public final class DepthSelection {

    private final SessionController engine;
    private final ObservableValue<Optional<Ping>> sampleObservable;
    /**
     * The field is volatile, and readers copy it into a local variable so that the null check and
     * the use see the same ping.
     */
    private volatile @Nullable Ping sample;

    /**
     * Create holder, updating it when depth selection changes.
     *
     * @param engine the engine
     */
    public DepthSelection(SessionController engine) {
        this.sampleObservable = new ObservableValue<>();
        this.engine = engine;
        // On each controller change, the previous sample's position is found again in the current
        // data set by its time. Without a previous sample it falls back to the start of the range,
        // or null if the range is empty.
        engine.getChanges().addListener(() -> {
            DataSet dataSet = engine.getDataSet();
            Ping oldSample = sample;
            PingPosition oldDepth;
            if (oldSample != null) {
                oldDepth = dataSet.locate(AxisUnit.of(oldSample.getTime()), AxisUnit.STANDARD);
            } else {
                PingRange Selection = dataSet.getRange();
                oldDepth = Selection.isEmpty()
                        ? null : (PingPosition) Selection.getStart();
            }
            // Clearing first makes the next call pass the identity check, so the ping is fetched
            // again from the current data set even if the position is the same object. When
            // oldDepth is null, only this clear takes effect.
            setDepth(null);
            setDepth(oldDepth);
        });
    }

    //<editor-fold defaultstate="collapsed" desc="Sample">
    /**
     * Gets sample observable.
     *
     * @return sample observable
     */
    public ObservableValue<Optional<Ping>> getSampleObservable() {
        return sampleObservable;
    }

    /**
     * Gets sample.
     *
     * @return sample
     */
    public @Nullable Ping getSample() {
        return sample;
    }

    //</editor-fold>
    /**
     * Gets depth.
     *
     * @return depth; null if undefined
     */
    public @Nullable PingPosition getDepth() {
        final Ping localSample = sample;
        return localSample != null ? localSample.getPosition() : null;
    }

    /**
     * Sets depth.
     *
     * @param depth depth; {@code null} if undefined
     */
    public void setDepth(@Nullable PingPosition depth) {
        DataSet dataSet = engine.getDataSet();
        if (depth != null
                && depth.equals(dataSet.getRange().getEnd())) {
            // The end of the range is normalized before use.
            depth = dataSet.normalize(depth);
        }
        // This is a reference comparison, not equals. An equal but separate position object still
        // fetches the ping again and notifies listeners.
        if (getDepth() == depth) {
            // Depth didn't change
            return;
        }
        this.sample = depth
                != null
                        ? dataSet.getPing(depth)
                        : null;
        // A null depth publishes Optional.empty.
        sampleObservable.set(Optional.ofNullable(sample));
    }

    /**
     * Set depth level according to the ping number.
     *
     * @param ping ping number
     */
    public void selectAt(long ping) {
        setDepth(engine.getDataSet().locate(AxisUnit.of(ping),
                AxisUnit.STANDARD
        )
        );
    }

    /**
     * Select sample from given ping.
     *
     * @param ping ping index
     */
    public void selectByPing(long ping) {
        setDepth(engine.getSelectionStore().positionAt(ping));
    }

    /**
     * Select next or previous sample.
     *
     * @param offset offset; positive value means "later" and negative
     *               means "earlier"
     */
    public void moveBy(long offset) {
        Ping localSample = sample;
        // Does nothing when there is no current sample or when the target ping number is not
        // found.
        if (localSample == null) {
            return;
        }
        PingPosition depth = engine.getDataSet()
                .findByPingNumber(localSample.getPingNumber() + offset);
        if (depth == null) {
            return;
        }
        setDepth(depth);
    }

}
