/*
 * Decodes a block of fifteen doubles followed by two fixed-length text fields from a ByteBuffer,
 * consuming them in the order the fields are declared.
 */
package no.torteno.beam;

import java.nio.ByteBuffer;

import no.torteno.korona.data.io.binary.util.BinaryText;

class ExtendedHeader {

    double paramA; // 8 bytes
    double paramB; // 8 bytes
    double paramC; // 8 bytes
    double paramD; // 8 bytes
    double paramE; // 8 bytes
    double paramF; // 8 bytes
    double paramG; // 8 bytes
    double paramH; // 8 bytes
    double paramI; // 8 bytes
    double paramJ; // 8 bytes

    double paramK; // 8 bytes
    double paramL; // 8 bytes
    double paramM; // 8 bytes
    double paramN; // 8 bytes
    double paramO; // 8 bytes
    String labelP; // char array of 64 bytes
    String labelQ; // char array of 128 bytes

    /**
     * The fifteen doubles take 15 × 8 = 120 bytes before the labels. Each get advances the buffer,
     * so the call order here is the layout, and a buffer too short for the doubles ends
     * construction with a BufferUnderflowException.
     */
    ExtendedHeader(ByteBuffer buffer) {
        paramA = buffer.getDouble();
        paramB = buffer.getDouble();
        paramC = buffer.getDouble();
        paramD = buffer.getDouble();
        paramE = buffer.getDouble();

        paramF = buffer.getDouble();
        paramG = buffer.getDouble();
        paramH = buffer.getDouble();
        paramI = buffer.getDouble();
        paramJ = buffer.getDouble();

        paramK = buffer.getDouble();
        paramL = buffer.getDouble();
        paramM = buffer.getDouble();
        paramN = buffer.getDouble();
        paramO = buffer.getDouble();

        labelP = BinaryText.readString(buffer, 64);
        labelQ = BinaryText.readString(buffer, 128);
    }
}
