/*
 * SessionRunner calls execute with a session whose transaction is already open.
 */
package no.torteno.tools.database.session;

import org.hibernate.Session;

/**
 * Database work done in one session, inside the transaction that runs it.
 */
@FunctionalInterface
public interface SessionTask {

    void execute(Session session);
}
