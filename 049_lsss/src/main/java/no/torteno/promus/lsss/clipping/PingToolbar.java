/*
 * Builds the playback toolbar that steps, jumps and plays through pings for a ClippingController
 * and keeps its widgets in step with that controller. Buttons and the mouse wheel move the
 * controller's ping cursor, while the play toggles drive PlaybackStepper, which the Swing timer
 * calls on each tick. The speed spinner and range combo write straight into controller settings,
 * and syncSpeed and syncRange copy those settings back into the widgets. Enabled states are
 * recomputed whenever the current ping or the school selection changes.
 */
package no.torteno.promus.lsss.clipping;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.SpinnerListModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.promus.lsss.grow.School;

import no.torteno.tools.swing.ButtonGroups;
import no.torteno.tools.swing.ChoiceComboBoxModel;
import no.torteno.tools.ui.icons.Icons;
import no.torteno.tools.ui.svg.SvgIcon;

import org.jetbrains.annotations.Nullable;

final class PingToolbar {

    private final JLabel statusLabel = new JLabel();
    private final JButton previousButton;
    private final JButton nextButton;
    private final JButton lastButton;
    private final JButton firstButton;
    /**
     * Grouped with the four play toggles but never added to the panel; only stop() selects it.
     */
    private final JToggleButton stopButton = new JToggleButton();
    private final JToggleButton reverseGoodButton;
    private final JToggleButton reverseFastButton;
    final JToggleButton playGoodButton;
    final JToggleButton playFastButton;
    /**
     * The spinner only offers the values listed in ClippingController.SPEED_VALUES.
     */
    private final JSpinner speedSpinner = new JSpinner(new SpinnerListModel(ClippingController.SPEED_VALUES));
    private final JComboBox<RangeKind> rangeCombo = new JComboBox<>();
    private final ChoiceComboBoxModel<RangeKind> rangeModel;
    /**
     * Field order matters: the stepper receives this toolbar while it is still being constructed
     * and must exist before the timer below is created with it as listener; it reads playTimer and
     * controller only later, at tick time.
     */
    final PlaybackStepper stepper = new PlaybackStepper(this);
    /**
     * Starts with zero delay; PlaybackStepper sets a new delay after each step, and refreshDelay
     * also sets the initial delay.
     */
    final Timer playTimer = new Timer(0, stepper);
    final ClippingController controller;

    PingToolbar(ClippingController controller) {
        this.controller = controller;

        var zeroMargin = new Insets(0, 0, 0, 0);

        previousButton = Icons.PREVIOUS.applyTo(new JButton());
        previousButton.setMargin(zeroMargin);
        previousButton.addActionListener(stepListener(-1));
        previousButton.setToolTipText("Go to previous ping");

        nextButton = Icons.NEXT.applyTo(new JButton());
        nextButton.setMargin(zeroMargin);
        nextButton.addActionListener(stepListener(1));
        nextButton.setToolTipText("Go to next ping");

        lastButton = Icons.LAST.applyTo(new JButton());
        lastButton.setMargin(zeroMargin);
        lastButton.addActionListener(jumpListener(true));
        lastButton.setToolTipText("Go to last ping of selected schools");

        firstButton = Icons.FIRST.applyTo(new JButton());
        firstButton.setMargin(zeroMargin);
        firstButton.addActionListener(jumpListener(false));
        firstButton.setToolTipText("Go to first ping of selected schools");

        // Each wheel notch steps the cursor by the rotation amount, so rotating toward the user
        // (positive rotation) moves forward.
        statusLabel.addMouseWheelListener(e -> controller.pingCursor.step(e.getWheelRotation()));

        // One listener instance is shared by both good-quality toggles and the other by both fast
        // toggles.
        var manualPlaybackListener = new PlayButtonListener(this, false);
        var acceleratedPlaybackListener = new PlayButtonListener(this, true);

        reverseFastButton = SvgIcon.load("no/torteno/promus/lsss/resources/images/icons/PlayBackwardGreen.svg")
                .applyTo(new JToggleButton());
        reverseFastButton.setMargin(zeroMargin);
        reverseFastButton.addActionListener(acceleratedPlaybackListener);
        reverseFastButton.setToolTipText("Play pings in reverse with reduced quality (fast)");

        reverseGoodButton = Icons.PLAY_BACKWARD.applyTo(new JToggleButton());
        reverseGoodButton.setMargin(zeroMargin);
        reverseGoodButton.addActionListener(manualPlaybackListener);
        reverseGoodButton.setToolTipText("Play pings in reverse with good quality (slow)");

        playGoodButton = Icons.PLAY.applyTo(new JToggleButton());
        playGoodButton.setMargin(zeroMargin);
        playGoodButton.addActionListener(manualPlaybackListener);
        playGoodButton.setToolTipText("Play pings with good quality (slow)");

        playFastButton = SvgIcon.load("no/torteno/promus/lsss/resources/images/icons/PlayGreen.svg")
                .applyTo(new JToggleButton());
        playFastButton.setMargin(zeroMargin);
        playFastButton.addActionListener(acceleratedPlaybackListener);
        playFastButton.setToolTipText("Play pings with reduced quality (fast)");

        ButtonGroups.group(new AbstractButton[]{stopButton, reverseFastButton, reverseGoodButton, playGoodButton, playFastButton});

        // The combo starts on the controller's current range kind and offers every value of that
        // setting.
        rangeModel = new ChoiceComboBoxModel<>(controller.rangeSetting.getValue(), controller.rangeSetting.getValues());
        rangeCombo.setModel(rangeModel);
        rangeCombo.addActionListener(e -> {
            RangeKind kind = (RangeKind) rangeCombo.getSelectedItem();
            // A null selection leaves the setting untouched.
            if (kind == null) return;
            controller.rangeSetting.setValue(kind);
        });
        rangeCombo.setToolTipText("The range for the playback of pings");

        // Runs before the change listener is registered, so loading the stored speed into the
        // spinner does not write it back to the controller.
        syncSpeed();
        speedSpinner.setToolTipText("Realtime to animation speed");
        speedSpinner.setPreferredSize(new Dimension(42, 24));
        speedSpinner.addChangeListener(e -> {
            controller.speed.setValue((Number) speedSpinner.getValue());
            // A running timer is rescheduled at once with the new speed instead of waiting out the
            // old delay.
            stepper.refreshDelay();
        });

        // The status label and the buttons follow the selected ping and the selected schools.
        controller.pingCursor.getChanges().addListener(() -> updateState(controller.pingCursor.getPing()));
        controller.getSchoolSelectionChanged().addListener(() -> updateState(controller.pingCursor.getPing()));
        // Initial call so the widgets reflect the cursor before any change event arrives.
        updateState(controller.pingCursor.getPing());
    }

    final JComponent buildPanel() {
        var panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        panel.add(reverseFastButton);
        panel.add(reverseGoodButton);
        panel.add(firstButton);
        panel.add(previousButton);
        panel.add(statusLabel);
        panel.add(nextButton);
        panel.add(lastButton);
        panel.add(playGoodButton);
        panel.add(playFastButton);
        panel.add(speedSpinner);
        panel.add(rangeCombo);
        return panel;
    }

    /**
     * Besides updating the spinner, recomputes a running timer's delay so playback picks up the
     * speed immediately.
     */
    final void syncSpeed() {
        speedSpinner.setValue(controller.speed.getValue());
        stepper.refreshDelay();
    }

    final void syncRange() {
        rangeModel.setSelectedItem(controller.rangeSetting.getValue());
    }

    /**
     * All widget changes are posted to the Swing event thread with invokeLater, so widgets are
     * touched only there, whichever thread the change listeners fire on.
     */
    private void updateState(@Nullable Ping selectedPing) {
        SwingUtilities.invokeLater(() -> {
            statusLabel.setEnabled(selectedPing != null);
            if (selectedPing == null) {
                statusLabel.setText("No ping");

                previousButton.setEnabled(false);
                nextButton.setEnabled(false);

                reverseGoodButton.setEnabled(false);
                playGoodButton.setEnabled(false);
                reverseFastButton.setEnabled(false);
                playFastButton.setEnabled(false);
            } else {
                long pingNumber = selectedPing.getPingNumber();
                statusLabel.setText("Ping " + pingNumber);

                PingRange range = controller.pingData.getIndex().getRange();

                // The index range is end-exclusive: with start 10 and end 20, previous is enabled
                // above ping 10 and next below ping 19, so neither steps outside the stored pings.
                previousButton.setEnabled(!range.isEmpty() && pingNumber > range.start.getPingNumber());
                nextButton.setEnabled(!range.isEmpty() && pingNumber < range.end.getPingNumber() - 1);

                // The play toggles depend on the controller's playback range rather than the whole
                // index, so a non-empty index can still leave them disabled.
                boolean hasPage = !controller.getPlaybackRange().isEmpty();
                reverseGoodButton.setEnabled(hasPage);
                playGoodButton.setEnabled(hasPage);
                reverseFastButton.setEnabled(hasPage);
                playFastButton.setEnabled(hasPage);

                // First and last need at least one selected school to compute a jump target.
                boolean hasSelectedSchools = !controller.schoolSelection.getSelected().isEmpty();
                lastButton.setEnabled(hasSelectedSchools);
                firstButton.setEnabled(hasSelectedSchools);
            }
        });
    }

    /**
     * Stops the animation, halts the tick timer and selects the hidden stop toggle; the stepper
     * calls this when there is no current ping or when playback leaves its range without looping.
     */
    final void stop() {
        controller.animation.setRunning(false);
        controller.animation.update();

        playTimer.stop();

        stopButton.setSelected(true);
    }

    private ActionListener stepListener(int delta) {
        return e -> controller.pingCursor.step(delta);
    }

    /**
     * True serves the last button and targets the highest school end plus that school's ping
     * margin plus one; false serves the first button with the lowest start minus margin minus one.
     * For schools ending at 120 and 140 with margin 5 the target is 146, and from current ping 130
     * the cursor steps by 16.
     */
    private ActionListener jumpListener(boolean reverse) {
        return e -> {
            PingIndex startPing = controller.pingCursor.getCurrent();
            // With no selected school the seed values 0 or Long.MAX_VALUE would become the target,
            // so the click is ignored.
            if (controller.schoolSelection.getSelected().isEmpty() || startPing == null) return;
            long pingNumber = reverse ? 0 : Long.MAX_VALUE;
            for (School school : controller.schoolSelection.getSelected()) {
                pingNumber = reverse
                        ? Math.max(pingNumber, school.getSourceData().end.getPingNumber() + school.getGrowParameters().getPingMargin() + 1)
                        : Math.min(pingNumber, school.getSourceData().start.getPingNumber() - school.getGrowParameters().getPingMargin() - 1);
            }
            controller.pingCursor.step(pingNumber - startPing.getPingNumber());
        };
    }
}
