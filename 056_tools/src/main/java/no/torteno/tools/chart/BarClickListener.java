/*
 * Mouse listener: each click moves the view's current column by one through MathUtils.cycle,
 * backwards with Shift held, then redraws the view.
 */
package no.torteno.tools.chart;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import no.torteno.tools.MathUtils;

class BarClickListener extends MouseAdapter {

    final HistogramView view;

    BarClickListener(HistogramView view) {
        this.view = view;
    }

    @Override public void mouseClicked(MouseEvent event) {
        view.current = MathUtils.cycle(view.columns, view.current, event.isShiftDown() ? -1 : 1);
        view.refresh();
    }

}
