package no.privenix.seat;

import java.util.EnumSet;

import no.torteno.korona.computation.ModuleCategory;
import no.torteno.korona.computation.ModuleRegistry;
import no.torteno.korona.plugins.Plugin;
import no.torteno.tools.help.HelpInfo;
import no.torteno.tools.parameters.Label;
import no.privenix.seat.korona.help.Help;
import no.privenix.seat.gridding.CategorizationGridding;
import no.privenix.seat.korona.computation.ShiftComputation;

/**
 * Plugin that registers the SEAT modules
 */
public class SeatPlugin extends Plugin {

    /**
     * Package-private, so the plugin is created through SeatModule.createPlugin.
     */
    SeatPlugin() {
        super(new Label("SEAT"));
    }

    @Override
    public HelpInfo getInfo() {
        return Help.help;
    }

    @Override
    public void registerModules(ModuleRegistry registry) {
        // The first label argument is the module key and the second the display name; each module
        // gets exactly one category.
        registry.modules()
                .add(CategorizationGridding.class, new Label("CategorizationGriddingModule", "Categorization gridding"),
                         EnumSet.of(ModuleCategory.EXPORT),
                         "Integrates categorization in grid cells and saves the results as json files")
                .add(ShiftComputation.class, new Label("PingIncoherenceModule", "Ping incoherence"),
                         EnumSet.of(ModuleCategory.ANALYSIS),
                         "Computes the incoherence of data by comparing the square difference between consecutive pings");
    }

}
