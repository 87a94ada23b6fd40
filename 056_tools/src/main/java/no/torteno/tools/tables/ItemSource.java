/*
 * getAvailableSchools gives the rows to list, getSelectedSchools the rows to select on refresh,
 * and setSelectedSchools receives the user's picks.
 */
package no.torteno.tools.tables;

import java.util.Collection;
import java.util.Set;

/**
 * The items an {@link ItemTableDialog} lists and the selection it shares with its owner.
 */
public interface ItemSource<T> {
    Collection<T> getAvailableSchools();

    Set<T> getSelectedSchools();

    void setSelectedSchools(Set<T> items);
}
