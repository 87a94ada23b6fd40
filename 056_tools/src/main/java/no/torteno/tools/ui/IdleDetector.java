package no.torteno.tools.ui;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import javax.swing.Timer;

import no.torteno.tools.progress.Observable;

/**
 * This component will collect the last time of activity in a window or
 * component. The method {@link #isActive} can be used to determine whether the
 * window looks to be active or not.
 */
public class IdleDetector extends RecursiveInputListener {

    private final Observable<Boolean> listeners = new Observable<>();
    /**
     * This is a Swing timer, so checkIdle runs on the event thread. Idleness is noticed up to
     * about one second after the timeout passes.
     */
    private final Timer timer = new Timer(1000, e -> checkIdle());
    private long timeoutMillis;
    private long lastActivity = System.currentTimeMillis();
    private boolean active = true;

    /**
     * Creates a new instance of {@link IdleDetector}.
     *
     * @param component The component to detect input for.
     * @param timeoutMillis The number of milliseconds to wait before the
     * current component is considered to be idle.
     */
    public IdleDetector(Component component, long timeoutMillis) {

        super(component);
        this.timeoutMillis = timeoutMillis;
        timer.start();
    }

    @Override
    public void detach() {

        super.detach();
        // Stops the polling timer, which would otherwise keep calling checkIdle.
        timer.stop();
    }

    /**
     * Gets the {@link Boolean} listeners. It could for instance
     * be used to listen to when the user is away from the window or component.
     *
     * @return The observable notified when the active state changes.
     */
    public Observable<Boolean> getListeners() {
        return listeners;
    }

    /**
     * Change the timeout required for the component to become idle.
     *
     * @param timeoutMillis The new timeout in milliseconds.
     */
    public void setTimeoutMillis(long timeoutMillis) {
        // Takes effect on the next timer tick, so a shorter timeout can switch the state to idle
        // within about a second.
        this.timeoutMillis = timeoutMillis;
    }

    /**
     * Check if the current component has received input within the idle
     * timeout.
     *
     * @return True, the component might be still active.
     */
    public boolean isActive() {
        return active;
    }

    /**
     * Example: with a 60000 ms timeout and last input at time t, the state turns idle on the first
     * tick after t + 60000.
     */
    private void checkIdle() {

        // Check if the window have become idle
        if (System.currentTimeMillis() > lastActivity + timeoutMillis) {
            // Ok now the window is idle
            setActive(false);
        }
    }

    /**
     * Any listened input refreshes the activity time. If the state was idle, true is published.
     */
    private void markActive() {

        // Make sure that the component is considered as being active again
        lastActivity = System.currentTimeMillis();
        setActive(true);
    }

    /**
     * Listeners are notified only on a real change, so repeated input while active publishes
     * nothing.
     */
    private void setActive(boolean active) {

        if (this.active != active) {
            this.active = active;
            listeners.publish(active);
        }
    }

    @Override
    public void keyTyped(KeyEvent e) {
        markActive();
    }

    @Override
    public void keyPressed(KeyEvent e) {
        markActive();
    }

    @Override
    public void keyReleased(KeyEvent e) {
        markActive();
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        markActive();
    }

    @Override
    public void mousePressed(MouseEvent e) {
        markActive();
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        markActive();
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        markActive();
    }

    @Override
    public void mouseExited(MouseEvent e) {
        // Leaving the component does not count as activity
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
        markActive();
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        markActive();
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        markActive();
    }
}
