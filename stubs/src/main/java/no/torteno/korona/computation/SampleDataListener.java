// Stand-in for the processing engine's display hook: a module that draws samples is told the colour scale they are
// shown with (null when there is none).
package no.torteno.korona.computation;

import no.torteno.korona.color.ColorScaleProvider;

import org.jetbrains.annotations.Nullable;

public interface SampleDataListener {
    void onSampleData(@Nullable ColorScaleProvider sampleData);
}
