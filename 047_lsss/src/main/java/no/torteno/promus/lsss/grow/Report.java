/*
 * Collects problems found while growing a school into separate text buffers and flags, then
 * classifies and renders them. Callers append messages and set flags in any order. hasErrors and
 * hasWarnings read only the flags, and buildMessage joins the parts in a fixed order. The copy
 * constructor duplicates every buffer, so the copy and its source grow independently. Two shared
 * instances sit in static fields: one plain, one whose hasErrors is always true.
 */
package no.torteno.promus.lsss.grow;

public class Report {

    public static final Report empty = Report.create();
    /**
     * Built from the subclass, so hasErrors answers true even though nothing was added.
     */
    public static final Report alwaysErrors = new ForcedReport();
    private StringBuilder messages;
    private boolean hasMessages;
    private boolean loadFailed;
    private boolean outOfRange;
    private boolean missingData;
    private boolean hasInfo;
    private StringBuilder infoMessages = new StringBuilder();
    private boolean extraSet;
    private StringBuilder extraMessages = new StringBuilder();

    Report() {
        this.messages = new StringBuilder();
    }

    Report(Report from) {
        this.messages = new StringBuilder(from.messages);
        this.hasMessages = from.hasMessages;
        this.loadFailed = from.isLoadFailed();
        this.outOfRange = from.isOutOfRange();
        this.missingData = from.isMissingData();
        this.hasInfo = from.hasInfo;
        this.infoMessages = new StringBuilder(from.infoMessages);
        this.extraSet = from.extraSet;
        this.extraMessages = new StringBuilder(from.extraMessages);
    }

    public static Report create() {
        return new Report();
    }

    /**
     * Each message ends with a newline, so buildMessage can append the buffer unchanged, one
     * message per line.
     */
    public void addMessage(String message) {
        this.messages.append(message).append('\n');
        this.hasMessages = true;
    }

    public void markLoadFailed() {
        this.loadFailed = true;
    }

    public void setOutOfRange(boolean outOfRange) {
        this.outOfRange = outOfRange;
    }

    public void setMissingData(boolean missingData) {
        this.missingData = missingData;
    }

    public void addInfo(String message) {
        this.hasInfo = true;
        this.infoMessages.append(message).append('\n');
    }

    public void addExtra(String message) {
        this.extraSet = true;
        this.extraMessages.append(message).append('\n');
    }

    private boolean isLoadFailed() {
        return this.loadFailed;
    }

    private boolean isOutOfRange() {
        return this.outOfRange;
    }
    
    private boolean isMissingData() {
        return missingData;
    }
    
    public boolean hasExtra() {
        return this.extraSet;
    }
    
    public boolean hasWarnings() {
        return this.outOfRange || this.missingData || this.extraSet;
    }

    /**
     * Info messages count as errors here, while extra messages count only as warnings; the
     * out-of-range and missing-data flags never make this true.
     */
    public boolean hasErrors() {
        return this.hasMessages || this.loadFailed || this.hasInfo;
    }

    /**
     * Output order is plain messages, load failure, out of range, missing data, extra, then info.
     * For example, addMessage("a") followed by markLoadFailed gives "a\nFailed to load the ping
     * \n".
     */
    public String buildMessage() {
        StringBuilder msgBuilder = new StringBuilder();
        if (this.hasMessages) {
            msgBuilder.append(this.messages);
        }

        if (this.loadFailed) {
            msgBuilder.append("Failed to load the ping \n");
        }

        if (this.outOfRange) {
            msgBuilder.append("A substantial part of the school is outside the defined ping range limits for school growing \n");
        }

        if (this.missingData) {
            msgBuilder.append("Some pings are not in the currently configured data files. \n" +
                " To extract the whole school configure additional data files and then press regrow. \n");
        }

        if (this.extraSet) {
            msgBuilder.append(this.extraMessages);
        }

        if (this.hasInfo) {
            msgBuilder.append(this.infoMessages);
        }
        return msgBuilder.toString();
    }
}
