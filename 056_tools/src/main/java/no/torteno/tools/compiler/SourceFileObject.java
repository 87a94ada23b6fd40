/*
 * Hands in-memory Java source to the compiler as a SOURCE file object. getCharContent returns the
 * stored string and ignores the encoding flag, since nothing is decoded.
 */
package no.torteno.tools.compiler;

import java.net.URI;

import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;

/** Holds Java source code as a JavaFileObject. */
class SourceFileObject extends SimpleJavaFileObject {

    private final String content;

    SourceFileObject(URI uri, String content) {
        super(uri, JavaFileObject.Kind.SOURCE);
        this.content=content;
    }

    @Override public CharSequence getCharContent(boolean ignoreEncodingErrors) {
        return content;
    }

}
