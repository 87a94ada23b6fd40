/*
 * A named plugin that supplies the SEAT help set and registers two computation modules with the
 * host. One exports gridded categorization results and the other analyses ping incoherence. Its
 * constructor is package-private, so in the shown code only SeatModule.createPlugin creates it.
 */
package no.privenix.seat;

import java.util.EnumSet;

import no.torteno.korona.computation.ModuleCategory;
import no.torteno.korona.computation.ModuleInfoCollector;
import no.torteno.korona.plugins.ModulePlugin;
import no.torteno.tools.help.HelpSet;
import no.torteno.tools.param.ParameterName;
import no.privenix.seat.korona.help.Help;
import no.privenix.seat.gridding.CategorizationGridding;
import no.privenix.seat.korona.computation.ShiftComputation;

/**
 * Plugin that registers the SEAT modules
 */
public class SeatPlugin extends ModulePlugin {

    SeatPlugin() {
        super(new ParameterName("SEAT"));
    }

    @Override
    public HelpSet getInfo() {
        return Help.help;
    }

    @Override
    public void addModuleInfos(ModuleInfoCollector registry) {
        // Both registrations chain on registry.top(), and each pairs a module class with its
        // parameter name, a single category and a description text.
        registry.top()
                .add(CategorizationGridding.class, new ParameterName("CategorizationGriddingModule", "Categorization gridding"),
                         EnumSet.of(ModuleCategory.EXPORT),
                         "Integrates categorization in grid cells and saves the results as json files")
                .add(ShiftComputation.class, new ParameterName("PingIncoherenceModule", "Ping incoherence"),
                         EnumSet.of(ModuleCategory.ANALYSIS),
                         "Computes the incoherence of data by comparing the square difference between consecutive pings");
    }

}
