// Stand-in for the desktop host's toolbar: the components plug-ins add to the main window's toolbar.
package no.torteno.lsss.ui.tools;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import javax.swing.JComponent;

/**
 * Each supplier is asked for its component when the host builds the toolbar.
 */
public class ToolbarRegistry {
    private final List<Supplier<? extends JComponent>> suppliers = new CopyOnWriteArrayList<>();

    public void addComponent(Supplier<? extends JComponent> supplier) {
        suppliers.add(supplier);
    }

    /**
     * The toolbar's components, made anew from the suppliers.
     */
    public List<JComponent> createComponents() {
        return suppliers.stream().<JComponent>map(Supplier::get).toList();
    }
}
