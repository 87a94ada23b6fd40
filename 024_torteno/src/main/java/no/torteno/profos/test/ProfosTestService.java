/*
 * Describes the PROFOS stress plugin to the plugin framework: its name, its icon, whether it may
 * be used, and how to create the plugin instance.
 */
package no.torteno.profos.test;

import no.torteno.profos.data.resources.Icons;
import no.torteno.lsss.LSSS;
import no.torteno.lsss.plugins.FeaturePlugin;
import no.torteno.lsss.plugins.FeatureService;
import no.torteno.tools.Utils;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.swing.svg.SvgIcon;

/**
 * Stress test plugin for the PROFOS feature.
 */
public final class ProfosTestService extends FeatureService {

    /**
     * Create PROFOS stress service.
     */
    public ProfosTestService() {
        super(new Name("ProfosTest", "PROFOS test"));
    }

    @Override
    public SvgIcon getIcon() {
        return Icons.FEATURE;
    }

    @Override
    public boolean canBeUsed() {
        // Available only when the tools report that test features are enabled.
        return Utils.useTestFeatures();
    }

    @Override
    public FeaturePlugin createPlugin(LSSS lsss) {
        // Each call creates a new plugin bound to this service.
        return new ProfosStressPlugin(this, lsss);
    }

}
