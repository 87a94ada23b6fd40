// Stand-in for the processing engine's NMEA field splitter, used to read sensor log lines.
package no.torteno.korona.data.util;

public final class NmeaFields {

    private NmeaFields() {
    }

    /**
     * The comma-separated fields of a sentence such as {@code $GPZDA,123456.78,14,12,2026,00,00*6A}: the leading
     * {@code $} and the trailing checksum are dropped, empty fields are kept. Field 0 is the talker and sentence.
     */
    public static String[] split(String line) {
        String sentence = line.strip();
        if (sentence.startsWith("$")) {
            sentence = sentence.substring(1);
        }
        int checksum = sentence.lastIndexOf('*');
        if (checksum >= 0) {
            sentence = sentence.substring(0, checksum);
        }
        return sentence.split(",", -1);
    }
}
