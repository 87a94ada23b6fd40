/*
 * Builds the "Trawl data files" page through the test Host and checks which controls are enabled,
 * and that changing a setting re-reads the files at once.
 */
package no.privenix.trawl.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import no.privenix.trawl.context.data.TrawlPoint;
import no.torteno.lsss.app.core.UserRight;
import no.torteno.tools.ui.Dialogs;

import org.junit.jupiter.api.Test;

import stubs.TrawlPluginExample.Host;

/**
 * The "Trawl data files" settings page, through the plug-in as the host example joins it.
 */
class TrawlSettingsTest {

    @Test
    void withoutTheRightToEditSettingsOnlyTheDirectoriesCanBeChanged() {
        // Enabled text fields and combo boxes: two directories, eight sensor ids and openings, four sensor choices.
        assertEquals(List.of(2L, 0L), enabledFields(new Host(Set.of()).getSettings()));
        // The counts are [text fields, combo boxes]; EDIT_SETTINGS adds the eight sensor fields
        // and all four combo boxes to the two directories.
        assertEquals(List.of(10L, 4L), enabledFields(new Host(Set.of(UserRight.EDIT_SETTINGS)).getSettings()));
    }

    @Test
    void aChangeOfSettingReloadsTheFiles() {
        Host host = new Host(Set.of(UserRight.EDIT_SETTINGS));
        TrawlSettings settings = host.getSettings();
        settings.marportDirectory.setValue(Optional.of(Path.of("015_trawl/src/test/resources/trawl/marport")));
        // No reload call follows, because each setter alone changes what the host holds.
        settings.marportUpperSensorId.setInt(1);
        // A headrope depth alone does not place the trawl, so nothing is read.
        assertEquals(0, points(host).size());

        // The first ZDA block: headrope 20.0 m, measured opening 12.9 m.
        settings.marportOpeningSensorId.setInt(3);
        assertEquals(19, points(host).size());
        // footrope = headrope + opening: 20.0 + 12.9 = 32.9 m, compared within 1e-4 because the
        // float sum is not exact.
        assertEquals(32.9f, points(host).getFirst().lowerDepth, 1e-4);

        // A nominal opening is used before the measured one.
        settings.marportNominalOpening.setFloat(10f);
        // 20.0 + 10 = 30.0, so the nominal opening has taken the place of the measured 12.9.
        assertEquals(30.0f, points(host).getFirst().lowerDepth, 1e-4);
    }

    private static List<Long> enabledFields(TrawlSettings settings) {
        // Counts the enabled controls anywhere under the panel, including nested containers.
        List<Component> components = Dialogs.descendants(settings.createPanel()).filter(Component::isEnabled).toList();
        return List.of(components.stream().filter(JTextField.class::isInstance).count(),
                components.stream().filter(JComboBox.class::isInstance).count());
    }

    private static List<TrawlPoint> points(Host host) {
        return host.getSamples().stream().flatMap(s -> s.points.stream()).toList();
    }
}
