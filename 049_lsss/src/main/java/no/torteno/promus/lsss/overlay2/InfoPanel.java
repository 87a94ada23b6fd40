/*
 * Builds the side panel of a Browser: the browser's viewport with view-plane radio buttons to its
 * right, a scale bar and a grayscale darkness slider below it, and a read-only text pane at the
 * bottom. The constructor also wires the browser canvas: a context menu on popup clicks, G and S
 * key shortcuts, and the browser's actions. It creates an InfoProvider whose text function
 * describes the current ping, the position under the mouse, its Sv value and any selection
 * rectangle, and registers it on cursor, settings, echogram and selection events. refresh pushes
 * the current ping into the text pane, map and viewport, and runs after construction and after
 * each slider change.
 */
package no.torteno.promus.lsss.overlay2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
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

import no.torteno.lsss.view.ViewComponent;
import no.torteno.lsss.view.menu.PingMenuItems;
import no.torteno.promus.lsss.display.clipping.ClippingModule;
import no.torteno.tools.Formats;
import no.torteno.tools.action.ToggleAction;
import no.torteno.tools.graphics.Selection;
import no.torteno.tools.math.geometry.Vector3;
import no.torteno.tools.swing.InfoTextBuilder;
import no.torteno.tools.swing.PopupTrigger;
import no.torteno.tools.swing.SwingTools;
import no.torteno.tools.swing.icons.MenuIcons;

/**
 * A panel that shows information about the current ping and the position
 * under the mouse, together with controls for the view. This class is tightly
 * bound to a Browser instance.
 */
final class InfoPanel extends ViewComponent {

    /**
     * The window that owns this info panel.
     */
    private final Browser window;

    /**
     * The visual container element for this panel.
     */
    private final JPanel panel;

    /**
     * The text view showing information about the current position.
     */
    private final JTextPane infoText;

    /**
     * The slider that controls the darkness of the grayscale.
     */
    private final JSlider slider;

    /**
     * Package-visible and shown just above the darkness slider; it starts at the ScaleBar's own
     * default span.
     */
    final ScaleBar scaleBar;

    /**
     * Creates a new InfoPanel.
     *
     * @param browser the window for which this panel is to provide information.
     */
    InfoPanel(Browser browser) {
        super(browser);
        this.panel = new JPanel(new BorderLayout());
        this.infoText = new JTextPane();
        this.window = browser;
        // The menu is rebuilt on every popup trigger, so the school-mask toggle icon shows the
        // state at the time of the click.
        browser.canvas.getComponent().addMouseListener(new PopupTrigger(event -> createContextMenu()));
        // Key shortcuts only reach this listener while the canvas component has keyboard focus.
        browser.canvas.getComponent().addKeyListener(new ShortcutListener(this, browser));
        SwingTools.installActions(browser.actions, browser.canvas.getComponent());
        /*
         * Most of the information on the info panel is provided by a
         * specialized info provider instance that knows how to get the
         * information from the ping and the actual position.
         */
        no.torteno.lsss.info.InfoProvider f = new no.torteno.lsss.info.InfoProvider(browser.getApplication(), browser.canvas.getComponent(), p -> {
            // The ping is read each time the text is built, not captured at construction, so the
            // text follows the cursor.
            no.torteno.korona.data.ping.Ping ping = browser.pingCursor.getCurrent();
            if (ping == null) {
                return "No ping selected";
            }
            // The mouse point goes from canvas to world coordinates, Sv is sampled there and may
            // be null, and then the point goes into local along, athwart and depth axes for
            // display.
            Vector3 x = browser.canvas.toVector(p);
            Float sv = browser.getSv(ping, x);
            Vector3 xy = browser.toLocal(x);

            InfoTextBuilder g = new InfoTextBuilder()
                    .addLine(new Date(ping.getTime()).toString()).addBlankLine();
            Selection sel = browser.getViewport().getSelectionModel().getSelection();
            if (sel != null) {
                // Selection extents are absolute per-axis differences of the two corners; start
                // (0,0,0) and end (3,4,0) give 3 along, 4 athwart, 0 vertical and a diagonal of 5.
                Vector3 smallVals = browser.getViewport().toVector(sel.getStart())
                        .subtract(browser.getViewport().toVector(sel.getEnd())).abs();
                no.torteno.promus.core.geometry.ViewPlane mode = browser.getViewport().getViewPlane();
                g.addLine("Selection rectangle:");
                // Each view plane hides one axis: ALONG drops the along value, ATHWART the athwart
                // value and HORIZONTAL the vertical value, while the diagonal is always listed.
                if (mode != no.torteno.promus.core.geometry.ViewPlane.ALONG) {
                    g.addField(" - Along [m]", Formats.format("%.2f", smallVals.getX()));
                }
                if (mode != no.torteno.promus.core.geometry.ViewPlane.ATHWART) {
                    g.addField(" - Athwart [m]", Formats.format("%.2f", smallVals.getY()));
                }
                if (mode != no.torteno.promus.core.geometry.ViewPlane.HORIZONTAL) {
                    g.addField(" - Vertical [m]", Formats.format("%.2f", smallVals.getZ()));
                }
                // The diagonal is the full 3D length of the difference vector, including the
                // component of the hidden axis.
                g.addField(" - Diagonal [m]", Formats.format("%.2f", smallVals.length()));

                g.addBlankLine();
            }
            // Positions use two decimals and Sv three; a null Sv is passed to the builder as a
            // null field value.
            return g.addField("Along [m]", Formats.format("%.2f", xy.getX()))
                    .addField("Athwart [m]", Formats.format("%.2f", xy.getY()))
                    .addField("Depth [m]", Formats.format("%.2f", xy.getZ()))
                    .addField("Sv [dB]", sv == null ? null : Formats.format("%.3f", sv)).build();
        });
        // The same provider listens to four events, so the text is rebuilt when the cursor,
        // settings, echogram data or selection changes.
        browser.getCursorEvent().addListener(f);
        browser.getSettingsEvent().addListener(f);
        browser.echogram.getChangeEvent().addListener(f);
        browser.getViewport().getSelectionModel().getChangeEvent().addListener(f);
        

        /*
         * Add the visible components and wire them with the window's viewport
         * instance to display and to control correctly.
         */
        this.slider = new JSlider(0, 0, 255, (int) (255 * browser.getViewport().getColorScale().getDarkness()));
        JPanel pane = new JPanel(new BorderLayout());
        // Viewport in the centre, orientation buttons to the east, and scale bar with slider to
        // the south.
        pane.add(browser.getViewport().getComponent());
        pane.add(InfoPanel.createOrientationControls(browser), BorderLayout.EAST);
        slider.setBackground(Color.WHITE);

        slider.setToolTipText("Slider for adjusting the darkness of the grayscale");
        slider.addChangeListener(e -> {
            // The reverse mapping divides by 255, so 127 sets a darkness of about 0.498, and
            // refresh then hands the ping to the viewport again.
            int value = slider.getValue();
            browser.getViewport().getColorScale().setDarkness(value / 255f);
            refresh();
        });
        JPanel sl = new JPanel(new BorderLayout());
        this.scaleBar = new ScaleBar(true);
        scaleBar.setBackground(Color.WHITE);
        sl.add(scaleBar, BorderLayout.NORTH);
        sl.add(slider, BorderLayout.SOUTH);
        pane.add(sl, BorderLayout.SOUTH);
        panel.add(pane);
        panel.add(infoText, BorderLayout.SOUTH);
        infoText.setEditable(false);
        // Camera changes on the viewport are reported to a ViewportListener built with this panel
        // and the browser.
        browser.getViewport().getCamera().getChangeEvent().addListener(new ViewportListener(this, browser));
        // The initial call fills the text pane and viewport before any event has fired.
        refresh();
    }

    /**
     * The three buttons form one group, with the horizontal plane selected at first; each listener
     * acts only on SELECTED, so the deselection event that the group fires does not change the
     * plane.
     */
    private static JComponent createOrientationControls(Browser browser) {
        JRadioButton haut = new JRadioButton("Hori", true);
        haut.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                browser.getViewport().setViewPlane(no.torteno.promus.core.geometry.ViewPlane.HORIZONTAL);
            }
        });
        JRadioButton athward = new JRadioButton("Athwart");
        athward.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                browser.getViewport().setViewPlane(no.torteno.promus.core.geometry.ViewPlane.ATHWART);
            }
        });
        JRadioButton along = new JRadioButton("Along");
        along.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                browser.getViewport().setViewPlane(no.torteno.promus.core.geometry.ViewPlane.ALONG);
            }
        });
        SwingTools.group(haut, athward, along);
        // Keeps the buttons in step when the view plane is changed elsewhere, for example by code
        // or another control.
        browser.getViewport().getViewPlaneEvent().addListener(() -> {
            no.torteno.promus.core.geometry.ViewPlane mode = browser.getViewport().getViewPlane();
            switch (mode) {
                case HORIZONTAL:
                    haut.setSelected(true);
                    break;
                case ATHWART:
                    athward.setSelected(true);
                    break;
                case ALONG:
                    along.setSelected(true);
            }
        });
        JPanel pane = new JPanel(new FlowLayout());
        // The FlowLayout is replaced at once by a vertical BoxLayout, and the glue between buttons
        // spreads them over the height.
        pane.setLayout(new BoxLayout(pane, BoxLayout.PAGE_AXIS));
        pane.add(haut);
        pane.add(Box.createVerticalGlue());
        pane.add(athward);
        pane.add(Box.createVerticalGlue());
        pane.add(along);
        haut.setBackground(Color.WHITE);
        athward.setBackground(Color.WHITE);
        along.setBackground(Color.WHITE);
        pane.setBackground(Color.WHITE);
        return pane;
    }

    final void refresh() {
        // The info text is set even when no ping is current; the map is updated only for a
        // non-null ping, and the viewport always receives the ping, which may be null.
        no.torteno.korona.data.ping.Ping ping = window.pingCursor.getCurrent();

        infoText.setText(window.getInfoText(ping));

        if (ping != null) {
            window.map.showPing(ping, window.dataSet);
            window.map.setView(window.getMapState().getCenter(), window.getMapState().getScale(), window.getMapState().getHeading());
        }
        window.getViewport().setPing(ping);
    }

    /**
     * Enables or disables the control slider.
     *
     * @param b false if the slider is to be disabled, or true if it is to be
     * enabled.
     */
    private void setSliderEnabled(boolean b) {
        slider.setEnabled(b);
    }

    /**
     * Gets the visible component of this InfoPanel.
     *
     * @return the actual visible component.
     */
    public JComponent getComponent() {
        return panel;
    }

    /**
     * Builds and returns a new popup menu based on the current state of this.
     *
     * @return a new JPopupMenu, never null.
     */
    private JPopupMenu createContextMenu() {
        // A new menu is built on each call, so its toggle state and ping items reflect the moment
        // it opens.
        JPopupMenu menu = new JPopupMenu();

        JMenuItem aItem = (JMenuItem) MenuIcons.RESET_ZOOM.applyTo(menu.add("Reset zoom"));
        aItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, 0));
        aItem.addActionListener(e -> window.canvas.resetZoom());

        menu.addSeparator();

        JMenuItem bItem = (JMenuItem) MenuIcons.GROW.applyTo(menu.add("Grow new school"));
        // G and S are the same keys that ShortcutListener handles without modifiers.
        bItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, 0));
        bItem.addActionListener(e -> window.growNewSchool());

        // The toggle is looked up on the browser's ClippingModule each time; its icon shows
        // whether the mask is selected now.
        ToggleAction mask = window.getModules().get(ClippingModule.class).schoolMaskAction;
        JMenuItem cItem = (JMenuItem) MenuIcons.toggle(mask.isSelected()).applyTo(menu.add("Use school mask"));
        cItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, 0));
        cItem.addActionListener(e -> mask.toggle());

        menu.addSeparator();

        // Ping-specific items are appended for the current ping, which can be null.
        PingMenuItems.addTo(menu, window.pingCursor.getCurrent(), window.dataSet.getContext());

        return menu;
    }
}
