/*
 * Echogram overlay whose display data is built by a RangeGrid from this overlay's package-visible
 * fields: the range converter, the database and the current region and survey selection.
 * setSelection stores a new region and survey pair and triggers a rebuild.
 */
package no.torteno.promus.lsss.echogramoverlay;

import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.lsss.modules.OverlayDisplayData;
import no.torteno.lsss.modules.echogram.EchogramModule;
import no.torteno.lsss.modules.echogram.overlays.BaseEchogramOverlay;
import no.torteno.promus.lsss.LsssPlugin;
import no.torteno.promus.lsss.engine.Engine;
import no.torteno.promus.lsss.engine.database.Database;
import no.torteno.promus.lsss.engine.database.Survey;
import no.torteno.promus.lsss.engine.database.region.Region;
import no.torteno.promus.lsss.engine.ping.RangeConverter;

import org.jspecify.annotations.Nullable;

public final class HighlightOverlay extends BaseEchogramOverlay
{
  final RangeConverter rangeConverter;

  final Database database;

  @Nullable
  Region selectedRegion;

  @Nullable
  Survey selectedSurvey;

  public HighlightOverlay( ModuleInfo<LsssPlugin> moduleInfo, EchogramModule echogramModule )
  {
    super( moduleInfo, echogramModule );
    Engine overlayBase = moduleInfo.plugin().getEngine();
    rangeConverter = overlayBase.getRangeConverter();
    database = overlayBase.getDatabase();
  }

  public void setSelection( @Nullable Region selectedRegion, @Nullable Survey selectedSurvey )
  {
    // Both fields are set before recompute, so the rebuilt grid sees the new region and survey
    // together; the update runs through the base class's executeIfEnabled.
    executeIfEnabled( () ->
    {
      this.selectedRegion = selectedRegion;
      this.selectedSurvey = selectedSurvey;
      recompute();
    } );
  }

  @Override
  protected @Nullable OverlayDisplayData recomputeDisplayData()
  {
    // A new RangeGrid is built on each recompute, reading this overlay's fields at that moment.
    RangeGrid rangeGrid = new RangeGrid( this );
    return rangeGrid.buildData();
  }
}
