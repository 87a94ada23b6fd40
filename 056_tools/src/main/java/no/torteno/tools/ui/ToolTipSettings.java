package no.torteno.tools.ui;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.ToolTipManager;

/**
 * Immutable presets for the shared ToolTipManager, so apply() affects every tooltip in the
 * application.
 */
public class ToolTipSettings {

    /** Default system settings (initial delay of 750 ms and will only go away after another 4 seconds) */
    public static final ToolTipSettings DEFAULT = new ToolTipSettings(true, 750, 4000);

    /** Settings where tooltips will show immediately and stay visible until they are moved */
    public static final ToolTipSettings INSTANT = new ToolTipSettings(true, 0, Integer.MAX_VALUE);

    /** Settings where tooltips are disabled */
    public static final ToolTipSettings DISABLED = new ToolTipSettings(false, Integer.MAX_VALUE, 0);

    private final boolean enabled;
    private final int initialDelay;
    private final int dismissDelay;

    private ToolTipSettings(boolean enabled, int initialDelay, int dismissDelay) {
        this.enabled = enabled;
        this.initialDelay = initialDelay;
        this.dismissDelay = dismissDelay;
    }

    /**
     * All presets write to the same shared manager, so the last call wins.
     */
    public void apply() {
        ToolTipManager toolTipManager = ToolTipManager.sharedInstance();
        toolTipManager.setEnabled(enabled);
        toolTipManager.setInitialDelay(initialDelay);
        toolTipManager.setDismissDelay(dismissDelay);
    }

    /**
     * Triggers update of the tooltip by sending a mouse move at the given point to the tooltip manager.
     */
    public static void triggerMouseMove(Component component, Point point) {
        // The point is in the component's coordinates. The event carries no modifiers and no
        // clicks, and it is not a popup trigger.
        ToolTipManager.sharedInstance()
                .mouseMoved(new MouseEvent(component, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0,
                        point.x, point.y, 0, false));
    }
}
