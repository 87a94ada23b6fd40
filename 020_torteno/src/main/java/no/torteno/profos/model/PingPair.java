package no.torteno.profos.model;

import org.jetbrains.annotations.Nullable;

/**
 * Wrapper for one omni and one vertical ping, with the ping that was asked for as primary.
 */
public class PingPair
{
    private final Ping primary;
    @Nullable
    private final Ping omniPing;
    @Nullable
    private final Ping verticalPing;

    PingPair(final Ping primary, @Nullable final Ping omniPing, @Nullable final Ping verticalPing)
    {
        this.primary = primary;
        this.omniPing = omniPing;
        this.verticalPing = verticalPing;
    }

    public Ping getPrimary()
    {
        return primary;
    }

    @Nullable
    public Ping getOther()
    {
        // This compares by identity. PingCache passes the primary ping as the same object in one
        // of the two slots.
        return primary == omniPing ? verticalPing : omniPing;
    }

    @Nullable
    public Ping getPing(final BeamType type)
    {
        //noinspection EnhancedSwitchMigration
        switch (type) {
            case OMNI:
                return omniPing;
            case VERTICAL:
                return verticalPing;
            default:
                // Only OMNI and VERTICAL are handled. Any other value throws.
                throw new IllegalArgumentException(type.name());
        }
    }

    @Nullable
    public Ping getOmniPing()
    {
        return omniPing;
    }

    @Nullable
    public Ping getVerticalPing()
    {
        return verticalPing;
    }

    /**
     * Call getFrameGrid() on all non-null pings.
     */
    public void loadFrames()
    {
        loadFrame(omniPing);
        loadFrame(verticalPing);
    }

    private static void loadFrame(@Nullable final Ping ping)
    {
        if (ping != null) {
            // The returned grid is discarded. The call is made only for its effect on the frame
            // data.
            ping.getFrame().getFrameGrid();
        }
    }
}
