package no.torteno.promus.lsss.engine.database.promusreports;

import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import no.torteno.tools.Formats;
import no.torteno.tools.io.ColumnWriter;

/**
 * Static helper methods used by the different line reports.
 */
final class ReportLines
{
    /**
     * Holds only static helpers and is never instantiated.
     */
    private ReportLines() { }
    
    /* WRITER METHODS */
    
    /**
     * Method for writing a line record for one category.
     * @param wd the PrintWriter to write to.
     * @param md the survey data information.
     * @param seriesIx the series index / category index
     */
    static void writeLineRecord(PrintWriter wd, SurveyData md, 
            int seriesIx)
    {
        // The formats are built on every call from the shared symbols, so the decimal separator
        // always follows Formats.decimalSymbols().
        DecimalFormatSymbols dfsSym = Formats.decimalSymbols();
        DecimalFormat df1 = new DecimalFormat("#0.0",dfsSym);
        DecimalFormat df2 = new DecimalFormat("#0.00",dfsSym);
        DecimalFormat df3 = new DecimalFormat("#0.000",dfsSym);
        DecimalFormat df5 = new DecimalFormat("#0.00000",dfsSym);
        
        // The fields below must stay in the same order as the column names written by
        // writeLine1Header.
        wd.print("1");    // LINE_1: Line type
                
        /* Scrutinize quality */
        ColumnWriter.writeColumn(wd,md.getLineInfo().getQuality());
            
        /* Start time */
        ColumnWriter.writeColumn(wd,md.getLineInfo().getCompId().getObservationDate());
        ColumnWriter.writeColumn(wd,md.getLineInfo().getCompId().getObservationTime());

         /* Duration of transects */
        ColumnWriter.writeColumn(wd,md.getDuration());
        
        /* Start and stop distance of this transect */
        ColumnWriter.writeColumn(wd,df2.format(md.getPosition().getDistance()));
        // The stop log is the start log plus the line length, e.g. 12.5 + 0.1 is written as 12.60.
        ColumnWriter.writeColumn(wd,df2.format(md.getPosition().getDistance()+md.getLogDistance()));
        
        /* Start position of this transect */
        ColumnWriter.writeColumn(wd,df5.format(md.getPosition().getLatitude()));
        ColumnWriter.writeColumn(wd,df5.format(md.getPosition().getLongitude()));
        
        /* Depth range of transects */
        ColumnWriter.writeColumn(wd,df3.format(md.getDepthMin()));
        ColumnWriter.writeColumn(wd,df3.format(md.getDepthMax()));
        
        /* Frequency range of transects */
        ColumnWriter.writeColumn(wd,df1.format(validOrZero(md.getFrequencyMin())));
        // A frequency of zero, a negative one, NaN, or one of 1.23456789E08 or more is written as
        // 0.0.
        ColumnWriter.writeColumn(wd,df1.format(validOrZero(md.getFrequencyMax())));
        
        /* Threshold range of transects, negative in this case */
        ColumnWriter.writeColumn(wd,df3.format(-1.0 * validOrZero(-1.0*md.getThresholdMin())));
        // The threshold is negated before validOrZero so a negative dB value passes its
        // positive-only check, then negated back. For example, -70 becomes 70 and is written as
        // -70.000. A threshold of zero or above is written as zero.
        ColumnWriter.writeColumn(wd,df3.format(-1.0 * validOrZero(-1.0*md.getThresholdMax())));
        
        /*Category */
        ColumnWriter.writeColumn(wd,md.getCategory(seriesIx).getCompId().getAcousticCategory());
        
        /* All the Phi, Theta and range intervals */
        ColumnWriter.writeColumn(wd,df3.format(md.getPhiMin()));
        ColumnWriter.writeColumn(wd,df3.format(md.getPhiMax()));
        
        ColumnWriter.writeColumn(wd,df3.format(md.getThetaMin()));
        ColumnWriter.writeColumn(wd,df3.format(md.getThetaMax()));
        
        ColumnWriter.writeColumn(wd,df1.format(md.getRangeMin()));
        ColumnWriter.writeColumn(wd,df1.format(md.getRangeMax()));
        
        wd.println();
    }
    
    /**
     * Method to write a line_2 or line_3 distribution to file.
     * @param wd the PrintWriter to write to.
     * @param db the binner to use
     * @param sd the survey data information.
     * @param datum the data to write, indexed by category, depth channel
     * and tilt channel.
     * @param c the corresponding category index
     */
    static void writeDistribution(PrintWriter wd, ScatterBinner db, 
                SurveyData sd, float[][][] datum, int c)
    {
        DecimalFormatSymbols dfsSym = Formats.decimalSymbols();
        new DecimalFormat("#0",dfsSym);
        DecimalFormat df4 = new DecimalFormat("0.####E0",dfsSym);
        
        // The last tilt index, so each row holds tiltBounds.length values.
        int maxIx = db.tiltBounds.length - 1;
        for(int dCh=0;dCh<db.depthBounds.length;dCh++)
        {
            if(dCh>0)
            {
                // This is half the channel width, so the test below compares the channel centre
                // with the maximum range. For example, bounds 10 and 20 give 5, and 20 - 5 = 15 is
                // checked. Channel 0 spans all bounds and is always written.
                double midDepth = (db.depthBounds[dCh]-db.depthBounds[dCh-1])/2d;
                if(db.depthBounds[dCh]-midDepth>sd.getRangeMax())
                {
                    // Returning ends the whole loop, so no channel after the first one whose
                    // centre lies beyond the range is written.
                    return;
                }
            }
            
            writeDepthChannel("2",wd,dCh,db);
            
            // One column per tilt channel, from 0 to maxIx inclusive.
            for(int tiltCh=0;tiltCh<=maxIx;tiltCh++)
            {
                ColumnWriter.writeColumn(wd,df4.format(datum[c][dCh][tiltCh]));
            }
            
            wd.println();
        }
    }
    
    /**
     * Method for writing the comment header of the vertical distribution
     * lines to file.
     * @param wd the PrintWriter to write to.
     * @param lineLabel label written after the comment marker of the first line
     * @param surveyData the survey data information.
     */
    static void writeHeaderComment(PrintWriter wd, String lineLabel,
            SurveyData surveyData)
    {
        DecimalFormatSymbols dfsSym = Formats.decimalSymbols();
        new DecimalFormat("#0",dfsSym);
        DecimalFormat df1 = new DecimalFormat("#0.0",dfsSym);
        
        wd.println("% "+lineLabel+" Vertical distribution of one "
                + "species in a fixed cartesian coordinate system.");
        wd.println("% The cartesian coordinate system is "
                + "converted from the original spherical coordinate system. "
                + "The depth-resolution");
        wd.println("% is finer closest to the surface. The fixed "
                + "vertical depth-channel limits [m] are: ");
        wd.print("% ");
        
        // A fresh binner with argument 0 supplies the limits listed in this header, independent of
        // the binner used for the data rows.
        ScatterBinner db = new ScatterBinner(0);
        for(int ch=0;ch<db.tiltBounds.length;ch++)
        {
            wd.print(df1.format(db.tiltBounds[ch])+"; ");
        }
        
        wd.println();
        wd.println("% Note that: sV = 4*PI*1852*1852*sv.");
        
        wd.println("% SHIP: "+surveyData.getSurvey()
                .getPlatform().findPlatformName(surveyData.getSurvey())
                +",  NATION: "+surveyData.getSurvey()
                .getPlatform().getNation().getNationName()
                +",  SURVEY: "+surveyData.getSurvey().getCompId().getSurvey()
                +"("+surveyData.getSurvey().getSurveyTitle()+").");
        
        // Each newline is followed by "% " so every line of a multi-line description stays a
        // comment line.
        wd.println("% Description of survey: "+surveyData.getSurvey()
                .getSurveyDescription().replace("\n", "\n% "));
        
        wd.println("%");
    }
    
    /**
     * Method for writing line_2 and line_3 depth channel information.
     * @param lineType for writing as the first line element.
     * @param wd the PrintWriter to write to.
     * @param depthCh the depth channel to write
     * @param db the corresponding binner
     */
    static void writeDepthChannel(String lineType, PrintWriter wd,
            int depthCh, ScatterBinner db)
    {
        DecimalFormatSymbols dfsSym = Formats.decimalSymbols();
        DecimalFormat df0 = new DecimalFormat("#0",dfsSym);
        
        wd.print(lineType);                            // LINE_2/3: line type
            
        /* Depth channel */
        ColumnWriter.writeColumn(wd,depthCh);
        
        // Channel 0 spans the whole range, from the first to the last boundary. Channel k spans
        // boundaries k-1 to k. For example, bounds {0,10,20} give channel 0 as 0-20 and channel 2
        // as 10-20.
        if(depthCh==0)
        {
            // Special depth channel, min = 1st boundary; 
            // max = last boundary
            ColumnWriter.writeColumn(wd,df0.format(db.depthBounds[0]));
            ColumnWriter.writeColumn(wd,df0.format(
                    db.depthBounds[db.depthBounds.length-1]));
        }
        else
        {
            // Generic depth channel, min = lower boundary; 
            // max = upper boundary
            ColumnWriter.writeColumn(wd,df0.format(db.depthBounds[depthCh-1]));
            ColumnWriter.writeColumn(wd,df0.format(db.depthBounds[depthCh]));
        }
    }
    
    /**
     * Method to write line 1 column header template to file.
     * @param wd the PrintWriter to write to.
     */
    static void writeLine1Header(PrintWriter wd)
    {
        wd.print("% (LINE_1): ");
        wd.print("LineType[-],ScrutinizeQuality[1/2/3],"
                + "StartDate[YYYYMMDD],StartTime[hhmmssxx],"
                + "Duration[1/100s],");
        
        wd.print("StartLog[nmi],StopLog[nmi],StartLatitude[deg],");
        wd.print("StartLongitude[deg],DepthMin[m],DepthMax[m],"
                + "FrequencyMin[Hz],FrequencyMax[Hz],");
        wd.print("ThresholdMin[dB],ThresholdMax[dB],AcousticCategory[-],");
        wd.print("PhiMin[deg],PhiMax[deg],");
        wd.print("ThetaMin[deg],ThetaMax[deg],");
        wd.print("RangeMin[m],RangeMax[m]");
            
        wd.print("...(HorDistanceMin[m],HorDistanceMax[m],...");
        wd.println();
    }
    
    /**
     * Method to write line 2 column header template to file.
     * @param wd the PrintWriter to write to.
     * @param md the survey data information.
     */
    static void writeLine2Header(PrintWriter wd, SurveyData md)
    {
        DecimalFormatSymbols dfsSym = Formats.decimalSymbols();
        DecimalFormat dfmt = new DecimalFormat("#0",dfsSym);
        
        ScatterBinner db = new ScatterBinner(0);
        
        wd.print("% (LINE_2): ");
        wd.print("LineType[-],AthwCh[-],AthwChMin[m],AthwChMax[m],");
        wd.print("sV_Ch0_TOT[-]");
        // Starts at 1 because column 0 is the total. Each column is labelled with its lower and
        // upper bound, e.g. bounds 0 and 10 give ",sV_Ch1_0-10m".
        for(int tiltCh=1;tiltCh<db.tiltBounds.length;tiltCh++)
        {
            wd.print(",sV_Ch"+tiltCh+"_"+
                    dfmt.format(db.tiltBounds[tiltCh-1])+"-"+
                    dfmt.format(db.tiltBounds[tiltCh])+"m");
        }
        wd.println();
    }
    
    /**
     * Method to write line 3 column header template to file.
     * @param wd the PrintWriter to write to.
     * @param md the survey data information.
     */
    static void writeLine3Header(PrintWriter wd, SurveyData md)
    {
        ScatterBinner db = new ScatterBinner(0);
        wd.print("% (LINE_3): ");
        wd.print("LineType[-],AthwCh[-],AthwChMin[m],AthwChMax[m],");
        wd.print("Ch0_Count[-]");
        for(int tiltCh=1;tiltCh<db.tiltBounds.length;tiltCh++)
        {
            wd.print(",Ch"+tiltCh+"_Count");
        }
        
        wd.println();
        // The second empty line separates the header block from the data rows.
        wd.println();
    }
    
    /* MISC */
    
    private static double validOrZero(final double aValue)
    {
        // Keeps only values strictly between 0 and 1.23456789E08. Zero, negatives, larger values
        // and NaN all return 0.
        if(aValue>0 && aValue<1.23456789E08) return aValue;
        return 0;
    } // End of validOrZero
}
