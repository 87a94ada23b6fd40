// Stand-in for the desktop host's menu helpers: the settings items and the preprocessing item of a popup menu.
package no.torteno.lsss.ui.widgets;

import java.time.Instant;
import java.util.Optional;

import javax.swing.JPopupMenu;

import no.torteno.korona.data.ping.PingRange;
import no.torteno.lsss.gui.modules.core.preprocessing.PreprocessingModule;
import no.torteno.tools.xml.XmlFiles;

import org.dom4j.Element;

public final class MenuUtils {
    private MenuUtils() {
    }

    /** An item (not to be chosen) that tells whether the settings are the defaults. */
    public static void addItems(JPopupMenu menu, Element settings, Element defaults) {
        menu.add(XmlFiles.sameContent(settings, defaults) ? "Default settings" : "Changed settings").setEnabled(false);
    }

    /** An item that starts the preprocessing; the time (epoch milliseconds) is shown in its text. */
    public static void addItems(JPopupMenu menu, long time, PreprocessingModule preprocessing) {
        menu.add("Start " + preprocessing.getName().getTitle() + " preprocessing (at " + Instant.ofEpochMilli(time)
                + ")").addActionListener(e -> preprocessing.getController().start(Optional.<PingRange>empty()));
    }
}
