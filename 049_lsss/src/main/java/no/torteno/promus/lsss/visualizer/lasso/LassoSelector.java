package no.torteno.promus.lsss.visualizer.lasso;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.korona.util.mask.ChannelMask;
import no.torteno.promus.echo.EchoConfiguration;
import no.torteno.promus.graphics.scene.SceneView;
import no.torteno.promus.ping.PingMaskSet;
import no.torteno.promus.lsss.engine.core.DepthCursor;
import no.torteno.promus.lsss.school.NtDate;
import no.torteno.promus.lsss.school.SchoolMask;
import no.torteno.promus.lsss.grow.GrowthSession;
import no.torteno.promus.lsss.grow.School;
import no.torteno.promus.lsss.clipping.ClippingFrame;
import no.torteno.tools.event.EventSource;
import no.torteno.tools.math.geometry.Transform;
import no.torteno.tools.math.geometry.Vector3;
import no.torteno.tools.range.Span;

/**
 * Listens to user events and converts it to selection of samples.
 *
 */
public final class LassoSelector extends KeyAdapter implements MouseListener, MouseMotionListener {

    /**
     * Listens to mouse and key events on the clipping view and turns the drawn lasso into changes
     * in the selected school's sample mask.
     */
    private final SceneView panZoom;
    private final ClippingFrame view;
    private final GrowthSession model;
    private final DepthCursor cursor;

    private final EventSource selectionListeners = new EventSource();

    /**
     *
     * @param view   clipping view (to show cursor position)
     * @param model             to know the selected/selectable school
     * @param cursor            listened to which sample region is the one we're
     * modifying
     */
    public LassoSelector(ClippingFrame view,
            GrowthSession model,
            DepthCursor cursor) {
        this.view = view;
        this.panZoom = view.getPanZoom();
        this.model = model;
        this.cursor = cursor;
    }

    /**
     * Apply the user selected path.
     *
     * @param path       what has user selected?
     * @param model      the selected school
     * @param sampleBack the current samples
     * @return whether the selection changed
     */
    private static boolean applyLasso(Polygon path,
            GrowthSession model,
            DepthCursor sampleBack) {
        // Returns false without touching the mask when there is no current ping, no selected
        // school, no mask for this ping time or no beam geometry. On those early returns the mask
        // is not recomputed.
        Ping region = sampleBack.getCurrent();
        if (region == null) {
            // No region selected
            return false;
        }
        School school = model.getCurrentSchool();
        if (school == null) {
            return false;
        }
        SchoolMask aggregated = school.getDataSet();
        PingMaskSet ping = aggregated.getPing(
                new NtDate(region.getPingIndex()));
        if (ping == null) {
            return false;
        }
        EchoConfiguration behavior = region.getSetup().getComponent(EchoConfiguration.class);
        if (behavior == null) {
            return false;
        }
        boolean selectionChanged = false;
        // Channels are numbered from 1 up to and including the channel count.
        for (int c = 1; c <= behavior.getSampleCount(); c++) {
            ChannelMask originalSelection
                    = ping.findChannel(c);
            // Numbered like the channel's selection, so that removeAll takes the same samples out of
            // it.
            ChannelMask changes
                    = new ChannelMask(originalSelection.getFirstIndex());
            ChannelData channelData = region.getChannel(c);
            if (channelData == null) {
                // No echo data to select
                continue;
            }
            // Mask indexes are absolute, while the channel samples start at this index. For
            // example, with first index 100, mask sample 105 is read as local sample 5.
            int startIndex = channelData.getFirstSampleIndex();
            if (originalSelection.isEmpty()) {
                // Nothing to check against
                continue;
            }
            // Only samples already in the channel's selection are tested, so the lasso never marks
            // a sample outside it.
            for (Span<Integer> r : originalSelection.getRanges()) {
                for (int s = r.lower; s < r.upper; s++) {
                    Vector3 location = behavior.getPosition(channelData.getRangeAt(s - startIndex), c);
                    if (path.contains(location)) {
                        changes.add(s);
                        selectionChanged = true;
                    }
                }
            }
            originalSelection.removeAll(changes);
        }
        // Runs once after all channels are done, even when no sample fell inside the path.
        aggregated.removeInvalid();
        return selectionChanged;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        view.setCursorPosition(e.getPoint());
        // The lasso is applied again on every left-button drag, so sweeping the cursor keeps changing
        // the selection. Listeners fire only on a real change, but the view is always repainted so
        // the cursor follows the mouse.
        if (SwingUtilities.isLeftMouseButton(e) && updateSelection()) {
            selectionListeners.fire();
        }
        panZoom.repaint();
    }

    /**
     * Applies the lasso when the left button is pressed.
     *
     * @param e the mouse event
     */
    @Override
    public void mousePressed(MouseEvent e) {
        // Other buttons are ignored here so they remain free for panning and zooming.
        if (SwingUtilities.isLeftMouseButton(e)) {
            if (updateSelection()) {
                selectionListeners.fire();
            }
            panZoom.repaint();
        }
    }

    private boolean updateSelection() {
        // A missing or locked school leaves the mask untouched and reports no change.
        School school = model.getCurrentSchool();
        if (school == null
                || school.getStatus().isBusy()) {
            // We are not allowed to change selection
            return false;
        }
        List<Vector3> localPath
                = view.getVertices();
        // Each cursor vertex is transformed and then taken relative to the transformed zero point,
        // so the polygon is built around that origin.
        Transform windowDimension = panZoom.getViewTransform();
        Vector3 windowOrigin = windowDimension.transform(Vector3.ORIGIN);
        List<Vector3> path = new ArrayList<>();
        for (Vector3 windowPoint : localPath) {
            path.add(
                    windowDimension.transform(windowPoint).subtract(windowOrigin));
        }
        Polygon regions = new Polygon(windowOrigin, path);
        return applyLasso(regions, model, cursor);
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        view.setCursorPosition(e.getPoint());
        panZoom.repaint();
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        // The component is made focusable before focus is requested, because Swing does not give
        // focus to a non-focusable component. Without focus, the '+' and '-' keys would not
        // arrive.
        view.getPanZoom().getComponent().setFocusable(true);
        view.getPanZoom().getComponent().requestFocusInWindow();
        view.showCursor();
        view.setCursorPosition(e.getPoint());
        panZoom.repaint();
    }

    @Override
    public void mouseExited(MouseEvent e) {
        // Dropping focusability on exit lets keyboard focus go back to other components.
        view.getPanZoom().getComponent().setFocusable(false);
        view.hideCursor();
        panZoom.repaint();
    }

    @Override
    public void keyTyped(KeyEvent e) {
        // Each key press grows or shrinks the cursor by 2.
        switch (Character.toLowerCase(e.getKeyChar())) {
            case '+':
                view.changeCursorSize(2);
                panZoom.repaint();
                break;
            case '-':
                view.changeCursorSize(-2);
                panZoom.repaint();
                break;
        }
    }

    /**
     * Fired only when a mouse press or drag actually changed the selection.
     */
    public EventSource getSelectionListeners() {
        return selectionListeners;
    }

}
