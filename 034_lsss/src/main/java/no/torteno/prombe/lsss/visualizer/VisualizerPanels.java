/*
 * Static helpers behind PROMBE UI commands. They load the preprocessing config and transducer
 * settings, edit three transducer parameters, and run a school search over the visible echogram
 * pings in a busy dialog. That dialog counts grown and rejected schools as they arrive. The counts
 * change from search threads through atomics, while label text is always set later on the Swing
 * event thread.
 */
package no.torteno.prombe.lsss.visualizer;

import java.awt.Point;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.lsss.LsssContext;
import no.torteno.lsss.gui.modules.core.preprocessing.PreprocessingModule;
import no.torteno.prombe.lsss.engine.PrombeEngine;
import no.torteno.prombe.setup.PrombeTransducer;
import no.torteno.prombe.lsss.engine.grow.SchoolSearch;
import no.torteno.prombe.lsss.engine.validation.CriterionType;
import no.torteno.prombe.lsss.engine.validation.Validator;
import no.torteno.tools.observable.Listener;
import java.util.function.Consumer;
import no.torteno.tools.ProgressListener;
import no.torteno.tools.progress.ProgressMonitor;
import no.torteno.tools.param.gui.ParameterDialog;
import no.torteno.tools.param.gui.ParameterEditor;
import no.torteno.tools.swing.HtmlTableBuilder;
import no.torteno.tools.ui.BusyDialog;
import no.torteno.tools.ui.ToolTipSettings;

public final class VisualizerPanels
{
    private VisualizerPanels()
    {
    }

    public static void loadSettings(PrombeEngine engine)
    {
        PreprocessingModule pre = engine.getPreprocessing();
        LsssContext host = engine.getHost();

        SwingUtilities.invokeLater(() ->
        {
            // Runs later on the event thread, after the module has already been registered below.
            // With a config file, the config is loaded and the transducer settings re-read from
            // it; without one, the user gets a message.
            if (pre.getController().config.hasFile())
            {
                pre.getController().config.getLoader().load(host.getGui().getFrame(), true);
                engine.loadTransducerSettings();
            }
            else
            {
                host.showMessage("No config file settings.");
            }
        });
        host.getComponents().register(pre);
    }

    /**
     * Edits the transducer settings the views and the grow read (blind zone, minimum range, transducer depth).
     */
    public static void editTransducer(PrombeEngine engine)
    {
        PrombeTransducer transducer = engine.getTransducerSettings();
        // Only these three parameters appear in the editor, while the dialog itself is given the
        // whole transducer object.
        ParameterEditor editor = new ParameterEditor(List.of(transducer.blindZone, transducer.minRange, transducer.offset));
        new ParameterDialog(engine.getHost().getGui().getFrame(), PrombeTransducer.INFO.getTitle(), transducer)
                .content(editor.getEditorComponent()).show();
    }

    public static void showGrowDialog(JPanel parent, PrombeEngine engine)
    {
        JLabel growLabel = new JLabel("New: 0");
        AtomicInteger schoolCount = new AtomicInteger();
        // May be called from search threads. The count is atomic, and the posted label update
        // reads it when it runs, so the label shows the latest value.
        Listener onGrow = () ->
        {
            schoolCount.incrementAndGet();
            SwingUtilities.invokeLater(() -> growLabel.setText("New: " + schoolCount.get()));
        };

        JLabel rejectedLabel = new JLabel("Rejected: 0");
        AtomicInteger rejectCount = new AtomicInteger();
        AtomicBoolean hover = new AtomicBoolean();
        // One counter per criterion type is created up front, so looking one up in onReject never
        // meets a missing entry.
        Map<CriterionType, AtomicInteger> rejectMap = new EnumMap<>(CriterionType.class);
        CriterionType[] types = CriterionType.values();
        for (CriterionType t: types)
            rejectMap.put(t, new AtomicInteger());
        // Rebuilds the tooltip table from the current per-criterion counts, then triggers a mouse
        // move at the label's origin so a visible tip updates in place.
        Runnable tooltip = () ->
        {
            HtmlTableBuilder tt = new HtmlTableBuilder().header("Rejection reasons:");
            rejectMap.forEach((c,i) -> tt.row(c.toString(), i.toString()));
            rejectedLabel.setToolTipText(tt.build());
            ToolTipSettings.triggerMouseMove(rejectedLabel, new Point());
        };

        // Each failure must be a Validator, or the cast throws. Its criterion picks the counter to
        // bump, and the tooltip is rebuilt only while the mouse is over the label.
        Consumer onReject = r ->
        {
            Validator v = (Validator) r;
            rejectCount.incrementAndGet();
            rejectMap.get(v.getCriterion()).incrementAndGet();
            SwingUtilities.invokeLater(() ->
            {
                rejectedLabel.setText("Rejected: " + rejectCount.get());
                if (hover.get())
                    tooltip.run();
            });
        };

        rejectedLabel.addMouseListener(new HoverListener(hover, tooltip));

        Box column = Box.createVerticalBox();
        Box counts = Box.createHorizontalBox();
        counts.add(growLabel);
        counts.add(new JLabel(", "));
        counts.add(rejectedLabel);
        for (JComponent c : List.of(new JLabel("Growing schools..."), counts))
        {
            c.setAlignmentX(JComponent.LEFT_ALIGNMENT);
            column.add(c);
        }
        column.add(Box.createVerticalStrut(5));
        // The pings of the echogram's visible range are mapped onto the session timeline. Pings
        // excluded in the data layer are left out, so the progress total equals the number of
        // pings still to search.
        PingRange visible = engine.getSession().getTimeline()
                .toPrombeRange(engine.getHost().getViewer().getVisibleRange());
        List<PingIndex> pings = engine.getSession().getDataSet()
                .getPingIndices(visible)
                .stream()
                .filter(p -> !engine.getSession().getLayer().isExcluded(p))
                .toList();
        // The search gets the cancel token both directly and inside its progress monitor. The
        // monitor's reports go to a no-op listener, and the token still lets the dialog stop the
        // search.
        new BusyDialog(parent, column).runWithProgress(cancel ->
                new SchoolSearch(engine)
                .setOnFound(onGrow)
                .setOnFail(onReject)
                .search(pings, new ProgressMonitor(ProgressListener.noop(), cancel), cancel)
        );
    }
}
