// Stand-in for the processing engine's display interface: a module that shows its own view.
package no.torteno.korona.computation;

import javax.swing.JComponent;

public interface ViewModule {
    JComponent getComponent();

    /** Called by the engine when the view should show the current state at once, such as after a run. */
    void refreshView();
}
