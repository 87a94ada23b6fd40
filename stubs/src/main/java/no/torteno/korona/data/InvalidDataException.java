// Stand-in for the processing engine's invalid data error: data that was read but lacks what a job needs.
package no.torteno.korona.data;

public class InvalidDataException extends DataException {
    public InvalidDataException(String message) {
        super(message);
    }
}
