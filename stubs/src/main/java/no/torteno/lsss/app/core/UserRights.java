// Stand-in for the desktop host's set of rights held by the logged-in user.
package no.torteno.lsss.app.core;

import java.util.EnumSet;
import java.util.Set;

public class UserRights {
    private final Set<UserRight> rights;

    public UserRights(Set<UserRight> rights) {
        this.rights = rights.isEmpty() ? EnumSet.noneOf(UserRight.class) : EnumSet.copyOf(rights);
    }

    public boolean has(UserRight right) {
        return rights.contains(right);
    }
}
