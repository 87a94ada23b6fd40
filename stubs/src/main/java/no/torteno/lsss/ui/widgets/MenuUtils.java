// Stand-in for the desktop host's menu helpers: the settings items and the preprocessing item of a popup menu.
package no.torteno.lsss.ui.widgets;

import java.time.Instant;
import java.util.Optional;

import javax.swing.JPopupMenu;

import no.torteno.korona.data.ping.PingRange;
import no.torteno.lsss.gui.modules.core.preprocessing.PreprocessingModule;
import no.torteno.tools.param.Parameter;

public final class MenuUtils {
    private MenuUtils() {
    }

    /** An item that sets the settings back to the defaults'. */
    public static void addItems(JPopupMenu menu, Parameter<?> settings, Parameter<?> defaults) {
        menu.add("Reset " + settings.getTitle()).addActionListener(e -> settings.fromElement(defaults.toElement()));
    }

    /** An item that starts the preprocessing; the time (epoch milliseconds) is shown in its text. */
    public static void addItems(JPopupMenu menu, long time, PreprocessingModule preprocessing) {
        menu.add("Start " + preprocessing.getName().getTitle() + " preprocessing (at " + Instant.ofEpochMilli(time)
                + ")").addActionListener(e -> preprocessing.getController().start(Optional.<PingRange>empty()));
    }
}
