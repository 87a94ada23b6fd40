/*
 * Chart data source over the current school selection: its items are the selected schools, and it
 * asks for exactly one. Its value is that school's average Sv, or 0 when the selection size is not
 * one. The scatter flag is ignored and every weight is 0.
 */
package no.torteno.prombe.lsss.details;

import java.util.Collection;

import no.torteno.korona.attribute.Attributed;
import no.torteno.korona.data.ping.Ping;
import no.torteno.lsss.ui.widgets.DataSource;
import no.torteno.prombe.lsss.engine.schools.School;
import no.torteno.prombe.lsss.engine.schools.SchoolSelection;

final class SelectedPingSource extends DataSource {
  private final SchoolSelection source;

  SelectedPingSource(final SchoolSelection source) {
    this.source = source;
  }

  @Override
  public Collection<? extends Attributed> getItems() {
    return source.getSchools();
  }

  @Override
  public int getMinSize() {
    return 1;
  }

  @Override
  public int getMaxSize() {
    return 1;
  }

  @Override
  public float getValue(final boolean scatter) {
    if (source.getSchools().size() != 1) {
      return 0f;
    }

    School school = source.getSchools().iterator().next();
    return school.getParameterResult().values.svVolAvg;
  }

  @Override
  public float getWeight(final Ping ping, final int i,
      final boolean scatter) {
    return 0f;
  }
}
