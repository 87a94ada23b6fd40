/*
 * Owns a single-thread executor whose daemon thread it records as worker. run and query submit
 * work and block on await, submit queues and returns, and flush waits for the queue. Work already
 * on the worker calls run or query directly. run and submit use a full Session, execute and query
 * a StatelessSession.
 */
package no.torteno.tools.db;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.logging.Level;

import no.torteno.tools.database.session.SessionTask;
import no.torteno.tools.logging.Log;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.StatelessSession;
import org.hibernate.Transaction;

/**
 * Runs database work one task at a time on its own thread, each task in a transaction that is committed when it
 * ends and rolled back when it throws.
 */
public final class SessionRunner {

    private final SessionFactory factory;
    private volatile Thread worker;
    private final ExecutorService thread = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "database");
        t.setDaemon(true);
        // Called when the executor starts its thread, and again if that thread dies and is
        // replaced, so worker names the thread in use; it is null until the first task, and
        // volatile makes it visible to callers.
        worker = t;
        return t;
    });

    SessionRunner(SessionFactory factory) {
        this.factory = factory;
    }

    /**
     * Runs the task in a session and waits for it.
     */
    public void run(SessionTask task) {
        // A task that runs another in a session of its own does so at once: waiting for the thread it runs on
        // would never end.
        if (Thread.currentThread() == worker) {
            // The nested work gets its own session and transaction and commits on its own, even if
            // the outer task later rolls back.
            inSession(task);
            return;
        }
        await(thread.submit(() -> inSession(task)));
    }

    /**
     * Runs the work in a stateless session and waits for it.
     */
    public void execute(Consumer<StatelessSession> work) {
        query(session -> {
            work.accept(session);
            return null;
        });
    }

    /**
     * Runs the work in a stateless session and gives its result.
     */
    public <T> T query(Function<StatelessSession, T> work) {
        if (Thread.currentThread() == worker) {
            return inStatelessSession(work);
        }
        return await(thread.submit(() -> inStatelessSession(work)));
    }

    private <T> T inStatelessSession(Function<StatelessSession, T> work) {
        try (StatelessSession session = factory.openStatelessSession()) {
            Transaction transaction = session.beginTransaction();
            try {
                T result = work.apply(session);
                // Commit before returning, so the caller gets the result only after it is stored;
                // a RuntimeException rolls back and reaches the caller through await.
                transaction.commit();
                return result;
            } catch (RuntimeException e) {
                transaction.rollback();
                throw e;
            }
        }
    }

    /**
     * Queues the task and returns at once.
     */
    public void submit(SessionTask task) {
        // Failures are logged, not rethrown, so the thread goes on with the next queued task and
        // the caller is not told.
        thread.execute(() -> {
            try {
                inSession(task);
            } catch (RuntimeException e) {
                Log.log(Level.WARNING, "Database task failed", e);
            }
        });
    }

    /**
     * Waits until every task submitted so far has run.
     */
    public void flush() {
        // An empty task finishes only after every earlier one, as the executor runs them in order;
        // unlike run and query it has no shortcut for the worker thread.
        await(thread.submit(() -> null));
    }

    void close() {
        // Queued tasks still run, but new ones are refused with RejectedExecutionException.
        thread.shutdown();
    }

    private Void inSession(SessionTask task) {
        try (Session session = factory.openSession()) {
            Transaction transaction = session.beginTransaction();
            try {
                task.execute(session);
                transaction.commit();
            } catch (RuntimeException e) {
                transaction.rollback();
                throw e;
            }
        }
        return null;
    }

    private static <T> T await(Future<T> future) {
        try {
            return future.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        } catch (ExecutionException e) {
            // A RuntimeException from the task reaches the caller unchanged; checked exceptions
            // and errors come wrapped in IllegalStateException.
            throw e.getCause() instanceof RuntimeException r ? r : new IllegalStateException(e.getCause());
        }
    }
}
