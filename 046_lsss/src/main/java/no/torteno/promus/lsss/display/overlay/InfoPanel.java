/*
 * Builds an echogram view panel. The viewer sits in the centre with plane radio buttons on its
 * right, a scale bar and a grayscale darkness slider below it, and a read-only description pane at
 * the bottom, all inside root. The constructor wires up a popup menu, keyboard shortcuts and a
 * MouseInfoProvider that shows buildInfoText for the mouse position and is refreshed on selection,
 * data, settings and viewer-selection changes. refresh pushes the selected ping into the
 * description pane, echogram and viewer; it runs at the end of construction and on each slider
 * move. A ScaleRefreshLayer added to the viewer scene keeps scaleBar in step with the visible
 * range.
 */
package no.torteno.promus.lsss.display.overlay;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.util.Date;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;

import no.torteno.korona.data.ping.Ping;
import no.torteno.lsss.info.MouseInfoProvider;
import no.torteno.lsss.ui.ViewPanel;
import no.torteno.lsss.ui.menu.PingMenus;
import no.torteno.promus.core.geometry.ViewPlane;
import no.torteno.promus.lsss.display.state.ViewState;
import no.torteno.tools.TextFormat;
import no.torteno.tools.graphics.DragRectangle;
import no.torteno.tools.math.linear.Vector3;
import no.torteno.tools.observing.Observation;
import no.torteno.tools.property.SchoolMask;
import no.torteno.tools.swing.PopupListener;
import no.torteno.tools.swing.SwingTools;
import no.torteno.tools.swing.TextTable;
import no.torteno.tools.swing.icons.MenuIcons;

final class InfoPanel extends ViewPanel {

	private final OverlayHost host;

	private final JTextPane infoPane;

	private final JSlider darknessSlider;

	/**
	 * Package-visible so ScaleRefreshLayer can set its range on each draw pass.
	 */
	final ScaleBar scaleBar;

	private final JPanel root = new JPanel(new BorderLayout());

	InfoPanel(OverlayHost host) {
		super(host);
		infoPane = new JTextPane();
		this.host = host;
		// A new popup menu is built on each trigger, so the school-mask checkbox and the ping
		// items reflect the state at that moment.
		host.canvas.getComponent().addMouseListener(new PopupListener(e -> createPopupMenu()));

		host.canvas.getComponent().addKeyListener(new ShortcutKeyListener(this, host));
		SwingTools.attach(host.interaction, host.canvas.getComponent());

		Observation.of(new MouseInfoProvider(host.getApplication(), host.canvas.getComponent(), this::buildInfoText)).observe(
				host.getSelectionChanged(), host.getDataChanged(), host.settings.getChanged(), host.getViewer().getSelection().getChanged());

		// The slider's 0..255 scale maps onto a darkness fraction; a current darkness of 0.5
		// starts it at 127, since the cast truncates 127.5.
		darknessSlider = new JSlider(JSlider.HORIZONTAL, 0, 255, (int) (255 * host
				.getViewer().getGrayscale().getDarkness()));

		JPanel panel = new JPanel(new BorderLayout());
		panel.add(host.getViewer().getComponent());
		JComponent modePanel = createModePanel(host);
		panel.add(modePanel, BorderLayout.EAST);
		darknessSlider.setBackground(Color.WHITE);
		darknessSlider
				.setToolTipText("Slider for adjusting the darkness of the grayscale");
		darknessSlider.addChangeListener(e -> {
			int sliderValue = darknessSlider.getValue();
			// For example, slider value 200 sets darkness to 200/255, about 0.784; refresh then
			// redraws with the new grayscale.
			host.getViewer().getGrayscale().setDarkness(sliderValue / 255.0f);
			refresh();
		});
		JPanel wtfPanel = new JPanel(new BorderLayout());

		scaleBar = new ScaleBar(true);
		scaleBar.setBackground(Color.WHITE);
		wtfPanel.add(scaleBar, BorderLayout.NORTH);

		wtfPanel.add(darknessSlider, BorderLayout.SOUTH);
		panel.add(wtfPanel, BorderLayout.SOUTH);

		root.add(panel);
		root.add(infoPane, BorderLayout.SOUTH);

		infoPane.setEditable(false);
		host.getViewer().getScene().getLayers().add(new ScaleRefreshLayer(this, host));
		refresh();
	}

	/**
	 * Returns the ping time, the extents of any selection rectangle, the mouse position as an
	 * offset, and Sv at that point; with no selected ping only a short notice is returned.
	 */
	private String buildInfoText(Point mousePosition) {
		Ping p = host.pingSelection.getSelectedPing();
		if (p == null) {
			return "No ping selected";
		}

		Vector3 mouseModel = host.canvas.toModel(mousePosition);

		Float sval = host.getSv(p, mouseModel);
		Vector3 offs = host.toOffset(mouseModel);

		TextTable line0 = new TextTable().append(new Date(p.getTime()).toString()).newLine();
		DragRectangle rec = host.getViewer().getSelection().getRectangle();
		if (rec != null) {
			Vector3 p1 = host.getViewer().toModel(rec.getStart()),
					p2 = host.getViewer().toModel(rec.getEnd());

			// Absolute per-axis differences between the rectangle corners in model coordinates, so
			// the result does not depend on drag direction.
			Vector3 span = p1.subtract(p2).abs();

			ViewPlane axis = host.getViewer().getViewPlane();

			line0.append("Selection rectangle:");
			// Each view plane hides one extent: ALONG hides the along (x) span, ATHWART the
			// athwart (y) span, HORIZONTAL the vertical (z) span; the diagonal is always shown.
			if (axis != ViewPlane.ALONG) {
				line0.addRow(" - Along [m]",
						new String[]{TextFormat.format("%.2f", span.getX())});
			}
			if (axis != ViewPlane.ATHWART) {
				line0.addRow(" - Athwart [m]", new String[]{TextFormat.format("%.2f", span.getY())});
			}
			if (axis != ViewPlane.HORIZONTAL) {
				line0.addRow(" - Vertical [m]", new String[]{TextFormat.format("%.2f", span.getZ())});
			}
			line0.addRow(" - Diagonal [m]", new String[]{TextFormat.format("%.2f", span.length())});

			line0.newLine();
		}

		// The Sv cell is left null when getSv returns null, otherwise it is formatted to three
		// decimals.
		return line0.addRow("Along [m]",
						new String[]{TextFormat.format("%.2f", offs.getX())}).addRow(
						"Athwart [m]",
						new String[]{TextFormat.format("%.2f", offs.getY())}).addRow("Depth [m]",
						new String[]{TextFormat.format("%.2f", offs.getZ())}).addRow(
						"Sv [dB]",
						new String[]{sval != null ? TextFormat.format("%.3f", sval) : null})
				.build();
	}

	/**
	 * Item listeners act only on SELECTED events, so the deselect event fired by the group is
	 * ignored; the view-plane listener selects the matching button, so plane changes made
	 * elsewhere show in the buttons.
	 */
	@SuppressWarnings("null")
	private static JComponent createModePanel(OverlayHost host) {
		JRadioButton horiButton = new JRadioButton("Hori", true);
		horiButton.addItemListener(e -> {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				host.getViewer().setViewPlane(ViewPlane.HORIZONTAL);
			}
		});
		JRadioButton athwartButton = new JRadioButton("Athwart");
		athwartButton.addItemListener(e -> {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				host.getViewer().setViewPlane(ViewPlane.ATHWART);
			}
		});
		JRadioButton alongButton = new JRadioButton("Along");
		alongButton.addItemListener(e -> {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				host.getViewer().setViewPlane(ViewPlane.ALONG);
			}
		});

		SwingTools.group(horiButton, athwartButton, alongButton);
		host.getViewer().getViewPlaneChanged().addListener(() -> {
			switch (host.getViewer().getViewPlane()) {
			case HORIZONTAL:
				horiButton.setSelected(true);
				break;
			case ATHWART:
				athwartButton.setSelected(true);
				break;
			case ALONG:
				alongButton.setSelected(true);
				break;
			}
		});

		JPanel panel = new JPanel(new FlowLayout());
		// The vertical BoxLayout replaces the FlowLayout given to the constructor; the glue
		// spreads the three buttons down the panel's height.
		panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
		panel.add(horiButton);
		panel.add(Box.createVerticalGlue());
		panel.add(athwartButton);
		panel.add(Box.createVerticalGlue());
		panel.add(alongButton);
		horiButton.setBackground(Color.WHITE);
		athwartButton.setBackground(Color.WHITE);
		alongButton.setBackground(Color.WHITE);
		panel.setBackground(Color.WHITE);

		return panel;
	}

	/**
	 * The description is set even for a null ping, but the echogram is only updated when a ping is
	 * selected, so it keeps its last ping; the viewer is always given the current value, including
	 * null.
	 */
	final void refresh() {
		Ping select = host.pingSelection.getSelectedPing();
		infoPane.setText(host.describe(select));
		if (select != null) {
			host.echogram.setPing(select, host.beams);
			host.echogram
					.setColorSettings(host.getDisplaySettings().getMinValue(), host.getDisplaySettings().getMaxValue(), host.getDisplaySettings().getPalette());
		}
		host.getViewer().setPing(select);
	}

	@SuppressWarnings("unused")
	private void setSliderEnabled(boolean enabled) {
		darknessSlider.setEnabled(enabled);
	}

	@Override
	public JComponent getRoot() {
		return root;
	}

	private JPopupMenu createPopupMenu() {
		JPopupMenu popup = new JPopupMenu();

		JMenuItem reset = (JMenuItem) MenuIcons.ZOOM_RESET.apply(popup.add("Reset zoom"));
		reset.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, 0));
		reset.addActionListener(e -> host.canvas.resetZoom());

		popup.addSeparator();

		JMenuItem value = (JMenuItem) MenuIcons.GROW.apply(popup
				.add("Grow new school"));
		// The G and S accelerators match the keys handled by ShortcutKeyListener.
		value.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, 0));
		value.addActionListener(e -> host.growNewSchool());

		// The mask is read when the menu is built, so the checkbox icon shows its state at that
		// time.
		SchoolMask mask = host.getViewStates().get(ViewState.class).schoolMask;

		JMenuItem use = (JMenuItem) MenuIcons.checkbox(mask
				.isEnabled()).apply(
						popup.add("Use school mask"));
		use.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, 0));
		use.addActionListener(e -> {
			mask.toggle();
		});

		popup.addSeparator();

		// Adds ping-specific items for the selected ping, which may be null, and the selected
		// beams.
		PingMenus.addItems(popup, host.pingSelection.getSelectedPing(), host.beams.getSelected());

		return popup;
	}
}
