// Stand-in for the desktop host's ping menu items: what a view's context menu offers for the ping it shows.
package no.torteno.lsss.view.menus;

import java.util.Optional;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.lsss.gui.modules.core.preprocessing.PreprocessingModule;

import org.jetbrains.annotations.Nullable;

public final class PingMenuItems {
    private PingMenuItems() {
    }

    /** Adds "Preprocess this ping", which runs the preprocessing over the ping alone; disabled without a ping. */
    public static void addTo(JPopupMenu menu, @Nullable Ping ping, PreprocessingModule preprocessing) {
        JMenuItem item = menu.add("Preprocess this ping");
        if (ping == null) {
            item.setEnabled(false);
        } else {
            PingIndex index = ping.getPingIndex();
            // The range's end is exclusive: the ping after this one.
            PingIndex after = new PingIndex(index.getPingNumber() + 1, index.getInstant(), null);
            item.addActionListener(e -> preprocessing.getController()
                    .start(Optional.of(PingRange.ofUnsorted(index, after))));
        }
    }
}
