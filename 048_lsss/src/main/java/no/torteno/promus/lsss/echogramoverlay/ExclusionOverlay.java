/*
 * Echogram overlay that draws a 5-pixel strip along the bottom edge: a blue bar for the span of
 * the other ping data, mapped onto LSSS pings, and gray blocks for the excluded ranges. Its popup
 * menu adds the currently visible ping range to the exclusions or removes it. A mouse click
 * selects the ping time under the cursor. The strip is rebuilt whenever the echogram area, the
 * range converter or the exclusions report a change.
 */
package no.torteno.promus.lsss.echogramoverlay;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Path2D;
import java.time.Instant;
import java.util.List;

import javax.swing.JPopupMenu;

import no.torteno.korona.data.ping.PingRange;
import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.lsss.modules.OverlayDisplayData;
import no.torteno.lsss.modules.echogram.EchogramModule;
import no.torteno.lsss.modules.echogram.overlays.BaseEchogramOverlay;
import no.torteno.lsss.util.PingExclusion;
import no.torteno.promus.lsss.LsssPlugin;
import no.torteno.promus.lsss.engine.Engine;
import no.torteno.promus.lsss.engine.ping.PingSelector;
import no.torteno.promus.lsss.engine.ping.RangeConverter;
import no.torteno.tools.listening.ListenerRegistry;
import no.torteno.tools.range.Range;
import no.torteno.tools.swing.GuiUtils;

import org.jspecify.annotations.Nullable;

public final class ExclusionOverlay extends BaseEchogramOverlay
{
  private final RangeConverter rangeConverter;

  private final PingExclusion exclusions;

  private final PingSelector pingSelector;

  public ExclusionOverlay( ModuleInfo<LsssPlugin> moduleInfo, EchogramModule echogramModule )
  {
    super( moduleInfo, echogramModule );
    Engine overlayBase = moduleInfo.plugin().getEngine();
    rangeConverter = overlayBase.getRangeConverter();
    exclusions = overlayBase.getPingExclusion();
    pingSelector = overlayBase.getPingSelector();
  }

  @Override
  protected void onEnable( ListenerRegistry registry )
  {
    // One recompute listener is shared by all three sources, so a change in any of them rebuilds
    // the whole strip.
    registry.add(
      createRecomputeListener(),
      List.of(
        getEchogramModule().echogramArea(),
        rangeConverter.changes(),
        exclusions.getChangeManager() ) );
  }

  @Override
  public JPopupMenu getPopupMenu( Point point )
  {
    JPopupMenu menu = new JPopupMenu();
    menu.add( "Exclude visible range from PROMUS data" )
      .addActionListener( ( event ) -> exclusions.excludeRange( visibleRange() ) );
    menu.add( "Include visible range from PROMUS data" )
      .addActionListener( ( event ) -> exclusions.includeRange( visibleRange() ) );
    return menu;
  }

  /**
   * Converts the displayed LSSS ping range into the other data's ping numbering, the same
   * numbering that recomputeDisplayData converts exclusion ranges back from.
   */
  private PingRange visibleRange()
  {
    PingRange visibleRange = getPingSettings().getPingRange();
    return rangeConverter.getPingMapping().lsssToClosestOther( ( Range ) visibleRange );
  }

  @Override
  protected @Nullable OverlayDisplayData recomputeDisplayData()
  {
    // Nothing is drawn when the other data has no pings, or when its span does not overlap the
    // interpretation range.
    PingRange surveyRange = rangeConverter.getOtherPingData().getTotalRange();
    if ( surveyRange.isEmpty() )
    {
      return null;
    }

    PingRange lsssSurveyRange = rangeConverter.getPingMapping().otherToClosestLsss( ( Range ) surveyRange );
    if ( !lsssSurveyRange.intersects( ( Range ) getInterpretationSettings().getPingRange() ) )
    {
      return null;
    }

    // The strip covers the bottom 5 pixels; with a height of 400 it spans y = 395 to 400.
    final float y2 = getHeight();
    final float y1 = y2 - 5;

    Path2D.Float exclusionPath = new Path2D.Float();
    // Each exclusion is converted back to LSSS pings and then to x, and all of them go into one
    // path, so a single fill draws every block.
    for ( Range exclude : exclusions.getExclusionRanges() )
    {
      PingRange lsssExclude = rangeConverter.getPingMapping().otherToClosestLsss( exclude );
      float x1 = getPingSettings().pingIndexToX( lsssExclude.begin() );
      float x2 = getPingSettings().pingIndexToX( lsssExclude.end() );
      GuiUtils.appendRectangle( exclusionPath, x1, y1, x2, y2 );
    }

    Path2D.Float rangePath = new Path2D.Float();
    float xBegin = getPingSettings().pingIndexToX( lsssSurveyRange.begin() );
    float xEnd = getPingSettings().pingIndexToX( lsssSurveyRange.end() );
    GuiUtils.appendRectangle( rangePath, xBegin, y1, xEnd, y2 );

    return new ExclusionDisplayData( rangePath, exclusionPath );
  }

  @Override
  public void onActivate()
  {
    setCursor( Cursor.getPredefinedCursor( Cursor.HAND_CURSOR ) );
  }

  @Override
  public void mouseClicked( MouseEvent event )
  {
    // The click's x is turned into a time, and the ping selector is asked to select that time.
    Instant time = getPingSettings().xToInstant( event.getX() );
    pingSelector.selectTime( time );
  }
}
