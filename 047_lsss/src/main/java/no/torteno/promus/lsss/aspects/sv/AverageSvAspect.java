/*
 * Summarizes a school over all its pings. For each ping it takes the mean sV from that ping's
 * SvStatistics aspect and the volume from its MorphologyAnalysis aspect. It then stores a plain
 * average, a volume-weighted average and their log forms in four float fields. render recomputes
 * them only when asked to redraw, and getItems and the getters read the stored values.
 */
package no.torteno.promus.lsss.aspects.sv;

import java.util.ArrayList;
import java.util.List;

import no.torteno.korona.data.echo.beam.samples.BeamData;
import no.torteno.promus.echogram.Viewport;
import no.torteno.promus.lsss.school.SaveJobScheduler;
import no.torteno.promus.lsss.school.School;
import no.torteno.promus.lsss.analysis.school.SchoolPing;
import no.torteno.promus.lsss.aspects.NodeGroup;
import no.torteno.promus.lsss.aspects.Renderer;
import no.torteno.promus.lsss.morphology.MorphologyAnalysis;
import no.torteno.promus.raw.datagram.GridSpec;
import no.torteno.tools.progress.ProgressListener;
import no.torteno.tools.tree.NodeName;

public class AverageSvAspect extends Renderer {
    private final no.torteno.korona.model.fields.FloatField avgLogSv  = new no.torteno.korona.model.fields.FloatField(new NodeName("AvgLogSv", "Average log sV"));
    private final no.torteno.korona.model.fields.FloatField avgLogSvV = new no.torteno.korona.model.fields.FloatField(new NodeName("AvgLogSvV", "Average log sV weighted with school volume"));
    private final no.torteno.korona.model.fields.FloatField avgSv     = new no.torteno.korona.model.fields.FloatField(new NodeName("AvgSv", "Average sV"));
    private final no.torteno.korona.model.fields.FloatField avgSvV    = new no.torteno.korona.model.fields.FloatField(new NodeName("AvgSvV", "Average sV weighted with school volume"));

    /**
     * Holds the linear values before the log ones, which differs from the declaration order;
     * getItems returns this list as is.
     */
    private final List<no.torteno.korona.model.fields.Field> values = new ArrayList<>();

    protected AverageSvAspect(NodeGroup<? extends Renderer> parent) {
        super(parent);
        values.add(avgSv);
        values.add(avgSvV);
        values.add(avgLogSv);
        values.add(avgLogSvV);
    }

    @Override
    public void render(School school, Viewport v, GridSpec gs, ProgressListener pl, boolean redraw, SaveJobScheduler sc) {
        if(redraw) {
            double sumSv = 0.0;
            double sumSVxV = 0.0;
            double sumV = 0.0;
            // Every ping must already carry both aspects, since the returned objects are used
            // without a null check.
            for(SchoolPing p: school.getPings().values()) {
                SvStatistics svStat = p.getAspect(SvStatistics.class);
                MorphologyAnalysis ma = p.getAspect(MorphologyAnalysis.class);
                double sv = svStat.getMeanSv();
                float v1 = ma.getVolume();
                sumSv += sv;
                sumSVxV += (sv * v1);
                sumV += v1;
            }
            // Example: pings with mean sV 0.002 and 0.004 and volumes 1 and 3 give avgSv 0.003 and
            // avgSvV (0.002+0.012)/4 = 0.0035. A school with no pings, or with zero total volume,
            // gets 0.
            double val = school.getPings().isEmpty() ? 0 : sumSv / school.getPings().size();
            avgSv.setValue(val);
            val = (sumV == 0) ? 0 : sumSVxV / sumV;
            avgSvV.setValue(val);
            // The log values start from the stored float averages, so they match what getAvgSv and
            // getAvgSvV return; with no pings or zero volume, 0 is passed to BeamData.toLog.
            val = school.getPings().isEmpty() ? 0 : avgSv.getValue();
            avgLogSv.setValue(BeamData.toLog((float) val));
            val = (sumV == 0) ? 0 : avgSvV.getValue();
            avgLogSvV.setValue(BeamData.toLog((float) val));
        }
    }

    @Override
    public List<? extends no.torteno.korona.model.fields.Field> getItems() {
        return values;
    }

    public float getAvgSv() {
        return avgSv.getValue();
    }

    public float getAvgSvV() {
        return avgSvV.getValue();
    }

    public float getAvgLogSv() {
        return avgLogSv.getValue();
    }

    public float getAvgLogSvV() {
        return avgLogSvV.getValue();
    }


}
