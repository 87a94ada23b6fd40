/*
 * Puts the omni and vertical trend charts in a white tabbed pane and attaches listeners to the
 * omni ping chart and the school layer view, so pointer activity over either selects the matching
 * tab.
 */
package no.torteno.trend;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

import no.torteno.lsss.Application;
import no.torteno.lsss.view.ViewPanel;
import no.torteno.omni.display.OmniPingView;
import no.torteno.b.c.d.d.school.SchoolView;

/** Container for the subviews in TrendView. */
class TrendTabs extends ViewPanel {
	final JTabbedPane tabs = new JTabbedPane();

	TrendTabs(final TrendView parent) {
		super(parent);
		tabs.setBackground(Color.WHITE);
		tabs.add("Omni", parent.omniChart.getComponent());
		tabs.add("Vertical", parent.verticalChart.getComponent());

		final Application host = parent.getApplication();
		host.getViews().get(OmniPingView.class).getChart().getComponent()
			.addMouseListener(new OmniTabListener(this, parent));

		// One listener instance serves both mouse and motion events, so moves and drags also
		// update the vertical chart's markers.
		final VerticalTabListener setTab = new VerticalTabListener(this, parent);
		final SchoolView vertical = host.getViews().get(SchoolView.class);
		vertical.getLayerManager().getComponent().addMouseListener(setTab);
		vertical.getLayerManager().getComponent().addMouseMotionListener(setTab);
	}

	@Override
	public JComponent getPanel() {
		return tabs;
	}
}
