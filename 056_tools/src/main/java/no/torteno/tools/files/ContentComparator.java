/*
 * Static helpers for files and URLs: reading text, opening readers, writing bytes, listing a
 * folder, and telling whether two paths name the same file or hold the same bytes.
 */
package no.torteno.tools.files;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

/**
 * Reading, writing, listing and comparing files.
 */
public final class ContentComparator {

    private ContentComparator() {
    }

    public static String readText(URL url, Charset charset) throws IOException {
        try (InputStream in = url.openStream()) {
            // The whole stream is read into memory before it is decoded.
            return new String(in.readAllBytes(), charset);
        }
    }

    /** The caller closes the reader. */
    public static BufferedReader openReader(URL url, Charset charset) throws IOException {
        return new BufferedReader(new InputStreamReader(url.openStream(), charset));
    }

    /** Writes the bytes to the file, replacing what it held. */
    public static void write(Path file, byte[] bytes) throws IOException {
        // Files.write creates the file, or truncates it first.
        Files.write(file, bytes);
    }

    /** The entries of the folder, sorted by name. */
    public static List<Path> listFiles(Path dir) throws IOException {
        try (Stream<Path> entries = Files.list(dir)) {
            // Subfolders are listed too; Path ordering compares the paths as the platform defines.
            return entries.sorted().toList();
        }
    }

    /** The paths in the order given, each file once, however it is written. */
    public static List<Path> distinct(List<Path> paths) {
        // Only the syntax is normalized: "a/./b" and "a/b" become one entry, kept at its first
        // place, but links are not resolved.
        return paths.stream().map(p -> p.toAbsolutePath().normalize()).distinct().toList();
    }

    /** Whether both paths name the same file; false when either can't be reached. */
    public static boolean isSame(Path a, Path b) {
        try {
            // Equal paths count as the same without touching the file system.
            return Files.isSameFile(a, b);
        } catch (IOException e) {
            return false;
        }
    }

    /** Whether the second file exists and holds the same bytes as the first. */
    public static boolean hasSameContent(Path a, Path b) throws IOException {
        // A missing or non-regular second file gives false without reading anything. mismatch
        // returns -1 only when every byte matches. A missing first file throws.
        return Files.isRegularFile(b) && Files.mismatch(a, b) == -1;
    }
}
