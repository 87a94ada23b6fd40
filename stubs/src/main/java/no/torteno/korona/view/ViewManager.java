// Stand-in for the processing engine's view manager: the view in front, whose display the renderers draw for.
package no.torteno.korona.view;

import no.torteno.korona.view.display.DisplayInfo;

public interface ViewManager {

    /** A view of the engine's data. */
    interface View {
        Display getDisplay();
    }

    /** What draws a view. */
    interface Display {
        DisplayInfo getInfo();
    }

    View getActiveView();
}
