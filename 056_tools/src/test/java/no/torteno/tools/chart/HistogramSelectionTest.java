/*
 * Checks HistogramView.filterSelection on eight integer items whose histogram value is the item
 * itself; each release's modifiers decide whether the dragged range replaces, toggles or adds to
 * the selection.
 */
package no.torteno.tools.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.swing.JPanel;

import no.torteno.tools.param.Unit;
import no.torteno.tools.range.DoubleRange;

import org.junit.jupiter.api.Test;

class HistogramSelectionTest {

    static class Items implements SelectionModel<Integer> {
        Set<Integer> selection = Set.of();

        @Override public Collection<Integer> getItems() {
            return List.of(1, 2, 3, 4, 5, 6, 7, 8);
        }

        @Override public Set<Integer> getSelection() {
            return selection;
        }

        @Override public void setSelection(Set<Integer> selection) {
            this.selection = selection;
        }
    }

    private static MouseEvent release(int modifiers) {
        // A release event on a throwaway panel, carrying only the given modifier mask, at point 0,
        // 0 with one click.
        return new MouseEvent(new JPanel(), MouseEvent.MOUSE_RELEASED, 0, modifiers, 0, 0, 1, false);
    }

    @Test
    void draggedRangeSelectsItsItemsAndCtrlTogglesThem() {
        Items items = new Items();
        HistogramView<Integer> view = new HistogramView<>(List.of(new Column<>("Value", Unit.NONE, i -> i)), items);

        // Without modifiers, the range 2.5 to 5.5 replaces the selection with the items inside it:
        // 3, 4 and 5.
        view.filterSelection(DoubleRange.of(2.5, 5.5), release(0));
        assertEquals(Set.of(3, 4, 5), items.selection);

        // Ctrl toggles items 5, 6 and 7: 5 was selected and is dropped, while 6 and 7 are added.
        view.filterSelection(DoubleRange.of(4.5, 7.5), release(InputEvent.CTRL_DOWN_MASK));
        assertEquals(Set.of(3, 4, 6, 7), items.selection);

        // Shift adds item 1 and keeps the items already selected.
        view.filterSelection(DoubleRange.of(0.5, 1.5), release(InputEvent.SHIFT_DOWN_MASK));
        assertEquals(Set.of(1, 3, 4, 6, 7), items.selection);
    }
}
