/*
 * Store and Delete buttons for schools of the selected database segment. Both start disabled until
 * refreshButtons enables and highlights them from the database state. After each action the
 * database state is marked not loaded: ranges after storing, data after deleting.
 */
package no.torteno.prombe.lsss.details;

import java.awt.FlowLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

import no.torteno.lsss.ui.widgets.Colors;
import no.torteno.prombe.lsss.engine.PrombeEngine;
import no.torteno.prombe.lsss.engine.database.query.SchoolQuery;

final class StoreDeleteBar {

  private final PrombeEngine engine;
  private final JPanel panel;
  final JButton deleteButton;
  final JButton storeButton;

  StoreDeleteBar(final PrombeEngine engine) {
    this.engine = engine;

    panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 1));
    storeButton = new JButton("Store");
    deleteButton = new JButton("Delete");

    final Insets margin = new Insets(0, 0, 0, 0);
    storeButton.setMargin(margin);
    storeButton.setEnabled(false);
    storeButton.addActionListener(e -> {
      engine.getDatabase().storeSchools();
      engine.getDatabase().getState().setRangesLoaded(false);
    });
    storeButton.addMouseListener(new StoreHoverListener(this, engine));

    deleteButton.setMargin(margin);
    deleteButton.setEnabled(false);
    deleteButton.addActionListener(e -> {
      engine.getDatabase().deleteSchools();
      engine.getDatabase().getState().setDataLoaded(false);
    });
    deleteButton.addMouseListener(new DeleteHoverListener(this, engine));

    panel.setBackground(Colors.BACKGROUND);
    panel.add(storeButton);
    panel.add(deleteButton);
  }

  JComponent getComponent() {
    return panel;
  }

  void refreshButtons() {
    // Without an open database, the query result is ignored and Store stays disabled.
    final boolean hasData = engine.getHost().getDatabase() != null;

    final SchoolQuery query = new SchoolQuery(engine.getHost(), engine.getDatabase().getSelectedSegment());

    // Store is enabled only when a database is open and the query for the selected segment returns
    // at least one entry.
    final boolean isStored = hasData && !query.list().isEmpty();

    storeButton.setEnabled(isStored);
    // A null background restores the button's default look.
    storeButton.setBackground(isStored ? Colors.STORE_HIGHLIGHT : null);

    // Delete depends only on findStored for the selected segment being non-empty, not on hasData.
    final boolean canDelete = !engine.getDatabase().findStored(engine.getDatabase().getSelectedSegment()).isEmpty();
    deleteButton.setEnabled(canDelete);
    deleteButton.setBackground(canDelete ? Colors.DELETE_HIGHLIGHT : null);
  }
}
