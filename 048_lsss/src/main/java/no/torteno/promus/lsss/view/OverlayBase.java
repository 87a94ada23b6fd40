/*
 * Keeps the depth range an overlay should use, and follows the currently relevant school selection
 * state. bindListeners picks that state when the ping selection, the school selection or the color
 * settings change. The state comes from the selected school, or from the settings' default when no
 * school is selected. setSelection then subscribes to that state's manual-range settings.
 * updateRange takes the manual range when one is enabled, and otherwise the range at the selected
 * ping. On a change it notifies this change manager and repaints the group node.
 */
package no.torteno.promus.lsss.view;

import java.util.List;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.promus.lsss.engine.Engine;
import no.torteno.promus.lsss.school.SchoolSelectionState;
import no.torteno.promus.lsss.school.model.SchoolContext;
import no.torteno.promus.lsss.view.colors.SchoolColors;
import no.torteno.tools.jogl.node.JoglGroupNode;
import no.torteno.tools.listening.ChangeManager;
import no.torteno.tools.listening.Listener;
import no.torteno.tools.listening.ListenerRegistry;
import no.torteno.tools.range.FloatRange;
import no.privenix.lsss.api.util.observing.Subscription;

import org.jspecify.annotations.Nullable;

public abstract class OverlayBase
{
  private final Engine engine;

  private final JoglGroupNode groupNode;

  private final ChangeManager changeManager;

  @Nullable
  SchoolSelectionState selection;

  /**
   * Stays ALL until the first updateRange.
   */
  FloatRange range = FloatRange.ALL;

  /**
   * Subscriptions to the current selection state; setSelection swaps them out.
   */
  private List<Subscription> subscriptions = List.of();

  OverlayBase( Engine engine )
  {
    groupNode = new JoglGroupNode();
    changeManager = new ChangeManager();

    this.engine = engine;
  }

  public void bindListeners( ListenerRegistry registry, SchoolColors settings )
  {
    // A ping change also lands here, and setSelection ends in updateRange, so the range at the new
    // ping is looked up.
    Listener listener = () ->
    {
      SchoolContext selectedSchool = engine.getSchoolSelection().getSelectedSchool();
      setSelection( selectedSchool != null ? selectedSchool.getSelectionState() : settings.getDefaultSelectionState() );
    };
    registry.add( listener, List.of(
      engine.getPingSelector().changes(),
      engine.getSchoolSelection().changes(),
      settings.changes() ) );

    // Runs the listener once at once, so the selection and range are set before any change event
    // arrives.
    listener.listen();
  }

  public JoglGroupNode getGroupNode()
  {
    return groupNode;
  }

  public ChangeManager getChangeManager()
  {
    return changeManager;
  }

  private void updateRange()
  {
    FloatRange newRange = computeRange();
    // An unchanged range neither notifies nor repaints, so repeated events cost no redraw.
    if ( range.equals( newRange ) )
    {
      return;
    }
    range = newRange;
    changeManager.notifyListeners();
    groupNode.repaint();
  }

  /**
   * A null selection gives ALL; an enabled manual range comes next; otherwise the range at the
   * selected ping is used, or ALL when no ping is selected.
   */
  private FloatRange computeRange()
  {
    if ( selection == null )
    {
      return FloatRange.ALL;
    }
    else if ( selection.useManualRange.getBooleanValue() )
    {
      return ( FloatRange ) selection.manualRange.getValue();
    }

    PingIndex ping = engine.getPingSelector().getSelectedPing();
    if ( ping == null )
    {
      return FloatRange.ALL;
    }

    return engine.getRangeConverter().getRangeLookup().rangeAt( ping );
  }

  private void setSelection( @Nullable SchoolSelectionState newSelection )
  {
    // The old subscriptions are dropped first, so the previous selection state stops calling
    // updateRange.
    subscriptions.forEach( Subscription::unsubscribe );
    subscriptions = List.of();

    selection = newSelection;
    if ( selection != null )
    {
      Listener listener = this::updateRange;

      subscriptions = List.<Subscription>of(
        selection.useManualRange.subscribe( listener ),
        selection.manualRange.subscribe( listener ) );
    }

    // Runs even when the new selection is null, so the range falls back to ALL.
    updateRange();
  }
}
