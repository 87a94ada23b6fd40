/*
 * Writes only a header for report 07: the version line and the %-prefixed survey notes, enclosed
 * between an opening "{DataDescription: " line and a closing brace, while writeRecord leaves every
 * record empty.
 */
package no.torteno.promus.lsss.database.printing;

import java.io.PrintWriter;

import no.torteno.lsss.database.reports.ReportContext;

class JsonDummyReport extends ReportBase
{
    JsonDummyReport(ReportContext context)
    {
        // Hands report number 7 and the context to ReportBase.
        super(7, context);
    }


    @Override
    void writeHeader(PrintWriter fileWriter, ScatterGrid3D grid)
    {
        writeVersion(fileWriter, "1.9.2");
        fileWriter.println("{DataDescription: ");
        fileWriter.println("% PROMUS database report 07. Dummy - JSON variant of PROMUS database report 07");
        fileWriter.println("% PROMUS database report 06. One species, all fans. One species, all ranges of all fans (i.e. increasing ranges and increasing vertical angles phi).");
        fileWriter.println("% Coordinate system - vertical angle: Phi=0 point vertically upwards, FanNo * FanThickness = FanAngle ");
        fileWriter.println("% Coordinate system - range: R = 0 is on transducer, RangeCh *  ");
        fileWriter.println("% Coordinate system - horizontal angle: Theta = 0 is in cruise direction, VerticalFanNo * BeamHorizontalThickness = HorizontalBeamAngle");
        fileWriter.println("% Note that: sV = 4*PI*1852*1852*sv, and that Phi=0 is vertically up");
        fileWriter.println("% SHIP: " + grid.getSurvey().getPlatform().findPlatformName(grid.getSurvey()) + ",  NATION: " + grid.getSurvey().getPlatform().getNation().getNationName() + ",  SURVEY: " + grid.getSurvey().getCompId().getSurvey() + "(" + grid.getSurvey().getSurveyTitle() + ").");
        // Newlines in the description become a newline plus "% ", so every description line stays
        // a comment line inside the braces.
        fileWriter.println("% Description of survey: " + grid.getSurvey().getSurveyDescription().replace("\n", "\n% ") + ".");

        // Closes the block opened by the "{DataDescription: " line; nothing is written between the
        // description and this brace.
        fileWriter.println("}");
    }


    @Override
    void writeRecord(PrintWriter fileWriter, ScatterGrid3D grid, int catIndex)
    {
        // This report writes no records
    }


}
