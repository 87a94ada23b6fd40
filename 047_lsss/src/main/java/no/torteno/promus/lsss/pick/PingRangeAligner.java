/*
 * Handles a toolbar action that shifts the echogram so the current ping lands just past the
 * combined extent of the selected schools: after their last ping when maximize is set, before
 * their first ping otherwise. Nothing happens when no school is selected or there is no current
 * ping.
 */
package no.torteno.promus.lsss.pick;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import no.torteno.korona.data.ping.PingRef;
import no.torteno.promus.lsss.school.School;

class PingRangeAligner implements ActionListener {
  private final boolean maximize;
  final ToolbarController owner;

  PingRangeAligner(ToolbarController owner, boolean maximize) {
    this.owner = owner;
    this.maximize = maximize;
  }
  
  @Override
  public void actionPerformed(ActionEvent e) {
    PingRef curPing = owner.session.echogramSource.getCurrentPingRef();
    if (owner.session.surveyModel.getSelectedSchools().isEmpty()
            || curPing == null) {
      return;
    }
    // Shift the echogram to just past the combined extent of the selected schools
    long align = maximize ? 0 : Long.MAX_VALUE;
    for (School school : owner.session.surveyModel.getSelectedSchools()) {
      if (maximize) {
        // Example: upper index 120 with filter width 3 gives 124; from current ping 100 the shift
        // below is 124 - 100 = 24.
        align = Math.max(align, ((PingRef) school.getCurrentTotals().upper).getIndex() + school.getGrowParams().getFilterWidth() + 1);
      } else {
        align = Math.min(align, ((PingRef) school.getCurrentTotals().lower).getIndex() - school.getGrowParams().getFilterWidth() - 1);
      }
    }
    owner.session.echogramSource.shift(align - curPing.getIndex());
  }  
  
}
