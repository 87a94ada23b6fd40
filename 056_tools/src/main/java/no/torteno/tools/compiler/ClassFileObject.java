/*
 * Stands for a compiled class file whose bytes the compiler writes into an in-memory buffer
 * through openOutputStream. bytes returns a copy of what has been written so far.
 */
package no.torteno.tools.compiler;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.URI;

import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;

/** Holds the bytecode in memory. */

class ClassFileObject extends SimpleJavaFileObject {

    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    ClassFileObject(URI uri) {
        super(uri, JavaFileObject.Kind.CLASS);
    }

    byte[] bytes() {
        return buffer.toByteArray();
    }

    @Override
    public OutputStream openOutputStream() {
        return buffer;
    }
}
