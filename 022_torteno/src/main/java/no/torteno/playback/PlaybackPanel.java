package no.torteno.playback;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.SpinnerListModel;

import no.torteno.korona.color.Colormap;
import no.torteno.korona.view.ColorBarPanel;
import no.torteno.profos.model.DataEntry;
import no.torteno.profos.model.Direction;
import no.torteno.omni.node.shape.OmniScene;
import no.torteno.vertical.overlay.VerticalView;
import no.torteno.tools.concurrent.ThreadPools;
import no.torteno.tools.swing.FocusOnClick;
import no.torteno.tools.ui.InputAdapter;
import no.torteno.tools.observable.Listener;
import no.torteno.tools.swing.SwingSupport;
import no.torteno.tools.swing.icons.MenuIcons;

import org.jspecify.annotations.Nullable;

/**
 * Playback UI: the {@link OmniScene} view with a color bar, a {@link TimeSliderPanel}
 * timeline and a row of playback buttons. The buttons and the keys of the attached
 * input listeners play, step or stop through the frames of the model. Playback runs as
 * a {@link RenderScheduler} task on an executor.
 */
public final class PlaybackPanel {

    // ---- panel state ----

    private final PlaybackModel model;
    private final JPanel panel = new JPanel(new BorderLayout());
    private final ColorBarPanel colorBar;
    private final OmniScene omniScene;
    private final VerticalView verticalView;
    private final TimeSliderPanel frameSlider;
    private PlayMode playMode = PlayMode.STOP;
    private @Nullable RenderScheduler playTask;
    /**
     * Playback tasks run on the shared background pool, not on the Swing event thread.
     */
    private final Executor executor = ThreadPools.TaskPool;

    // ---- controls: the buttons, slider and keys ----

    private final JToggleButton fixButton = new JToggleButton("Fix");
    private final JToggleButton bowUpButton = new JToggleButton("Bow up");
    private final JButton playBackwardButton
            = MenuIcons.PLAY_BACKWARD.apply(new JButton());
    private final JButton playForwardButton
            = MenuIcons.PLAY_FORWARD.apply(new JButton());
    /**
     * The entries mix boxed Float and Integer, so getSpeed reads them through Number.
     * SpinnerListModel only accepts a value equal to an entry, so the initial 10 has to be the
     * Integer 10 and not 10f.
     */
    private final JSpinner speedSpinner = new JSpinner(new SpinnerListModel(new Number[]{
        0.01f, 0.02f, 0.03f, 0.06f, 0.12f, 0.25f, 0.33f, 0.5f, 0.67f, 1, 1.5f, 2, 3, 4, 6, 10, 20, 50, 100, 200, 500, 999
    }));
    private final JButton stepBackwardButton = MenuIcons.STEP_BACKWARD.apply(new JButton());
    private final JButton stepForwardButton = MenuIcons.STEP_FORWARD.apply(new JButton());

    public PlaybackPanel(PlaybackModel model) {
        this.model = model;
        colorBar = new ColorBarPanel(model.getCamera());
        omniScene = model.getOmniScene();
        verticalView = model.getVerticalView();
        // The slider must exist before setControlsEnabled and buildBottomPanel run below, since
        // both use it.
        frameSlider = new TimeSliderPanel(this);

        // controls: the Fix button and the Bow up button, both bound to the display options
        fixButton.setToolTipText("Geographical fix mode");
        // The toggle and the display option stay in step both ways, so the F key and this button
        // change the same value.
        SwingSupport.bind(fixButton, omniScene.trackingEnabled);

        bowUpButton.setToolTipText("<html>Bow up if selected<br>North up if not selected");
        SwingSupport.bind(bowUpButton, omniScene.headingLocked);

        // controls: the playback buttons and the speed entry
        speedSpinner.setValue(10);
        speedSpinner.setPreferredSize(new Dimension(42, 24));
        speedSpinner.setToolTipText("Play speed");

        playBackwardButton.setToolTipText("Play backward");
        playBackwardButton.addActionListener(event -> requestPlay(PlayMode.PLAY_BACKWARD));

        playForwardButton.setToolTipText("Play forward");
        playForwardButton.addActionListener(event -> requestPlay(PlayMode.PLAY_FORWARD));

        stepBackwardButton.setToolTipText("Step backward");
        stepBackwardButton.addActionListener(event -> stepOnce(Direction.BACKWARD));

        stepForwardButton.setToolTipText("Step forward");
        stepForwardButton.addActionListener(event -> stepOnce(Direction.FORWARD));

        // controls: nothing is enabled until the scene holds frames
        setControlsEnabled(false);

        // color bar: the preset colormaps first, then the color bar's own
        List<Colormap> colormaps = new ArrayList<>();
        // Presets come first so they head the color bar's list.
        colormaps.add(PlaybackModel.SH80_PALETTE);
        colormaps.add(PlaybackModel.JET_PALETTE);
        colormaps.addAll(colorBar.getColormaps());
        colorBar.setColormaps(colormaps);

        // keys and mouse: both views step and play through the frames
        attachInputListeners(omniScene.getComponent()  , new PlaybackInputListener(this, omniScene));
        // The vertical view gets its own listener class but the same focus and key wiring.
        attachInputListeners(verticalView.getComponent(),
                new ViewerInputListener(this, verticalView));

        // view: the options panel and the color bar on top, the timeline at the bottom
        panel.add(buildTopPanel());
        // The top panel went to the default CENTER slot and takes the remaining space.
        panel.add(buildBottomPanel(), BorderLayout.SOUTH);

        // Registered last, so the first scene change finds the controls and slider fully built.
        model.getSceneChanges().addListener((Listener) this::onModelChanged);
    }

    public javax.swing.JComponent getComponent() {
        return panel;
    }

    public PlaybackModel getModel() {
        return model;
    }

    public OmniScene getOmniScene() {
        return omniScene;
    }

    public VerticalView getVerticalView() {
        return verticalView;
    }

    /**
     * Entries are Float or Integer, so the value is read through Number.
     */
    float getSpeed() {
        return ((Number) speedSpinner.getValue()).floatValue();
    }

    /**
     * @param enabled {@code true} to enable the playback controls, {@code false} to disable them
     */
    private void setControlsEnabled(boolean enabled) {
        playBackwardButton.setEnabled(enabled);
        playForwardButton.setEnabled(enabled);
        speedSpinner.setEnabled(enabled);
        stepBackwardButton.setEnabled(enabled);
        stepForwardButton.setEnabled(enabled);
        // The timeline slider follows the buttons, so it cannot be dragged over an empty scene.
        frameSlider.getSlider().setEnabled(enabled);
    }

    // ---- input ----

    /**
     * Wires the key, mouse-wheel and mouse listeners to a canvas.
     *
     * @param canvas the canvas to listen on
     * @param listener the listener receiving the input events
     */
    private static void attachInputListeners(JComponent canvas, InputAdapter listener) {
        // Swing delivers key events only to the focused component. Without the focus-on-click
        // listener and focusability, the key bindings would never fire.
        canvas.addKeyListener(listener);
        canvas.addMouseWheelListener(listener);
        canvas.addMouseListener(new FocusOnClick(canvas));
        SwingSupport.makeFocusable(canvas);
    }

    /**
     * Builds the top panel, holding the options panel and the color bar.
     *
     * @return the top panel
     */
    private JPanel buildTopPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(omniScene.getComponent());
        panel.add(colorBar.getComponent(), BorderLayout.EAST);
        return panel;
    }

    /**
     * Builds the bottom panel, holding the time slider and the control buttons.
     *
     * @return the bottom panel
     */
    private JPanel buildBottomPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createEtchedBorder());
        panel.add(frameSlider.getPanel());
        panel.add(buildButtonPanel(), BorderLayout.SOUTH);
        return panel;
    }

    /**
     * Builds the control-button row of the bottom panel.
     *
     * @return the button row
     */
    private JPanel buildButtonPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        panel.add(fixButton);
        panel.add(bowUpButton);
        panel.add(playBackwardButton);
        panel.add(playForwardButton);
        panel.add(speedSpinner);
        panel.add(stepBackwardButton);
        panel.add(stepForwardButton);
        return panel;
    }

    // ---- model feedback ----

    /**
     * Brings the controls in line with the model again, as a change of its scene does.
     */
    public void refresh() {
        onModelChanged();
    }

    private void onModelChanged() {
        // Playback stops first so a running task does not keep stepping through frames of the
        // replaced scene.
        stop();  // stop any playback on the old scene
        boolean hasLayers = !model.getSceneData().getFiles().isEmpty();
        setControlsEnabled(hasLayers);
        if (hasLayers) {
            // The slider maximum is the last frame index; for example, 5 frames give 0..4. On an
            // empty scene the old maximum is left as it was.
            frameSlider.getSlider().setMaximum(
                    model.getSceneData().getFiles().size() - 1);
        }
    }

    // ---- play / step ----

    /**
     * Starts the playback task on the executor.
     *
     * @param scheduler the render task to start
     */
    private void startTask(RenderScheduler scheduler) {
        // Assigned before execute so that stop() can reset the task even if it starts at once.
        playTask = scheduler;
        executor.execute(scheduler);
    }

    /**
     * Finds the frame to start playing from in a direction: the next frame when there
     * is one, else the first frame of the scene when going forward and the last one
     * when going backward.
     *
     * @param direction {@link Direction#BACKWARD} or {@link Direction#FORWARD}
     * @return the frame to start from, or {@code null} when the scene is empty
     */
    private @Nullable DataEntry findStepTarget(Direction direction) {
        // With a current frame in the middle of the scene, playback starts from its neighbor.
        DataEntry frame = findNextFrame(direction);
        if (frame != null) {
            return frame;
        }
        // no neighbor: start from the end of the scene
        List<DataEntry> keys = model.getSceneData().getFiles();
        if (keys.isEmpty()) {
            return null;
        }
        // With no neighbor, or no current frame, playback wraps around: forward starts at index 0
        // and backward at the last index. For example, 5 frames and backward give index 4.
        return keys.get(direction == Direction.FORWARD ? 0
                : keys.size() - 1);
    }

    /**
     * @param mode the new play mode
     */
    private void setPlayMode(PlayMode mode) {
        // Same mode means no icon update.
        if (playMode == mode) {
            return;
        }
        playMode = mode;
        updateButtons();
    }

    /**
     * Updates the play button icons for the play mode: the play icons while stopped,
     * and the stop icon on the button of the playing direction.
     */
    private void updateButtons() {
        // Both play icons are restored first, so switching direction does not leave a stop icon on
        // the other button.
        MenuIcons.PLAY_BACKWARD.apply(playBackwardButton);
        MenuIcons.PLAY_FORWARD.apply(playForwardButton);
        if (isPlaying()) {
            JButton button = (playMode == PlayMode.PLAY_FORWARD)
                    ? playForwardButton : playBackwardButton;
            MenuIcons.STOP.apply(button);
        }
    }

    /**
     * @return {@code true} when a task is playing
     */
    private boolean isPlaying() {
        return playMode != PlayMode.STOP;
    }

    /**
     * Toggles a play mode: stops when already in that mode, otherwise switches the play
     * mode and starts playback in that direction.
     *
     * @param mode the play mode to make active
     */
    void requestPlay(PlayMode mode) {
        // A second request for the running mode stops it; that is how the stop icon on the button
        // acts as stop.
        if (playMode == mode) {
            stop();
        } else {
            startPlayback(mode);
        }
    }

    /**
     * Stops any playback, sets the play mode and starts playing in the mode's direction.
     *
     * @param mode the play mode in which to start the task
     */
    private void startPlayback(PlayMode mode) {
        // stop() leaves the mode at STOP, so the setPlayMode call below always takes effect and
        // updates the icons.
        stop();  // stop any task already playing
        setPlayMode(mode);
        DataEntry frame = findStepTarget(mode.getStepDirection());
        if (frame != null) {
            startTask(new RenderScheduler(this, mode.getStepDirection(), frame));
        }
    }

    /**
     * Stops playback: sets the play mode to stop, then resets and drops the task.
     */
    public void stop() {
        // The mode is set before the task is reset, so the icons show stopped even while the task
        // winds down.
        setPlayMode(PlayMode.STOP);
        if (playTask != null) {
            playTask.reset();
            playTask = null;
        }
    }

    /**
     * Steps through a number of frames in the direction given by the sign of the
     * count: positive steps forward, otherwise backward.
     *
     * @param count the number of steps, negative to step backward
     */
    void stepFrames(int count) {
        // Zero and negative counts both map to BACKWARD. A count of 0 takes no step, because the
        // loop condition fails at once.
        Direction direction = (count > 0) ? Direction.FORWARD
                : Direction.BACKWARD;
        // The loop ends only when i lands exactly on count, so direction.step() must move i one
        // unit toward count's sign.
        for (int i = 0; i != count; i += direction.step()) {
            stepOnce(direction);
        }
    }

    /**
     * Steps one frame in a direction. Steps only when a frame is current, stopping
     * playback first.
     *
     * @param direction {@link Direction#BACKWARD} or {@link Direction#FORWARD}
     */
    void stepOnce(Direction direction) {
        // Unlike play, a step needs a current frame: it never wraps to either end of the scene.
        if (model.getCurrentFrame() == null) {
            return;  // no frame selected
        }
        // A manual step stops playback so the task does not move the frame again right after.
        stop();
        DataEntry frame = findNextFrame(direction);
        if (frame != null) {
            model.setCurrentFrame(frame);
        }
    }

    /**
     * Finds the neighbor of the current frame in a direction. When that neighbor is the
     * initial frame of the current layer, the frame after it is taken instead, if any.
     *
     * @param direction the step direction
     * @return the frame to step to, or {@code null} when there is no current frame or
     *         it has no neighbor
     */
    private @Nullable DataEntry findNextFrame(Direction direction) {
        DataEntry frame = model.getCurrentFrame();
        if (frame == null) {
            return null;
        }
        DataEntry next = model.getSceneData().neighbor(frame, direction);
        if (next == null) {
            return null;
        }
        // Identity comparison with the active layer's geometry key. If that key is the last frame
        // in this direction, the step still lands on it.
        if (next == model.getInitialFrame()) {
            DataEntry after = model.getSceneData().neighbor(next, direction);
            if (after != null) {
                next = after;  // skip the initial frame of the current layer
            }
        }
        return next;
    }

}
