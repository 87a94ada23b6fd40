// Stand-in for the processing engine's data error: data that can't be read as its format says.
package no.torteno.korona.data;

public class DataException extends RuntimeException {
    public DataException(String message) {
        super(message);
    }
}
