// Stand-in for the desktop host's status line of a plug-in's phantom files on its data page.
package no.torteno.lsss.phantom.echogram;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class PhantomFileMonitor {
    private final JLabel status = new JLabel();

    /** Adds a line to the page that tells how many raw files have a phantom file, after each read. */
    public PhantomFileMonitor(JComponent page, PhantomFileManager manager) {
        page.add(status);
        Runnable show = () -> status.setText(manager.getFiles().size() + " phantom echogram files");
        manager.getStore().getChanges().addListener(set -> SwingUtilities.invokeLater(show));
        show.run();
    }
}
