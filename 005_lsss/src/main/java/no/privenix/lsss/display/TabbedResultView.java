/*
 * Keeps one read-only text tab per module. setModules resizes and retitles the tabs, and setTexts
 * fills them by index, so the texts must come in the same order as the modules.
 */
package no.privenix.lsss.display;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

import no.torteno.tools.s.A;
import no.torteno.tools.s.aC;
import no.privenix.lsss.BaseAnalysisModule;

/**
 * A view which displays result of all active {@link no.privenix.lsss.BaseAnalysisModule} instances
 */
final class TabbedResultView implements aC {
    private final JTabbedPane tabbedPane = new JTabbedPane();
    private final List<JTextArea> textAreas = new ArrayList<>();


    @Override
    public JComponent a() {
        return tabbedPane;
    }


    void setModules(List<BaseAnalysisModule> modules) {
        // Removes surplus tabs from the end; with three tabs and one module, indices 2 and then 1
        // are removed.
        for (int i = textAreas.size() - 1; i >= modules.size(); i--) {
            textAreas.remove(i);
            tabbedPane.removeTabAt(i);
        }

        for (int i = textAreas.size(); i < modules.size(); i++) {
            JTextArea textArea = new JTextArea();
            textArea.setEditable(false);
            A.b(textArea);
            textAreas.add(textArea);
            JScrollPane pane = new JScrollPane(textArea);
            tabbedPane.addTab("", pane);
        }

        // Each kept tab is cleared and retitled from its module's name, so old text does not stay
        // under a new title.
        for (int i = 0; i < modules.size(); i++) {
            textAreas.get(i).setText("");
            tabbedPane.setTitleAt(i, modules.get(i).name.l());
        }
    }


    void setTexts(List<String> texts) {
        // Assumes there are no more texts than tabs; an extra text would make textAreas.get throw.
        for (int i = 0; i < texts.size(); i++)
            textAreas.get(i).setText(texts.get(i));
    }
}
