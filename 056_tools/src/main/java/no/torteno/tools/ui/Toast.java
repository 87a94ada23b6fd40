/*
 * Shows a short-lived coloured message near a component's top-right corner. showInfo and
 * showWarning each choose a fill colour and pass it to showToast. showToast builds an undecorated,
 * always-on-top dialog, places and rounds it, and then drives its opacity with two Swing timers.
 * The toast fades in over about 300 ms, stays opaque for about 3 s, and fades out over 1 s before
 * the dialog is disposed.
 */
package no.torteno.tools.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Point;
import java.awt.geom.RoundRectangle2D;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.Timer;

import no.torteno.tools.MathUtils;

/**
 * A utility for displaying a toast in the top right corner of a component.
 */
public class Toast {

    private Toast() {}

    public static void showInfo(Component component, String message) {
        showToast(component, message, new Color(0x6ddb6d));
    }

    public static void showWarning(Component component, String message) {
        showToast(component, message, new Color(0xdd7722));
    }

    private static void showToast(Component component, String message, Color color) {
        JDialog dialog = new JDialog(null, null, Dialog.ModalityType.MODELESS);
        dialog.setAlwaysOnTop(true);
        dialog.setUndecorated(true);
        // Because the window is not focusable, showing the toast does not take keyboard focus from
        // the window the user is working in.
        dialog.setFocusableWindowState(false);
        dialog.setOpacity(0);
        JComponent contentPane = Dialogs.createTextComponent(message);
        contentPane.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
        dialog.add(contentPane);
        dialog.getContentPane().setBackground(color);
        dialog.pack();
        Point locationOnScreen = component.getLocationOnScreen();
        // The toast's right edge sits 15 px in from the component's right edge. For a component at
        // screen x 100 and width 400 with a 200 px toast, x is 285, and the top is 15 px below the
        // component's top.
        dialog.setLocation(
                locationOnScreen.x + component.getWidth() - dialog.getWidth() - 15,
                locationOnScreen.y + 15);
        dialog.setShape(new RoundRectangle2D.Double(0d, 0d, dialog.getWidth(), dialog.getHeight(), 15d, 15d));
        dialog.setVisible(true);

        // Animate the toast
        int fadeInDuration = 300;
        int fadeOutDuration = 1000;
        int initialDelay = 3000;
        long startTime = System.currentTimeMillis();
        // Fade-out is measured from start plus 3300 ms. Its timer's 3000 ms initial delay begins
        // when fade-in stops it, about 300 ms in, so the two line up.
        long fadeOutStartTime = startTime + fadeInDuration + initialDelay;
        Timer fadeInTimer = new Timer(1, null);
        Timer fadeOutTimer = new Timer(1, null);
        fadeOutTimer.setInitialDelay(initialDelay);
        fadeInTimer.addActionListener(e -> {
            // Opacity comes from wall-clock time, not from the tick count, so at 150 ms the ratio
            // is 0.5 however often the timer actually fires.
            float currentRatio = (float) (System.currentTimeMillis() - startTime) / fadeInDuration;
            float newOpacity = MathUtils.clamp(currentRatio, 0f, 1f);
            dialog.setOpacity(newOpacity);
            if (newOpacity >= 1) {
                fadeInTimer.stop();
                fadeOutTimer.start();
            }
        });
        fadeInTimer.start();
        fadeOutTimer.addActionListener(e -> {
            float currentRatio = (float) (System.currentTimeMillis() - fadeOutStartTime) / fadeOutDuration;
            float newOpacity = 1.0f - MathUtils.clamp(currentRatio, 0f, 1f);
            dialog.setOpacity(newOpacity);
            if (newOpacity <= 0) {
                fadeOutTimer.stop();
                dialog.dispose();
            }
        });
    }
}
