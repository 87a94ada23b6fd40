/*
 * Builds the main playback screen around the viewer: the omni view with its colour bar on top, the
 * info panel on the right, and a frame slider with control buttons below. A play request stops any
 * running task, sets the play mode and hands a new PlaybackTask to the executor, starting from the
 * next track and wrapping around at the ends. Stepping moves the viewer's current track one
 * neighbour at a time. The controls stay disabled until a dataset event brings a non-empty track
 * list, which also stops playback and resizes the slider.
 */
package no.torteno.profos.playback;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.concurrent.Executor;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.SpinnerListModel;

import no.torteno.korona.plot.ColorBar;
import no.torteno.profos.data.model.Attribute;
import no.torteno.profos.data.model.StepDirection;
import no.torteno.b.omni.nodes.OmniView;
import no.torteno.b.vertical.nodes.VerticalView;
import no.torteno.tools.concurrent.ExecutorPools;
import no.torteno.tools.concurrent.SequentialExecutor;
import no.torteno.tools.swing.FocusOnClick;
import no.torteno.tools.swing.InputAdapter;
import no.torteno.tools.swing.SwingListeners;
import no.torteno.tools.swing.Widgets;
import no.torteno.tools.swing.icons.ButtonIcon;

import org.jetbrains.annotations.Nullable;

public class PlaybackPanel {

    private final Viewer viewer;
    private final JPanel panel = new JPanel(new BorderLayout());
    private final ColorBar colorBar;
    private final OmniView settings;
    private final VerticalView tracker;
    private final InfoPanel infoPanel;
    private final FrameSlider frameSlider;
    /**
     * Drives the play button icons; it changes only through setPlayMode, so the icons always match
     * it.
     */
    private PlayMode playMode = PlayMode.STOP;
    /**
     * The running playback task, or null when stopped; stop cancels it and clears this field.
     */
    @Nullable
    private PlaybackTask task;
    private final Executor executor = new SequentialExecutor(ExecutorPools.SHARED);
    private final JToggleButton fixToggle = new JToggleButton("Fix");
    private final JToggleButton bowToggle = new JToggleButton("Bow up");
    private final JButton backwardButton = ButtonIcon.PLAY_BACKWARD.applyTo(new JButton());
    private final JButton forwardButton = ButtonIcon.PLAY_FORWARD.applyTo(new JButton());
    /**
     * The speed choices mix Float and Integer values, which is why getSpeed reads them as Number,
     * e.g. 0.5f gives 0.5 and 10 gives 10.0.
     */
    private final JSpinner speedSpinner = new JSpinner(
            new SpinnerListModel(new Number[]{
    0.01f, 0.02f, 0.03f, 0.06f, 0.12f, .25f, 0.33f, 0.5f, 0.67f,
    1, 1.5f, 2, 3, 4, 6, 10, 20, 50, 100, 200, 500, 999
}
            ));
    private final JButton stepBackButton = ButtonIcon.STEP_BACKWARD.applyTo(new JButton());
    private final JButton stepForwardButton = ButtonIcon.STEP_FORWARD.applyTo(new JButton());

    public PlaybackPanel(Viewer viewer) {
        this.viewer = viewer;
        colorBar = new ColorBar(viewer.getViewport());
        settings = viewer.getNavigator();
        tracker = viewer.getPlayback();
        infoPanel = new InfoPanel(viewer);
        frameSlider = new FrameSlider(this);

        // Configure gui widgets
        fixToggle.setToolTipText("Geographical fix mode");
        Widgets.bind(fixToggle, settings.textureVisible);
        bowToggle.setToolTipText("<html>Bow up if selected<br>North up if not selected");
        Widgets.bind(bowToggle, settings.rotationEnabled);
        // The value must equal an entry in the list or SpinnerListModel rejects it; Integer 10
        // matches the entry 10.
        speedSpinner.setValue(10);
        speedSpinner.setPreferredSize(new Dimension(42, 24));
        speedSpinner.setToolTipText("Play speed");
        backwardButton.setToolTipText("Play backward");
        backwardButton.addActionListener(e -> togglePlay(PlayMode.PLAY_BACKWARD));
        forwardButton.setToolTipText("Play forward");
        forwardButton.addActionListener(e -> togglePlay(PlayMode.PLAY_FORWARD));
        stepBackButton.setToolTipText("Step backward");
        stepBackButton.addActionListener(e -> step(StepDirection.BACKWARD));
        stepForwardButton.setToolTipText("Step forward");
        stepForwardButton.addActionListener(e -> step(StepDirection.FORWARD));
        // The controls start disabled; onTrackListChanged enables them once a dataset with tracks
        // arrives.
        setControlsEnabled(false);
        // Configure color maps
        colorBar.getColormaps().add(0, Viewer.sh80Colormap);
        colorBar.getColormaps().add(1, Viewer.jetColormap);

        // The omni view gets the playback key bindings and the vertical view its own; each is made
        // focusable and takes focus on click so its keys reach it.
        addInputListeners(settings.getComponent(), new PlaybackKeyListener(this, settings));
        addInputListeners(tracker.getComponent(), new VerticalKeyListener(this, tracker));

        panel.add(buildTopPanel());
        panel.add(infoPanel.getComponent(), BorderLayout.EAST);
        panel.add(buildBottomPanel(), BorderLayout.SOUTH);

        viewer.getDatasetEvents().addListener(SwingListeners.of(this::onTrackListChanged));
    }

    public JComponent getComponent() {
        return panel;
    }

    public Viewer getViewer() {
        return viewer;
    }

    public InfoPanel getInfoPanel() {
        return infoPanel;
    }

    public OmniView getSettings() {
        return settings;
    }

    public VerticalView getTracker() {
        return tracker;
    }

    float getSpeed() {
        return ((Number) speedSpinner.getValue()).floatValue();
    }

    private void setControlsEnabled(boolean value) {
        backwardButton.setEnabled(value);
        forwardButton.setEnabled(value);
        speedSpinner.setEnabled(value);
        stepBackButton.setEnabled(value);
        stepForwardButton.setEnabled(value);
        frameSlider.getSlider().setEnabled(value);

    }

    /**
     * One adapter serves as both key and wheel listener, and the component takes focus on click
     * because Swing delivers key events only to the focused component.
     */
    private static void addInputListeners(JComponent component, InputAdapter listener) {
        component.addKeyListener(listener);
        component.addMouseWheelListener(listener);
        component.addMouseListener(new FocusOnClick(component));
        Widgets.makeFocusable(component);
    }

    private JPanel buildTopPanel() {
        JPanel result = new JPanel(new BorderLayout());

        result.add(settings.getComponent());
        result.add(colorBar.getComponent(), BorderLayout.EAST);

        return result;
    }

    private JPanel buildBottomPanel() {
        JPanel result = new JPanel(new BorderLayout());

        result.setBorder(BorderFactory.createEtchedBorder());
        result.add(frameSlider.getComponent());
        result.add(buildButtonPanel(), BorderLayout.SOUTH);

        return result;
    }

    private JPanel buildButtonPanel() {
        JPanel result = new JPanel(new FlowLayout(FlowLayout.CENTER));

        result.add(fixToggle);
        result.add(bowToggle);
        result.add(backwardButton);
        result.add(forwardButton);
        result.add(speedSpinner);
        result.add(stepBackButton);
        result.add(stepForwardButton);

        return result;
    }

    /**
     * Every dataset change stops playback first. The slider runs over track indexes, so five
     * tracks give a maximum of 4; with no tracks the controls are disabled and the maximum is left
     * as it was.
     */
    private void onTrackListChanged() {
        stop();
        boolean enabled = !(viewer.getGrid().getTracks().isEmpty());
        setControlsEnabled(enabled);
        if (enabled)
            frameSlider.getSlider().setMaximum(viewer.getGrid().getTracks().size() - 1);
    }

    /**
     * The task is recorded before it is submitted so that stop can cancel it.
     */
    private void startTask(PlaybackTask task) {
        this.task = task;
        executor.execute(task);
    }

    /**
     * Wraps around: if there is no next track, or no current track, forward restarts at the first
     * track and backward at the last. Returns null when the track list is empty.
     */
    @Nullable
    private Attribute findStepTarget(StepDirection dir) {
        Attribute result = findNextTrack(dir);
        if (result == null) {
            if (viewer.getGrid().getTracks().isEmpty())
                return null;
            // For example, with 5 tracks forward wraps to index 0 and backward wraps to index 4.
            int index = (dir == StepDirection.FORWARD) ? 0 : viewer.getGrid().getTracks().size() - 1;
            result = viewer.getGrid().getTracks().get(index);
        }
        return result;
    }

    /**
     * Setting the mode that is already active skips the icon update.
     */
    private void setPlayMode(PlayMode mode) {
        if (playMode == mode)
            return;
        playMode = mode;
        updateButtonIcons();
    }

    /**
     * Both buttons are reset to their play icons first, and then only the button for the active
     * direction shows pause, so switching direction never leaves two pause icons.
     */
    private void updateButtonIcons() {
        ButtonIcon.PLAY_BACKWARD.applyTo(backwardButton);
        ButtonIcon.PLAY_FORWARD.applyTo(forwardButton);
        if (isPlaying()) {
            JButton button = (playMode == PlayMode.PLAY_FORWARD) ? forwardButton : backwardButton;
            ButtonIcon.PAUSE.applyTo(button);
        }
    }

    private boolean isPlaying() {
        return playMode != PlayMode.STOP;
    }

    /**
     * Pressing the control for the active direction stops playback; a request for the other
     * direction restarts playback in that direction.
     */
    void togglePlay(PlayMode newMode) {
        if (playMode == newMode) {
            stop();
        } else {
            startPlayMode(newMode);
        }
    }

    /**
     * Stopping first cancels any running task before the new mode and its task are set.
     */
    private void startPlayMode(PlayMode mode) {
        stop();
        setPlayMode(mode);
        Attribute track = findStepTarget(mode.getStepDirection());
        if (track != null) {
            startTask(new PlaybackTask(this, mode.getStepDirection(), track));
        }
    }

    /**
     * Called while already stopped, it only keeps STOP and changes nothing else.
     */
    public void stop() {
        setPlayMode(PlayMode.STOP);
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    /**
     * The sign of count picks the direction, and the loop ends when i reaches count, which relies
     * on dir.getStep() moving i one unit toward it: count 3 steps forward three times, and count 0
     * takes no step.
     */
    void stepBy(int count) {
        StepDirection dir = (count > 0) ? StepDirection.FORWARD : StepDirection.BACKWARD;
        for (int i = 0; i != count; i += dir.getStep())
            step(dir);
    }

    /**
     * Does nothing when there is no current track, and unlike play it does not wrap: at either end
     * findNextTrack yields null and the track stays. Any running playback is stopped first.
     */
    void step(StepDirection dir) {
        if (viewer.getCurrentTrack() == null)
            return;

        stop();
        Attribute target = findNextTrack(dir);
        if (target != null)
            viewer.setCurrentTrack(target);
    }

    /**
     * A neighbour that is the loaded sample's track is skipped by one more step, but it is
     * returned anyway when nothing lies beyond it. For example, from current track A with loaded
     * neighbour B, the result is C if C follows B, and B if it does not.
     */
    @Nullable
    private Attribute findNextTrack(StepDirection dir) {
        Attribute track = viewer.getCurrentTrack();
        if (track == null)
            return null;
        Attribute result = viewer.getGrid().next(track, dir);
        if (result == null)
            return null;
        if (result == viewer.getSampleTrack()) {
            Attribute next = viewer.getGrid().next(result, dir);
            if (next != null)
                result = next;
        }
        return result;
    }

}
