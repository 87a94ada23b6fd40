// Stand-in for the desktop host's acoustic category selector: one toggle button per acoustic category of the
// current survey.
package no.torteno.lsss.ui.widgets;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

import no.torteno.lsss.LsssContext;
import no.torteno.lsss.database.tables.hibernate.AcousticCategory;
import no.torteno.tools.event.EventSource;

/**
 * The categories are read from the host's database (none without one) on each {@link #update}.
 */
public class CategorySelector {
    private final LsssContext session;
    private final DataSource source;
    private final Map<AcousticCategory, JToggleButton> buttons = new LinkedHashMap<>();
    private final EventSource<Object> selectionChanged = new EventSource<>();
    private final JPanel component = new JPanel();

    public CategorySelector(LsssContext session, DataSource source) {
        this.session = session;
        this.source = source;
        update();
    }

    public Map<AcousticCategory, JToggleButton> getButtons() {
        return buttons;
    }

    /** Fires when a button is pressed or released. */
    public EventSource<Object> selectionChanged() {
        return selectionChanged;
    }

    /** Reads the categories again (grow tasks ask too, from their threads: one at a time). */
    public synchronized void update() {
        List<AcousticCategory> categories = session.getDatabase() == null ? List.of()
                : session.getDatabase().getSessionRunner().query(s -> s
                        .createQuery("from " + AcousticCategory.class.getName(), AcousticCategory.class).list());
        buttons.clear();
        component.removeAll();
        for (AcousticCategory category : categories) {
            JToggleButton button = new JToggleButton(category.getAcousticCategoryName());
            button.addActionListener(e -> selectionChanged.fire(category));
            buttons.put(category, button);
            component.add(button);
        }
        component.revalidate();
    }

    public synchronized void setActive(boolean active) {
        buttons.values().forEach(b -> b.setEnabled(active));
    }

    public DataSource getSource() {
        return source;
    }

    public JComponent getComponent() {
        return component;
    }
}
