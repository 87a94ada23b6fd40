/*
 * Builds a small panel with Store and Delete buttons that act on the engine's database, and
 * enables and colours them from the current selection and stored state. Both buttons start
 * disabled, so updateButtons must run before either can be used. The hover listeners reach the
 * engine and the buttons through the package-private fields to drive the database previews.
 */
package no.torteno.prombe.lsss.schoolview;

import java.awt.FlowLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

import no.torteno.lsss.gui.components.Colors;
import no.torteno.prombe.lsss.engine.PrombeEngine;
import no.torteno.prombe.lsss.engine.database.PingScanner;

class PingButtonPanel {
    final PrombeEngine engine;
    private final JPanel panel = new JPanel(new FlowLayout(0, 2, 1));
    final JButton storeButton = new JButton("Store");
    final JButton deleteButton = new JButton("Delete");

    PingButtonPanel(PrombeEngine engine) {
        this.engine = engine;
        Insets margin = new Insets(0, 0, 0, 0);
        this.storeButton.setMargin(margin);
        this.storeButton.setEnabled(false);
        // Clicks go straight to the database, so the enabled state set in updateButtons decides
        // when a click can happen.
        this.storeButton.addActionListener(e -> engine.getDatabase().store());
        this.storeButton.addMouseListener(new StoreHoverListener(this));
        this.deleteButton.setMargin(margin);
        this.deleteButton.setEnabled(false);
        this.deleteButton.addActionListener(e -> engine.getDatabase().delete());
        this.deleteButton.addMouseListener(new DeleteHoverListener(this));
        this.panel.setBackground(Colors.BACKGROUND);
        this.panel.add(this.storeButton);
        this.panel.add(this.deleteButton);
    }

    JComponent getComponent() {
        return this.panel;
    }

    void updateButtons() {
        // Store needs a selected region and at least one ping found by scanning under the
        // database's current key.
        boolean selectionAvailable = this.engine.getLsss().getModel().getSelection().getRegion() != null;
        PingScanner scanner = new PingScanner(this.engine.getLsss(), this.engine.getDatabase().getCurrentKey());
        boolean storeEnabled = selectionAvailable && !scanner.getPings().isEmpty();
        this.storeButton.setEnabled(storeEnabled);
        // A null background restores the default look when the button is disabled.
        this.storeButton.setBackground(storeEnabled ? Colors.POSITIVE : null);
        // Delete depends only on whether anything is stored under the current key, not on the
        // selection.
        boolean nothingStored = this.engine.getDatabase().getStoredSchools(this.engine.getDatabase().getCurrentKey()).isEmpty();
        boolean deleteEnabled = !nothingStored;
        this.deleteButton.setEnabled(deleteEnabled);
        this.deleteButton.setBackground(deleteEnabled ? Colors.NEGATIVE : null);
    }
}
