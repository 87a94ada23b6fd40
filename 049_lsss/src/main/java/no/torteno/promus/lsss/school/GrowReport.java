package no.torteno.promus.lsss.school;

/**
 * Collects the messages and flags from a grow. OK and FAILED are shared instances, so anything
 * added to them is seen by every holder.
 */
public class GrowReport {

    public static final GrowReport OK = create();
    public static final GrowReport FAILED = new FailedGrowReport();
    //stores messages relating the grown state of the school
    private StringBuilder growMessages = new StringBuilder();
    private boolean hasGrowMessages = false;
    //set when a ping could not be loaded
    private boolean loadFailed = false;
    //set when a substantial part of the school is outside the ping range limits
    private boolean outsideRange = false;
    //set when some pings are not in the currently configured data files
    private boolean dataMissing = false;
    //stores info messages that might be relevant to the user. Examples: school
    //was already grown here. 
    private boolean hasInfoMessages = false;
    private StringBuilder infoMessages = new StringBuilder();
    //If set to true, the school grower has found warning messages to display
    private boolean hasWarnings = false;
    private StringBuilder warningMessages = new StringBuilder();

    GrowReport() {
    }

    /**
     * The builders are copied, so adding to the copy leaves the original unchanged.
     */
    GrowReport(GrowReport other) {
        growMessages = new StringBuilder(other.growMessages);
        hasGrowMessages = other.hasGrowMessages;
        loadFailed = other.loadFailed;
        outsideRange = other.outsideRange;
        dataMissing = other.dataMissing;
        hasInfoMessages = other.hasInfoMessages;
        infoMessages = new StringBuilder(other.infoMessages);
        hasWarnings = other.hasWarnings;
        warningMessages = new StringBuilder(other.warningMessages);
    }

    public static GrowReport create() {
        return new GrowReport();
    }

    public void addMessage(String message) {
        growMessages.append(message).append('\n');
        hasGrowMessages = true;
    }

    public void markFailed() {
        loadFailed = true;
    }

    public void setOutsideRange(boolean r) {
        outsideRange = r;
    }

    public void setDataMissing(boolean r) {
        dataMissing = r;
    }

    public void addInfo(String message) {
        hasInfoMessages = true;
        infoMessages.append(message).append('\n');
    }

    public void addWarning(String message) {
        hasWarnings = true;
        warningMessages.append(message).append('\n');
    }

    public boolean isFailed() {
        return loadFailed;
    }

    private boolean isOutsideRange() {
        return outsideRange;
    }

    private boolean isDataMissing() {
        return dataMissing;
    }

    public boolean hasWarningMessages() {
        return hasWarnings;
    }

    /** The grow stopped: the ping could not be loaded, the data is not PROMUS data, or the school has no volume. */
    public boolean isAborted() {
        return loadFailed;
    }

    /** The grown school was rejected or is outside a criterion (each adds a warning). */
    public boolean isRejected() {
        return hasWarnings;
    }

    /**
     * Covers range, missing data and warnings but not load failure or grow and info messages.
     * hasMessages covers the opposite set, so a report can have problems and no messages.
     */
    public boolean hasProblems() {
        return outsideRange || dataMissing || hasWarnings;
    }

    /**
     * Returns true if a report has messages stored.
     *
     * @return a boolean value.
     */
    public boolean hasMessages() {
        return hasGrowMessages
                || loadFailed
                || hasInfoMessages;
    }

    /**
     * Create a description of the problem if any.
     *
     * @return the message or configured string.
     */
    public String describe() {
        // Sections are appended in a fixed order: grow messages, load failure, range, missing
        // data, warnings, then info. A report with nothing set describes as an empty string.
        StringBuilder result = new StringBuilder();
        if (hasGrowMessages) {
            result.append(growMessages);
        }
        if (loadFailed) {
            result.append("Failed to load the ping \n");
        }
        if (outsideRange) {
            result.
                    append("A substantial part of the school is outside the defined ping range limits for school growing \n");
        }
        if (dataMissing) {
            result.
                    append("Some pings are not in the currently configured data files.\n"
                            + "To extract the whole school configure additional data files and then press regrow.\n");
        }
        if (hasWarnings) {
            result.append(warningMessages);
        }
        if (hasInfoMessages) {
            result.append(infoMessages);
        }
        return result.toString();
    }
}
