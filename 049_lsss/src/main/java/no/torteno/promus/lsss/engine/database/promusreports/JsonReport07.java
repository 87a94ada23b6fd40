/*
 * Writes the header for PROMUS report 07 as one brace-wrapped block of %-prefixed text lines: a
 * format version, fixed description lines, then ship, nation and survey details read from the
 * survey held by SurveyData. writeRecord writes nothing, so a file from this report holds only
 * that header.
 */
package no.torteno.promus.lsss.engine.database.promusreports;

import java.io.PrintWriter;

import no.torteno.lsss.database.reports.ReportHeader;

final class JsonReport07 extends MultiFileReport {

    JsonReport07(PromusReports controller) {
        // Hands report number 7 and the controller to MultiFileReport; the header text names the
        // same number.
        super(7, controller);
    }

    @Override
    void writeHeader(final PrintWriter output, final SurveyData data) {
        ReportHeader.writeVersion(output, "1.9.2");
        output.println("{DataDescription: ");
        output.println("% PROMUS database report 07. Dummy - JSON variant of PROMUS database report 07");
        output.println("% PROMUS database report 06. One species, all fans. One species, all ranges of all fans (i.e. increasing ranges and increasing vertical angles phi).");
        output.println("% Coordinate system - vertical angle: Phi=0 point vertically upwards, FanNo * FanThickness = FanAngle ");
        output.println("% Coordinate system - range: R = 0 is on transducer, RangeCh *  ");
        output.println("% Coordinate system - horizontal angle: Theta = 0 is in cruise direction, VerticalFanNo * BeamHorizontalThickness = HorizontalBeamAngle");
        output.println("% Note that: sV = 4*PI*1852*1852*sv, and that Phi=0 is vertically up");

        output.println("% SHIP: " + data.getSurvey().getPlatform().findPlatformName(data.getSurvey()) + ",  NATION: " + data.getSurvey().getPlatform().getNation().getNationName()
                + ",  SURVEY: " + data.getSurvey().getCompId().getSurvey() + "(" + data.getSurvey().getSurveyTitle() + ")."
        );
        // Putting "% " after each newline keeps every line of a multi-line description marked with
        // %, so "a\nb" becomes "% Description of survey: a" then "% b.".
        output.println("% Description of survey: " + data.getSurvey().getSurveyDescription().replace("\n", "\n% ") + "."
        );
        output.println("}");
    }

    @Override
    void writeRecord(final PrintWriter output, final SurveyData data, final int category) {
        // No records are written for this report
    }

}
