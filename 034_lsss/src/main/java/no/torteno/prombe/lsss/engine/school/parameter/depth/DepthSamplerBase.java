/*
 * The base for depth parameter groups over PingValues. Subclasses list their DepthParameter fields
 * and fill the ping values in computeDepth for one ping of a school. The constructor is
 * package-private, so subclasses can exist only in this package.
 */
package no.torteno.prombe.lsss.engine.school.parameter.depth;

import java.util.List;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.prombe.beams.SectorGrid;
import no.torteno.prombe.lsss.engine.schools.BeamSet;
import no.torteno.prombe.lsss.engine.schools.School;
import no.torteno.prombe.lsss.engine.parameter.ParameterGroup;
import no.torteno.prombe.lsss.engine.parameter.PingValues;
import no.torteno.tools.param.ParameterName;

public abstract class DepthSamplerBase extends ParameterGroup<PingValues>
{
    DepthSamplerBase(ParameterName name)
    {
        super(name);
    }

    @Override
    public abstract List<DepthParameter> getFields();

    public abstract void computeDepth(School school, BeamSet beams, DataFileSet dataSet, SectorGrid beamAngles, Ping pingData, PingValues pingValue);
}
