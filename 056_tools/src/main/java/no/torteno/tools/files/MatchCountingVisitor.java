/*
 * Counts the directories and files that the matcher accepts during a file tree walk, and reports
 * the running total to the listener after each match. A directory that does not match is skipped
 * together with its whole subtree, so nothing beneath it is counted. Files are counted one by one.
 * Each visit checks the cancel token first and ends the walk if it is set. getCount returns the
 * total reached so far, including after a cancelled walk.
 */
package no.torteno.tools.files;

import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;

import no.torteno.tools.concurrent.CancelToken;
import no.torteno.tools.progress.ProgressListener;

/**
 * A {@link java.nio.file.FileVisitor} counting the number of items matching a given matcher.
 */
class MatchCountingVisitor extends SimpleFileVisitor {
    private final CancelToken cancelToken;
    private final ProgressListener<Integer> listener;
    private final PathMatcher matcher;
    private int count;

    /**
     * Constructs a counting visitor.
     *
     * @param matcher           the matcher used to select items
     * @param listener          listener for progress updates
     * @param cancelToken       token allowing for cancelling the search
     */
    MatchCountingVisitor(final PathMatcher matcher, final ProgressListener<Integer> listener, final CancelToken cancelToken) {
        this.matcher = matcher;
        this.listener = listener;
        this.cancelToken = cancelToken;
    }

    int getCount() {
        return count;
    }

    public FileVisitResult visitMatchingDirectory(final Path path, final BasicFileAttributes attrs) {
        // Cancellation is noticed only at the next directory or file visit.
        if (cancelToken.isCancelled()) {
            return FileVisitResult.TERMINATE;
        }
        if (!matcher.matches(path)) {
            return FileVisitResult.SKIP_SUBTREE;
        }
        // The walk's start directory also passes through here, so it is counted if it matches. If
        // it does not match, nothing at all is counted.
        ++count;
        listener.listen(count);
        return FileVisitResult.CONTINUE;
    }

    public FileVisitResult visitMatchingFile(final Path path, final BasicFileAttributes attrs) {
        if (cancelToken.isCancelled()) {
            return FileVisitResult.TERMINATE;
        }
        if (matcher.matches(path)) {
            // The listener is called synchronously inside the walk with the new total, for example
            // 1, 2, 3 for three matches.
            ++count;
            listener.listen(count);
        }
        return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult preVisitDirectory(final Object path, final BasicFileAttributes attrs) {
        return visitMatchingDirectory((Path) path, attrs);
    }

    @Override
    public FileVisitResult visitFile(final Object path, final BasicFileAttributes attrs) {
        return visitMatchingFile((Path) path, attrs);
    }


}
