/*
 * Ping-side group named Distribution whose section is an SvStatistics with this group as parent.
 */
package no.torteno.promus.lsss.aspects.sv;

import no.torteno.promus.lsss.aspects.Section;
import no.torteno.promus.lsss.aspects.StatefulGroup;
import no.torteno.promus.lsss.aspects.StatefulSection;
import no.torteno.tools.tree.NodeName;

public class DistributionPingSpec extends StatefulGroup {

    public DistributionPingSpec() {
        super(new NodeName("Distribution"));
    }

    public StatefulSection createStatistics() {
        return new SvStatistics(this);
    }

    /**
     * Each call builds a separate SvStatistics instance with its own fields.
     */
    @Override
    public Section createSection() {
        return createStatistics();
    }

}
