/*
 * Turns a school's ping range and depth range into an outline in echogram pixel space, and draws a
 * list of such outlines. createShape returns null when the depth range is empty or the pings lie
 * wholly off-screen. It returns a vertical line when the school is two pixels wide or less, and
 * otherwise a closed four-corner path. drawAll sets one dashed stroke and then draws each shape;
 * selected schools are drawn red, and the rest in their school color.
 */
package no.torteno.promus.lsss.echogramoverlay;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.util.List;
import java.util.Set;

import no.torteno.korona.data.ping.PingRange;
import no.torteno.korona.util.echogram.EchogramPingSettings;
import no.torteno.korona.util.echogram.EchogramZSettings;
import no.torteno.promus.lsss.school.model.SchoolContext;
import no.torteno.promus.lsss.school.model.SchoolSelection;
import no.torteno.promus.lsss.view.colors.SchoolColors;
import no.torteno.tools.range.FloatRange;

import org.jspecify.annotations.Nullable;

public final class EchoShape
{
  private final SchoolContext school;

  private final Shape shape;

  public EchoShape( SchoolContext school, Shape shape )
  {
    this.school = school;
    this.shape = shape;
  }

  /**
   * Depth is converted at both the begin and end ping because depthToY takes a ping index, so the
   * outline is a trapezoid when the depth mapping differs between those pings.
   */
  public static @Nullable
  Shape createShape(
    EchogramPingSettings echogramPingSettings,
    PingRange displayRange,
    EchogramZSettings zSettings,
    FloatRange schoolDepthRange )
  {
    if ( schoolDepthRange.isEmpty() )
    {
      // Hide
      return null;
    }
    float x1 = echogramPingSettings.pingIndexToX( displayRange.begin() );
    // The begin is checked against the right edge and the end against the left edge, so a school
    // is dropped only when it lies wholly outside the visible width.
    if ( x1 > echogramPingSettings.getWidth() )
    {
      // Outside
      return null;
    }
    float x2 = echogramPingSettings.pingIndexToX( displayRange.end() );
    if ( x2 < 0 )
    {
      // Outside
      return null;
    }
    float y1 = zSettings.depthToY( schoolDepthRange.min(), displayRange.begin() );
    float y2 = zSettings.depthToY( schoolDepthRange.max(), displayRange.begin() );
    float y3 = zSettings.depthToY( schoolDepthRange.max(), displayRange.end() );
    float y4 = zSettings.depthToY( schoolDepthRange.min(), displayRange.end() );

    // A polygon this narrow would collapse, so it becomes a vertical line through the middle
    // spanning the extreme y of all four corners; with x1 = 10 and x2 = 11.5, the line sits at x =
    // 10.75.
    if ( x2 - x1 <= 2 )
    {
      float x = ( x1 + x2 ) / 2;
      float top = Math.min( Math.min( y1, y2 ), Math.min( y3, y4 ) );
      float bottom = Math.max( Math.max( y1, y2 ), Math.max( y3, y4 ) );
      return new Line2D.Float( x, top, x, bottom );
    }

    // The path runs from min depth at begin, to max depth at begin, to max depth at end, to min
    // depth at end; the capacity of 5 covers the move, the three lines and the close.
    Path2D.Float path = new Path2D.Float( Path2D.WIND_NON_ZERO, 5 );
    path.moveTo( x1, y1 );
    path.lineTo( x1, y2 );
    path.lineTo( x2, y3 );
    path.lineTo( x2, y4 );
    path.closePath();
    return path;
  }

  private void draw( Graphics2D g, Set<SchoolContext> selected )
  {
    if ( selected.contains( school ) )
    {
      g.setColor( Color.RED );
    }
    else
    {
      Color c = SchoolColors.colorOf( school );
      // A white school color is swapped for black before drawing.
      if ( c.equals( Color.WHITE ) )
      {
        c = Color.BLACK;
      }
      g.setColor( c );
    }
    g.draw( shape );
  }

  public static void drawAll(
    Graphics2D g, SchoolSelection selection, float lineWidth, List<EchoShape> shapes )
  {
    Set<SchoolContext> selected = selection.getSelectedSchools();
    // Dashes are 3 pixels on and 5 off; draw changes only the color, so this one stroke applies to
    // every shape in the list.
    g.setStroke( new BasicStroke( lineWidth, BasicStroke.CAP_SQUARE,
      BasicStroke.JOIN_ROUND, 10, new float[]{3, 5}, 0 ) );

    for ( EchoShape shape : shapes )
    {
      shape.draw( g, selected );
    }
  }
}
