package no.torteno.promus.lsss.database;

public enum ObjectKind {


    /**
     * Detected school shape, uncorrected
     */
    SchoolDetectedUncorrected(10),
    /**
     * Detected school shape, corrected
     */
    SchoolDetectedCorrected(11),
    /**
     * Detected school kernel shape, uncorrected
     */
    SchoolKernelUnCorrected(40),
    /**
     * Detected school kernel shape, corrected
     */
    SchoolKernelCorrected(41),
    /**
     * Echogram slice
     */
    EchogramSlice(100);

    /**
     * Each uncorrected/corrected pair differs by one: 10/11 and 40/41. EchogramSlice uses 100. The
     * field is named value, but getCode returns it.
     */
    private final short value;

    private ObjectKind(int value) {
        this.value = (short) value;
    }

    public short getCode() {
        return value;
    }
}
