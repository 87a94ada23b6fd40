package no.torteno.promus.lsss.e.markers;

import java.awt.Point;

import javax.swing.JPopupMenu;

import no.torteno.korona.data.model.PingRange;
import no.torteno.lsss.panel.LayerPainter;
import no.torteno.lsss.panel.ViewProperties;
import no.torteno.lsss.panel.echogram.Renderer;
import no.torteno.lsss.panel.echogram.layer.EchogramLayer;
import no.torteno.promus.lsss.PromusModule;
import no.torteno.promus.lsss.project.ProjectContext;
import no.torteno.promus.lsss.scatter.PingLoader;
import no.torteno.promus.lsss.scatter.cache.ScatterIndex;
import no.torteno.promus.lsss.session.ExclusionRanges;
import no.torteno.promus.lsss.session.SessionController;
import no.torteno.tools.event.ListenerRegistry;

import org.jetbrains.annotations.Nullable;

/**
 * Shows Promus ping ranges as bars at the bottom of the echogram, with a menu
 * to exclude or include the visible range.
 */
public class RangeMenu extends EchogramLayer {

  private static final int BAR_HEIGHT = 5;
  final SessionController dataModel;
  final ExclusionRanges markerSource;
  @Nullable
  private PingLoader selection;
  @Nullable
  private ScatterIndex markerSelection;

  /**
   * The markers come from the project's matcher, and range conversion comes from its school
   * lookup.
   */
  public RangeMenu(ViewProperties settings, Renderer renderer) {
    super(settings, renderer);
    ProjectContext project = ((PromusModule) getModule(PromusModule.class)).getState();
    dataModel = project.getSchoolLookup();
    markerSource = project.getMatcher();
  }

  @Override
  public JPopupMenu buildPopupMenu(Point point) {
    JPopupMenu menu = new JPopupMenu();
    // Both actions read the visible range when the item is chosen, not when the menu was built.
    // Exclude adds that range to the exclusions, and include removes it.
    menu.add("Exclude visible range from Promus data")
        .addActionListener(event -> markerSource.addRange(visibleRange()));
    menu.add("Include visible range from Promus data")
        .addActionListener(event -> markerSource.removeRange(visibleRange()));
    return menu;
  }

  private PingRange visibleRange() {
    // Converted from view to data coordinates. RangeBarPainter converts back with toViewRange when
    // painting.
    PingRange range = getTimeAxis().getVisibleRange();
    return dataModel.getConfig().toDataRange(range);
  }

  @Override
  protected void registerListeners(ListenerRegistry listeners) {
    // Exclusion changes only need a repaint, because paintBars reads the live ranges on each
    // paint.
    listeners.bind(markerSource.getChanges(), this::repaintLayer);
  }

  /**
   * Sets the data whose ping ranges are outlined and rebuilds the layer.
   *
   * @param loader loaded pings, may be null
   * @param index  loaded scatter data, may be null
   */
  public void setData(@Nullable PingLoader loader, @Nullable ScatterIndex index) {
    // The fields are assigned and the layer rebuilt inside runOnView.
    runOnView(() -> {
      selection = loader;
      markerSelection = index;
      rebuildLayer();
    });
  }

  @Override
  protected LayerPainter createLayer() {
    // With neither source set, the painter has no outline path.
    if (selection == null && markerSelection == null) {
      return new RangeBarPainter(this);
    }
    return new RangeBarPainter(this, selection, markerSelection);
  }
}
