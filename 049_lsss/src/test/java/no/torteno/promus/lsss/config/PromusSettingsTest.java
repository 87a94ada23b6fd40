/*
 * Creates the plug-in through PromusFeature with a context that has no user rights, then checks
 * what it registers with the host: overlay modules and the overlays of each view, descriptors,
 * data configuration entries and one preprocessing tree entry. The engine's preprocessing, store,
 * grid configuration and settings must be exactly what the data configuration lists, in that
 * order. It then prints the three settings pages and checks the grid's range validation. A cell
 * size of zero and a range maximum of zero are refused and leave the previous value, while a
 * positive cell size is taken.
 */
package no.torteno.promus.lsss.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import no.torteno.lsss.Gui;
import no.torteno.lsss.LsssContext;
import no.torteno.lsss.Project;
import no.torteno.lsss.app.core.SettingsStore;
import no.torteno.lsss.app.core.UserRights;
import no.torteno.lsss.config.tree.data.PreprocessingTree;
import no.torteno.lsss.core.config.data.DataConfiguration;
import no.torteno.lsss.echogram.OverlayRegistry;
import no.torteno.lsss.echogram.view.EchogramView;
import no.torteno.lsss.gui.map.MapModule;
import no.torteno.promus.lsss.PromusFeature;
import no.torteno.promus.lsss.PromusPlugin;
import no.torteno.promus.lsss.browser.echogram.PhantomEchogram;
import no.torteno.tools.param.Parameter;
import no.torteno.tools.param.ParameterException;
import no.torteno.tools.param.ParameterGroup;
import no.torteno.tools.param.ValueParameter;

import org.junit.jupiter.api.Test;

/**
 * The promus plug-in's settings pages as the host registers them. It begins behind the feature check
 * (PromusFeature.supports, feature 10, which no licence here grants): the plug-in is created as the host does once
 * the check has passed.
 */
class PromusSettingsTest {

    /** The plug-in as PromusFeature creates it once its check (feature 10) has passed. */
    private static PromusPlugin createPlugin() {
        // Project runs its tasks on the calling thread (Runnable::run), Gui is given null and
        // UserRights is empty; the cast fails the test if createPlugin returns another plug-in
        // type.
        return (PromusPlugin) new PromusFeature().createPlugin(new LsssContext(new Project(Runnable::run),
                new Gui(null), new SettingsStore(), new UserRights(Set.of())));
    }

    @Test
    void registersItsPagesAndRefusesARangeCellSizeOfZero() {
        PromusPlugin plugin = createPlugin();
        OverlayRegistry registry = new OverlayRegistry();
        plugin.registerOverlays(registry);
        assertEquals(8, registry.getModules().size());
        assertEquals(5, registry.getOverlays(EchogramView.class).size());
        assertEquals(5, registry.getOverlays(MapModule.class).size());
        assertEquals(12, registry.getOverlays(PhantomEchogram.class).size());
        assertEquals(3, plugin.getDescriptors().size());

        DataConfiguration data = new DataConfiguration();
        plugin.registerDataSettings(data);
        PreprocessingTree preprocessing = new PreprocessingTree();
        plugin.registerPreprocessing(preprocessing);
        // List equality is ordered, so the grid configuration must come before the transducer
        // settings in data.settings().
        assertEquals(List.of(plugin.getEngine().getPreprocessing()), data.preprocessors());
        assertEquals(List.of(plugin.getEngine().getStore()), data.stores());
        assertEquals(List.of(plugin.getEngine().getGridConf(), plugin.getEngine().getSettings()), data.settings());
        assertEquals(1, preprocessing.getEntries().size());

        // The data, grid and transducer pages, printed as the host lists them.
        print("data", plugin.getEngine().getStore().getParameters());
        print("grid", plugin.getEngine().getGridConf().getParameters());
        print("transducer", plugin.getEngine().getSettings().getParameters());
        assertFalse(plugin.getEngine().getGridConf().getParameters().isEmpty());

        PromusGridConf grid = plugin.getEngine().getGridConf();
        // A refused set throws ParameterException and must leave the default of 10 in place, as
        // the next assertion checks.
        assertThrows(ParameterException.class, () -> grid.deltaRange.setFloat(0f));
        assertEquals(10f, grid.deltaRange.getFloat());
        assertThrows(ParameterException.class, () -> grid.rangeLimit.maximum.setFloat(0f));
        // A positive value is accepted, so only zero is refused here, not every change.
        grid.deltaRange.setFloat(5f);
        assertEquals(5f, grid.deltaRange.getFloat());
        assertTrue(plugin.getEngine().getSettings().getParameters().contains(plugin.getEngine().getSettings().transducerOrientation));
    }

    /**
     * Prints each parameter's name, followed by " = value" for a value parameter or a bracketed
     * name=value list of a group's children. A parameter that is both gets both parts; one that is
     * neither shows only its name.
     */
    private static void print(String page, List<? extends Parameter<?>> parameters) {
        System.out.println(page + " page:");
        parameters.forEach(p -> System.out.println("  " + p.getName()
                + (p instanceof ValueParameter<?> v ? " = " + v.formatValue() : "")
                + (p instanceof ParameterGroup<?> g ? " " + g.getChildren().stream()
                        .map(v -> v.getName() + "=" + v.formatValue()).toList() : "")));
    }
}
