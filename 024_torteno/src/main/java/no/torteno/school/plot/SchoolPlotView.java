/*
 * Tabbed view that shows the omni and vertical trend charts of a SchoolPlotModule. It attaches
 * listeners to the canvases of the omni and vertical overlay modules, so that moving the mouse
 * into a canvas selects the matching tab. The vertical listener is also registered for motion
 * events because it moves the vertical chart's markers as the mouse moves or drags. The omni
 * chart's markers are driven by the module's mouseover position instead.
 */
package no.torteno.school.plot;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

import no.torteno.school.app.gui.views.omni.OmniOverlayModule;
import no.torteno.school.app.gui.views.vertical.VerticalOverlayModule;
import no.torteno.lsss.LSSS;
import no.torteno.lsss.modules.BaseViewModule.BaseView;

final class SchoolPlotView extends BaseView {

	final JTabbedPane tabs = new JTabbedPane();

	SchoolPlotView(SchoolPlotModule module) {
		super(module);
		tabs.setBackground(Color.WHITE);
		tabs.add("Omni", module.omniPlot.getComponent());
		tabs.add("Vertical", module.verticalPlot.getComponent());

		LSSS lsss = module.getLSSS();
		OmniOverlayModule omniModule = lsss.getModuleManager().getModule(OmniOverlayModule.class);
		omniModule.getView().getCanvas().addMouseListener(new OmniTabListener(this, module));

		VerticalTabListener verticalListener = new VerticalTabListener(this, module);
		VerticalOverlayModule verticalModule = lsss.getModuleManager().getModule(VerticalOverlayModule.class);
		verticalModule.getView().getCanvas().addMouseListener(verticalListener);
		verticalModule.getView().getCanvas().addMouseMotionListener(verticalListener);
	}

	@Override
	public JComponent getComponent() {
		return tabs;
	}
}
