/*
 * The contract for one chart view: it hands out its Swing component and redraws it on refresh.
 */
package no.torteno.tools.chart;

import javax.swing.JComponent;

/**
 * One chart view over the items: its component, redrawn from the current data on refresh.
 */
abstract class ChartTab {

    abstract JComponent getComponent();

    abstract void refresh();
}
