/*
 * Wraps a JavaFileManager so that compiler output lands in ClassFileObject buffers keyed by binary
 * name, while other requests go to the delegate. After compilation, toClassLoader copies those
 * buffers into a MemoryClassLoader.
 */
package no.torteno.tools.compiler;

import com.google.common.collect.Maps;

import java.net.URI;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import javax.tools.FileObject;
import javax.tools.ForwardingJavaFileManager;
import javax.tools.JavaFileManager;
import javax.tools.JavaFileObject;

/** Redirects compiler output to memory instead of disk. */
class MemoryFileManager extends ForwardingJavaFileManager<JavaFileManager> {

    private final Map<String, ClassFileObject> outputs = new HashMap<>();

    MemoryFileManager(JavaFileManager delegate) {
        super(delegate);
    }

    MemoryClassLoader toClassLoader() {
        // Bytes are copied at this point, so output written after the call is not seen by the
        // returned loader.
        Map<String, byte[]> result=Maps.newHashMapWithExpectedSize(outputs.size());
        for (Map.Entry<String,ClassFileObject> e:outputs.entrySet()) {
            result.put(e.getKey(), e.getValue().bytes());
        }
        return new MemoryClassLoader(result);
    }

    @Override
    public JavaFileObject getJavaFileForOutput(
            JavaFileManager.Location location, 
            String className, 
            JavaFileObject.Kind kind, 
            FileObject sibling) {
        
        // Dotted names are what MemoryClassLoader.findClass looks up. A second output for the same
        // name replaces the first.
        String binaryName = className.replace('/', '.');
        ClassFileObject file = new ClassFileObject(classUri(binaryName, ".class"));
        outputs.put(binaryName, file);
        return file;
    }

    private static URI classUri(String className, String extension) {
        return resolveClassPath(className, extension).toUri();
    }

    static Path resolveClassPath(String className, String extension) {
        // Only the simple name is kept, so a.b.Foo maps to WORK_DIR/Foo.class; the bytes
        // themselves go to the in-memory buffer.
        String simpleName = className.substring(className.lastIndexOf('.') + 1);
        return SourceCompiler.WORK_DIR.resolve(simpleName + extension);
    }

}
