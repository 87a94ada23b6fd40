/*
 * Steps a shared selection backwards or forwards through the session cache's school candidates,
 * wrapping around at either end. When moving from an existing selection, candidates whose first
 * ping falls in the matcher's exclusion ranges are skipped. Each step sets the sorter's selection
 * and moves and applies the fan cutoff at that candidate's first ping position. Both buttons are
 * enabled only while the cache holds candidates, and they are re-checked on the EDT whenever the
 * cache changes.
 */
package no.torteno.promus.lsss.ui.grow;

import java.util.List;

import javax.swing.JButton;

import no.torteno.korona.data.ping.TimeSlot;
import no.torteno.lsss.BaseApplication;
import no.torteno.promus.lsss.PromusModule;
import no.torteno.promus.lsss.project.ProjectContext;
import no.torteno.promus.lsss.session.ExclusionRanges;
import no.torteno.promus.lsss.session.PingSnapshot;
import no.torteno.promus.lsss.session.SelectionHolder;
import no.torteno.promus.lsss.session.SessionController;
import no.torteno.promus.lsss.ui.cutoff.FanCutoffSettings;
import no.torteno.tools.math.geom.Position;
import no.torteno.tools.swing.Edt;
import no.torteno.tools.swing.icon.Icons;

class SchoolCandidateNavigator {
    private final JButton previousButton;
    private final JButton nextButton;

    SchoolCandidateNavigator(BaseApplication baseApplication) {
        previousButton = Icons.PREVIOUS.apply(new JButton());
        nextButton = Icons.NEXT.apply(new JButton());

        PromusModule module =  (PromusModule)
                baseApplication.getModules().get(PromusModule.class);
        ProjectContext projectContext = module.getState();
        SessionController session = projectContext.getSchoolLookup();
        FanCutoffSettings fcSettings =  (FanCutoffSettings) baseApplication
                .getServices()
                .get(FanCutoffSettings.class);
        SelectionHolder sorter = projectContext.getSorter();

        previousButton.addActionListener(e -> navigate(projectContext, sorter, fcSettings, -1));
        previousButton.setToolTipText("Go to previous school candidate");
        nextButton.addActionListener(e -> navigate(projectContext, sorter, fcSettings, 1));
        nextButton.setToolTipText("Go to next school candidate");
        // Sets the initial enabled state now, since the listener below only reacts to later cache
        // changes.
        updateEnabled(session);

        session.getCache()
                .changed()
                .addListener(Edt.listener(() -> updateEnabled(session)));
    }

    private void updateEnabled(SessionController session) {
        boolean sessionMissing = session.getCache().getCandidates().isEmpty();

        previousButton.setEnabled(!sessionMissing);
        nextButton.setEnabled(!sessionMissing);
    }

    /**
     * With nothing selected, the last candidate (for previous) or the first (for next) is taken
     * directly, with no exclusion check and no grade lookup update. Otherwise the next allowed
     * candidate is found and the grade lookup moves to its first ping. In both cases the sorter
     * and the cutoff follow the chosen candidate.
     */
    private static void navigate(
            ProjectContext presentationContext,
            SelectionHolder sorter,
            FanCutoffSettings fcSettings,
            int offset) {

        PingSnapshot currentSelection = sorter.getSelected();
        List<PingSnapshot> sessionCandidates = presentationContext.getSchoolLookup().getCache().getCandidates();

        if (sessionCandidates.isEmpty()) {
            return;
        }

        PingSnapshot sorterSelection;

        if (currentSelection == null) {
            if (offset < 0) {
                sorterSelection = sessionCandidates.get(sessionCandidates.size() - 1);
            }
            else {
                sorterSelection = sessionCandidates.get(0);
            }
        }
        else {
            // indexOf returns -1 when the selection is no longer among the candidates, and
            // nextCandidate handles that case.
            int sessionSelectionIndex = sessionCandidates.indexOf(currentSelection);

            sorterSelection = nextCandidate(
                    sessionCandidates,
                    sessionSelectionIndex,
                    offset,
                    presentationContext.getMatcher());

            // Select the first ping of the candidate
            TimeSlot firstSample = sorterSelection.getPings().firstKey();
            presentationContext.getGradeLookup().setCurrent(firstSample);
        }

        sorter.setSelected(sorterSelection);
        // Move the cutoff to the candidate's position
        TimeSlot firstTimestamp = sorterSelection.getPings().firstKey();
        // The position comes from the snapshot stored under the candidate's earliest ping key.
        Position position = sorterSelection.getPings().get(firstTimestamp).getPosition();
        fcSettings
                .getCutoff()
                .setPosition(position);
        fcSettings
                .getCutoff()
                .apply();
    }

    /**
     * The start index is the current index, or, when that is -1, 0 for backwards and the last
     * index for forwards. Stepping from -1 lands on 0 going forwards or on the last index going
     * backwards. The loop stops once it is back at the start, so if every candidate is excluded
     * the start candidate is returned anyway.
     */
    private static PingSnapshot nextCandidate(
            List<PingSnapshot> sessionCandidates,
            int sessionSelectionIndex,
            int offset,
            ExclusionRanges exclusionRanges) {

        int startIndex = sessionSelectionIndex >= 0
                ? sessionSelectionIndex
                : (offset < 0 ? 0 : sessionCandidates.size() - 1);
        final int endIndex = sessionCandidates.size() - 1;
        int newIndex = wrapIndex(sessionSelectionIndex, endIndex, offset);
        PingSnapshot result = sessionCandidates.get(newIndex);

        // Skip excluded candidates, stopping when back at the start
        while (exclusionRanges.contains(result.getPings().firstKey()) && newIndex != startIndex) {
            // Each retry steps one more place in the same direction, wrapping as needed.
            newIndex = wrapIndex(newIndex, endIndex, offset);
            result = sessionCandidates.get(newIndex);
        }

        return result;
    }

    /**
     * Moves one step in the sign of offset and wraps past either end. For example, with max 4,
     * index 4 and offset +1 the result is 5, which wraps to 0, and index 0 with offset -1 gives
     * -1, which wraps to 4. Only the sign of offset matters.
     */
    private static int wrapIndex(int index, int max, int offset) {
        int newIndex = index;

        if (offset < 0) {
            newIndex--;
        }
        else {
            newIndex++;
        }

        if (newIndex < 0) {
            newIndex = max;
        }
        if (newIndex > max) {
            newIndex = 0;
        }
        return newIndex;
    }

    JButton getPreviousButton() {
        return previousButton;
    }

    JButton getNextButton() {
        return nextButton;
    }
}
