/*
 * Swing view with one read-only, scrollable text tab per analysis module. textAreas and the tabbed
 * pane's tabs are kept parallel, so index i addresses the same module in both.
 */
package no.privenix.remote.analysis.display;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.text.DefaultCaret;

import no.torteno.tools.ui.View;
import no.privenix.remote.analysis.BaseAnalysisModule;

class ResultTabPanel implements View {

    private final JTabbedPane tabbedPane = new JTabbedPane();
    private final List<JTextArea> textAreas = new ArrayList<>();

    @Override
    public JComponent getComponent() {
        return tabbedPane;
    }

    void showResults(List<BaseAnalysisModule> modules) {
        // Surplus tabs are removed from the end backwards, so each index is still valid when it is
        // removed.
        for (int i = textAreas.size() - 1; i >= modules.size(); i--) {
            textAreas.remove(i);
            tabbedPane.removeTabAt(i);
        }
        for (int i = textAreas.size(); i < modules.size(); i++) {
            JTextArea textArea = new JTextArea();
            textArea.setEditable(false);
            ((DefaultCaret)textArea.getCaret()).setUpdatePolicy(DefaultCaret.NEVER_UPDATE);
            textAreas.add(textArea);
            tabbedPane.addTab("", new JScrollPane(textArea));
        }
        for (int i = 0; i < modules.size(); i++) {
            textAreas.get(i).setText("");
            tabbedPane.setTitleAt(i, modules.get(i).analysisName.getValue());
        }
    }

    /**
     * Precondition: results must have no more entries than there are tabs. Entries map to tabs by
     * index.
     */
    void setTexts(List<String> results) {
        for (int i = 0; i < results.size(); i++) {
            textAreas.get(i).setText(results.get(i));
        }
    }
}
