// Stand-in for the processing engine's datagram parse error: a datagram whose content can't be read.
package no.torteno.korona.data.datagram;

public class DatagramParseException extends RuntimeException {
    public DatagramParseException(String message) {
        super(message);
    }

    public DatagramParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
