/*
 * Builds the splash progress window for a SplashDialogPresenter. A white panel holds the logo and
 * a licensee line on top, with two labels below for the status message and its detail. The
 * presenter then updates those labels and shows or disposes the window through this object's
 * fields.
 */
package no.torteno.tools.ui.progress;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import no.torteno.tools.ui.View;

class ProgressDialog implements View {

    final JDialog dialog;
    final JLabel messageLabel, detailLabel;

    ProgressDialog(SplashDialogPresenter presenter) {
        messageLabel = new JLabel(presenter.title, SwingConstants.LEFT);
        // The preferred width of 300 sets the dialog's width, so the window does not resize when
        // message lengths change.
        messageLabel.setPreferredSize(new Dimension(300, 0)); // Fixed width for the message.
        detailLabel = new JLabel("...", SwingConstants.LEFT);

        JPanel headerPanel = new JPanel(new BorderLayout());
        headerPanel.setBackground(Color.WHITE);
        headerPanel.add(new JLabel(new ImageIcon(presenter.branding.getLogo())));
        headerPanel.add(new JLabel("<html><br>Licensed to " + presenter.license.getLicenseeInfo() + "<br><br>", SwingConstants.CENTER), BorderLayout.SOUTH);

        // Two grid rows, with the message above and the detail below.
        JPanel labelsPanel = new JPanel(new GridLayout(2, 0));
        labelsPanel.setBackground(Color.WHITE);
        labelsPanel.add(messageLabel);
        labelsPanel.add(detailLabel);

        JPanel contentPanel = new JPanel(new BorderLayout());
        // A wait cursor is shown while the pointer is over the dialog content.
        contentPanel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        contentPanel.setBackground(Color.WHITE);
        contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        contentPanel.add(headerPanel, BorderLayout.NORTH);
        contentPanel.add(labelsPanel);

        // The dialog is created without an owner window and is document-modal.
        dialog = new JDialog(null, presenter.title, Dialog.ModalityType.DOCUMENT_MODAL);
        dialog.setIconImage(presenter.branding.getIcon());
        // The window's close button is ignored, so the window goes away only when dispose is
        // called on it.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.getContentPane().add(contentPanel);
        // Packing first fixes the final size, so setLocationRelativeTo(null) can then centre the
        // window on the screen.
        dialog.pack();
        dialog.setLocationRelativeTo(null);
    }

    @Override
    public JComponent getComponent() {
        // Always throws UnsupportedOperationException. The window is reached through the dialog
        // field instead.
        throw new UnsupportedOperationException();
    }
}
