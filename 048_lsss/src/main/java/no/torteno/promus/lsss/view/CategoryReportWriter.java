/*
 * Writes two padded text tables for the schools whose first ping lies in the viewed range: one row
 * per school with school-level parameters, and one row per ping with ping-level parameters. Every
 * row starts with a running school number and a quoted category distribution. The category map is
 * built once, in the constructor, and keyed by acoustic category number. Column widths start as
 * the lengths of the fixed header texts, then take the export widths of each parameter.
 */
package no.torteno.promus.lsss.view;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.torteno.korona.data.ping.PingRange;
import no.torteno.korona.region.ChannelInterpretation;
import no.torteno.korona.util.schoolparameters.BaseSchoolParameter;
import no.torteno.lsss.database.tables.hibernate.AcousticCategory;
import no.torteno.promus.lsss.school.model.Ping;
import no.torteno.promus.lsss.school.model.SchoolContext;
import no.torteno.promus.lsss.school.model.parameters.ParameterGroup;
import no.torteno.promus.lsss.school.model.parameters.ParameterSet;
import no.torteno.promus.lsss.school.model.parameters.SurveyData;
import no.torteno.tools.Utils;
import no.torteno.tools.io.Print;

public final class CategoryReportWriter
{
  private final SurveyData survey;

  private final Collection<SchoolContext> schools;

  /**
   * Keyed by the acoustic category number that interpretation assignments use as their key.
   */
  private final Map<Integer, AcousticCategory> categories;

  public CategoryReportWriter( SurveyData survey, Collection<SchoolContext> schools, List<AcousticCategory> categories )
  {
    this.survey = survey;
    this.schools = schools;
    this.categories = buildCategoryMap( categories );
  }

  private static Map<Integer, AcousticCategory> buildCategoryMap( List<AcousticCategory> categories )
  {
    Map<Integer, AcousticCategory> mapping = new HashMap<>();
    for ( AcousticCategory category : categories )
    {
      // If two categories share a number, the later one in the list replaces the earlier.
      mapping.put( category.getCompId().getAcousticCategory(), category );
    }
    return mapping;
  }

  public void writeReports( PrintWriter schoolTableWriter, PrintWriter distributionTableWriter, PingRange viewedRange )
  {
    writeSchoolTable( schoolTableWriter, viewedRange );
    writeDistributionTable( distributionTableWriter, viewedRange );
  }

  private void writeSchoolTable( PrintWriter writer, PingRange viewedRange )
  {
    List<String> headers = new ArrayList<>();
    headers.add( "School" );
    headers.add( "CategoryDistribution" );
    // Widths are taken from the fixed headers before the export headers are appended, and
    // addExportHeaders then appends their widths, so headers and widths stay aligned by position.
    final List<Integer> widths = columnWidths( headers );
    addExportHeaders( survey.getSchoolParameterGroups(), headers, widths );
    Print.paddedLine( writer, headers, widths, true );

    // The number counts only written schools, starting at 1, so skipped schools leave no gaps; the
    // distribution table uses the same filter and loop, so its school numbers match when the
    // collection iterates in the same order.
    int index = 1;
    for ( SchoolContext school : schools )
    {
      // Only the school's first ping is tested, so a school that begins before the viewed range is
      // left out even if it reaches into it.
      if ( !viewedRange.contains( school.getPingRange().begin() ) )
      {
        continue;
      }
      List<String> values = new ArrayList<>();
      values.add( Integer.toString( index ) );
      values.add( formatCategoryDistribution( school, categories ) );
      addExportValues( school.getParameters().getParameterSets(), values );
      Print.paddedLine( writer, values, widths, true );
      index++;
    }
  }

  private void writeDistributionTable( PrintWriter writer, PingRange viewedRange )
  {
    List<String> headers = new ArrayList<>();
    headers.add( "School" );
    headers.add( "Ping" );
    headers.add( "CategoryDistribution" );
    final List<Integer> widths = columnWidths( headers );
    addExportHeaders( survey.getPingParameterGroups(), headers, widths );
    Print.paddedLine( writer, headers, widths, true );

    int schoolIndex = 1;
    for ( SchoolContext school : schools )
    {
      if ( !viewedRange.contains( school.getPingRange().begin() ) )
      {
        continue;
      }
      // Ping numbers restart at 1 for each school.
      int pingIndex = 1;
      for ( Ping ping : school.getPings().values() )
      {
        List<String> values = new ArrayList<>();
        values.add( Integer.toString( schoolIndex ) );
        values.add( Integer.toString( pingIndex ) );
        // The distribution belongs to the school, so the same text repeats on each of its ping
        // rows.
        values.add( formatCategoryDistribution( school, categories ) );
        addExportValues( ping.getParameterSets(), values );
        Print.paddedLine( writer, values, widths, true );
        pingIndex++;
      }
      schoolIndex++;
    }
  }

  /**
   * Returns "N/A" for an uninitialized interpretation; otherwise it alternates category initials
   * and shares in the map's iteration order, split by ';' and wrapped in quotes, so entries A→0.5
   * and B→0.25 give "A;0.50;B;0.25" with the quotes included.
   */
  private static String formatCategoryDistribution(
    SchoolContext selectedSchool, Map<Integer, AcousticCategory> categories )
  {
    ChannelInterpretation interpretation = selectedSchool.getInterpretation();
    if ( !interpretation.isInitialized() )
    {
      return "N/A";
    }
    char quoteChar = '"';
    char splitChar = ';';
    StringBuilder categoryDistribution = new StringBuilder().append( quoteChar );
    int indexSum = 0;
    for ( Map.Entry<Integer, Double> entry : interpretation.getAssignments().entrySet() )
    {
      String category = categories.get( entry.getKey() ).getEnglishInitials();
      // indexSum is zero only for the first entry, which therefore gets no leading separator.
      if ( indexSum == 0 )
      {
        categoryDistribution.append( category );
      }
      else
      {
        categoryDistribution.append( splitChar ).append( category );
      }
      categoryDistribution.append( splitChar ).append( Utils.format( "%.2f", entry.getValue() ) );
      indexSum++;
    }
    categoryDistribution.append( quoteChar );
    return categoryDistribution.toString();
  }

  /**
   * Each parameter can add several columns, so its export names and widths are appended in
   * parallel; the assertions check, when assertions are enabled, that the two lists stay the same
   * length.
   */
  private static void addExportHeaders(
    List<? extends ParameterGroup<? extends ParameterSet>> parameters, List<String> headers, List<Integer> widths )
  {
    for ( ParameterGroup<? extends ParameterSet> group : parameters )
    {
      for ( BaseSchoolParameter p : group.getParameterSet().getParameters() )
      {
        assert p.getExportWidths().size() == p.getExportNames().size() : p;
        headers.addAll( p.getExportNames() );
        widths.addAll( p.getExportWidths() );
      }
    }
    assert headers.size() == widths.size();
  }

  /**
   * Values line up with the headers by position alone, so the parameter sets must come in the same
   * order as the groups passed to addExportHeaders, and each parameter must yield one value per
   * export name.
   */
  private static void addExportValues( List<? extends ParameterSet> parameters, List<String> valuesOut )
  {
    for ( ParameterSet group : parameters )
    {
      for ( BaseSchoolParameter p : group.getParameters() )
      {
        Collection<String> values = p.getExportValues();
        assert values.size() == p.getExportNames().size() : p;
        valuesOut.addAll( values );
      }
    }
  }

  /**
   * Each width is the header's length; "CategoryDistribution" gives 20.
   */
  private static List<Integer> columnWidths( List<String> headers )
  {
    List<Integer> widths = new ArrayList<>();
    for ( String value : headers )
    {
      widths.add( value.length() );
    }
    return widths;
  }
}
