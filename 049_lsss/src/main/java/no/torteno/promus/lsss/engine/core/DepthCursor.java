package no.torteno.promus.lsss.engine.core;

import java.util.Optional;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.tools.param.Unit;
import no.torteno.tools.event.ValueEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Tracks the selected entry in the tile model.
 */
public final class DepthCursor {
    /**
     * The parent engine, listening for changes to the calendar.
     */
    private final DepthEngine engine;
    /**
     * Keeps track of the active tile.
     */
    private final ValueEvent<Optional<Ping>>
            selected = new ValueEvent<>();
    /**
     * The currently selected tile.
     */
    @Nullable
    private volatile Ping current;

    /**
     * Create a new tile cursor operating on the given engine.
     *
     * @param engine The engine controlling the available tiles
     */
    public DepthCursor(final DepthEngine engine) {
        this.engine = engine;
        engine.getChanged()
                .addAction(() -> {
                    // Changing time range always resets the currently selected tile.
                    // If we currently have a selection, try the closest, otherwise
                    // only select the first.
                    final DataFileSet calendar =
                            engine.getCalendar();
                    // The volatile field is read once so the null check and the offset use the
                    // same item.
                    final Ping currentItem = current;
                    final PingIndex position;
                    if (currentItem != null) {
                        // An existing selection moves to the nearest position of the new calendar
                        // by its offset. Otherwise the range start is used, or null for an empty
                        // range.
                        position = calendar.nearestPosition(
                                Unit.of(currentItem.getOffset()),
                                Unit.BASE);
                    } else {
                        final PingRange range = calendar.getTotalRange();
                        position = range.isEmpty() ? null : range.lower;
                    }

                    // Clearing first makes listeners see an empty selection, then the new one. It
                    // also re-resolves the item against the new calendar even when the position is
                    // unchanged.
                    select((PingIndex) null);
                    select(position);
                });
    }


    /**
     * Fires Optional.empty when the selection is cleared or no item is found.
     */
    public ValueEvent<Optional<Ping>> getSelected() {
        return selected;
    }

    /** The selection's event ({@link #getSelected()}), which the renderer watches. */
    public ValueEvent<Optional<Ping>> getSource() {
        return selected;
    }

    /** The selection's event ({@link #getSelected()}), which the fan chart follows. */
    public ValueEvent<Optional<Ping>> getChangeSignal() {
        return selected;
    }

    /**
     * Retrieve the selected tile, if any.
     * <p>
     * It is possible for the cursor to not have a selection, for example
     * if the selected time range does not contain the selected tile entry.
     *
     * @return The selected tile, null if no selection is made
     */
    @Nullable
    public Ping getCurrent() {
        return current;
    }

    /**
     * Retrieve the position of the selected tile, if any.
     * <p>
     * It is possible for the cursor to not have a selection, for example
     * if the selected time range does not contain the selected tile entry.
     *
     * @return The position of the selected tile, null if no selection is made
     */
    @Nullable
    public PingIndex getCurrentValue() {
        final Ping currentItem = current;
        return currentItem == null ? null : currentItem.getPingIndex();
    }

    /**
     * Set the active selection to the given position.
     * <p>
     * A position at the end of the calendar range is adjusted by the calendar
     * before it is selected.
     *
     * @param position The new position to select
     */
    public void select(@Nullable final PingIndex position) {
        final DataFileSet calendar =
                engine.getCalendar();
        PingIndex toSelect = position;
        // A position equal to the range end is clamped by the calendar before lookup.
        if (toSelect != null &&
                toSelect.equals(calendar.getTotalRange().upper)) {
            toSelect = calendar.clampEnd(toSelect);
        }
        // Positions are compared by identity, so an equal but distinct PingIndex selects again and
        // fires. Null against null returns without firing.
        if (getCurrentValue() == toSelect) {
            return;
        }
        // A null item from itemAt leaves current null and fires an empty Optional.
        current = toSelect == null ? null :
                calendar.itemAt(toSelect);
        selected.fire(Optional.ofNullable(current));
    }

    /**
     * Select the tile nearest to the given offset.
     *
     * @param offset The offset to select the tile closest to
     */
    public void selectAt(final long offset) {
        // The offset is read in base units.
        select(engine.getCalendar()
                     .nearestPosition(Unit.of(offset), Unit.BASE));
    }

    /**
     * Select the given item index.
     *
     * @param tileIndex The index of the entry to select
     */
    public void selectByIndex(final long tileIndex) {
        // The index is resolved through the data source's position matcher, not the calendar that
        // step uses.
        select(engine.getDataSource()
                     .positionAt(tileIndex));
    }

    /**
     * Attempts to move the selected tile by the given amount.
     * <p>
     * If nothing is selected, or the move would result
     * in an invalid tile, this method will do nothing.
     *
     * @param count The number of entries to move
     */
    public void step(final long count) {
        final Ping currentItem = current;
        if (currentItem == null) {
            return;
        }

        final DataFileSet calendar =
                engine.getCalendar();
        // A negative count moves backwards. A null position, meaning outside the calendar, keeps
        // the current selection.
        final PingIndex atOffset = calendar
                .positionAt(currentItem.getIndex() + count);
        if (atOffset == null) {
            return;
        }
        select(atOffset);
    }
}
