/*
 * Walks the source tree and checks that every matched directory also exists as a directory in the
 * target and that every matched file has the same content there, as judged by ContentComparator.
 * The walk stops at the first mismatch and records it in identical, which starts true. An empty or
 * entirely unmatched walk therefore reports identical. Only the source side is walked, so items
 * that exist only in the target are never seen.
 */
package no.torteno.tools.files;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;

/**
 * A {@link java.nio.file.FileVisitor} comparing two file trees.
 */
class TreeCompareVisitor extends SimpleFileVisitor {
    private final Path sourceRoot;
    private final Path targetRoot;
    private final PathMatcher matcher;
    private boolean identical = true;

    /**
     * Constructs a compare visitor.
     *
     * @param sourceRoot    the first tree
     * @param targetRoot    the second tree
     * @param matcher       matcher applied to the items of {@code sourceRoot} for selecting which items to compare
     */
    TreeCompareVisitor(final Path sourceRoot, final Path targetRoot, final PathMatcher matcher) {
        this.matcher = matcher;
        this.targetRoot = targetRoot;
        this.sourceRoot = sourceRoot;
    }

    /**
     * Tests whether selected items were identical in both trees.
     *
     * @return {@code true} if identical so far
     */
    boolean isIdentical() {
        return identical;
    }

    public FileVisitResult checkDirectory(final Path source, final BasicFileAttributes attrs) {
        // An unmatched directory cuts off its whole subtree, so none of its files are compared.
        if (!matcher.matches(source)) {
            return FileVisitResult.SKIP_SUBTREE;
        }
        // Maps the source path to the same relative place under the target. For example, source
        // root /a, path /a/x/y and target root /b give /b/x/y.
        final Path target = targetRoot.resolve(sourceRoot.relativize(source));
        if (Files.isDirectory(target)) {
            return FileVisitResult.CONTINUE;
        }
        identical = false;
        return FileVisitResult.TERMINATE;
    }

    public FileVisitResult checkFile(final Path source, final BasicFileAttributes attrs) throws IOException {
        if (!matcher.matches(source)) {
            // Unmatched files are ignored and the walk continues past them.
            return FileVisitResult.CONTINUE;
        }
        final Path target = targetRoot.resolve(sourceRoot.relativize(source));
        // Any IOException thrown by the comparison leaves through visitFile and ends the walk
        // without setting identical.
        if (ContentComparator.hasSameContent(source, target)) {
            return FileVisitResult.CONTINUE;
        }
        identical = false;
        return FileVisitResult.TERMINATE;
    }

    @Override
    public FileVisitResult preVisitDirectory(final Object dir, final BasicFileAttributes attrs) {
        return checkDirectory((Path) dir, attrs);
    }

    @Override
    public FileVisitResult visitFile(final Object file, final BasicFileAttributes attrs) throws IOException {
        return checkFile((Path) file, attrs);
    }


}
