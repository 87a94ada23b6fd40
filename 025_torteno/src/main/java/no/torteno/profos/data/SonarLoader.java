/*
 * Loads records for entries using the currently selected beam type, which starts as Sv and can be
 * changed through the observable. It also keeps one preprocessor manager per scan mode, and each
 * record registers with the one for its mode.
 */
package no.torteno.profos.data;

import java.io.IOException;
import java.util.logging.Level;

import no.torteno.beam.preprocess.PreprocessorManager;
import no.torteno.tools.logging.Logs;
import no.torteno.tools.observable.ObservableValue;

public final class SonarLoader {

    private final PreprocessorManager omniCache = new PreprocessorManager();
    private final PreprocessorManager verticalCache = new PreprocessorManager();
    private final ObservableValue<BeamType> dataSource = new ObservableValue<>(BeamType.Sv);

    public SonarRecord load(SonarEntry node) throws IOException {
        return node.load(this, dataSource.getValue());
    }

    public SonarRecord loadOrEmpty(SonarEntry node) {
        try {
            return load(node);
        } catch (IOException ex) {
            Logs.LOGGER.log(Level.WARNING, "Error loading sonar data: " + node, ex);
            // On an IO error the failure is logged and an empty record is returned: no angle
            // range, timestamp -1, an empty config, no detection, NaN depth and heading, and a
            // one-row, zero-column image with cell size 0. IO failures therefore do not reach the
            // caller.
            return new SonarRecord(AngleRange.NONE, node, -1, BeamConfig.empty(), null,
                    new PositionSample(null, Double.NaN, Double.NaN),
                    new SonarImage(new float[][]{new float[0]}, 0),
                    this);
        }
    }

    public PreprocessorManager getOmniCache() {
        return omniCache;
    }

    public PreprocessorManager getVerticalCache() {
        return verticalCache;
    }

    public PreprocessorManager cacheFor(ScanMode mode) {
        return switch (mode) {
            case OMNI -> omniCache;
            case VERTICAL -> verticalCache;
        };
    }

    public ObservableValue<BeamType> getDataSource() {
        return dataSource;
    }
}
