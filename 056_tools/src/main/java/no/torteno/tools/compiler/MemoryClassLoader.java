/*
 * Defines classes from a map of binary names to bytecode. Through standard delegation, the loader
 * of this class is asked first.
 */
package no.torteno.tools.compiler;

import java.util.Map;

class MemoryClassLoader extends ClassLoader {

    private final Map<String, byte[]> classes;

    MemoryClassLoader(Map<String, byte[]> classes) {
        super(MemoryClassLoader.class.getClassLoader());
        this.classes = classes;
    }

    public Map<String,byte[]> getClasses() { return classes; }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        byte[] bytes = classes.get(name);
        // findClass runs only after the parent fails, so a name missing from the map has to end in
        // ClassNotFoundException.
        if (bytes == null) throw new ClassNotFoundException(name);
        return defineClass(name, bytes, 0, bytes.length);
    }
}
