/*
 * The constructor configures Hibernate from the URL, credentials and table classes and builds the
 * session factory; every query and update then goes through one SessionRunner, so database work
 * runs on its thread in order. close flushes the runner, stops its thread and closes the factory.
 * ObjectNumbers is a counter held beside it, not read from the tables.
 */
package no.torteno.tools.db;

import java.util.List;
import java.util.Properties;
import java.util.function.Consumer;

import no.torteno.tools.db.query.TypeQuery;
import no.torteno.tools.persistence.PersistentObject;

import org.hibernate.SessionFactory;
import org.hibernate.StatelessSession;
import org.hibernate.cfg.Configuration;

/**
 * A Hibernate session factory over the given tables. A table class is mapped by the {@code .hbm.xml} file beside it
 * when there is one, else by its annotations; the schema is created or updated on opening.
 */
public final class Database implements AutoCloseable {

    private final SessionFactory factory;
    private final SessionRunner runner;
    private final ObjectNumbers objectNumbers = new ObjectNumbers();

    /**
     * @param url JDBC URL of the database
     */
    public Database(String url, String user, String password, List<Class<? extends PersistentObject>> tables) {
        Properties properties = new Properties();
        properties.setProperty("hibernate.connection.url", url);
        properties.setProperty("hibernate.connection.username", user);
        properties.setProperty("hibernate.connection.password", password);
        // update makes Hibernate add missing tables and columns when the factory is built;
        // validation mode none turns off Bean Validation of entities.
        properties.setProperty("hibernate.hbm2ddl.auto", "update");
        properties.setProperty("javax.persistence.validation.mode", "none");
        Configuration configuration = new Configuration().addProperties(properties);
        for (Class<? extends PersistentObject> table : tables) {
            // E.g. class a.b.Row looks for a/b/Row.hbm.xml through the class's own loader, so the
            // file must sit in the same package.
            String mapping = table.getName().replace('.', '/') + ".hbm.xml";
            if (table.getClassLoader().getResource(mapping) != null) {
                configuration.addResource(mapping, table.getClassLoader());
            } else {
                configuration.addAnnotatedClass(table);
            }
        }
        factory = configuration.buildSessionFactory();
        runner = new SessionRunner(factory);
    }

    /** The numbers for new objects, counted from 1 in this database. */
    public ObjectNumbers getObjectNumbers() {
        return objectNumbers;
    }

    public SessionRunner getSessionRunner() {
        return runner;
    }

    /**
     * The same runner: tasks submitted to it run in order on its thread.
     */
    public SessionRunner getExecutor() {
        return runner;
    }

    /**
     * The rows of a table whose property has the value.
     */
    public <T> List<T> findByProperty(Class<T> table, String property, Object value) {
        // The full class name serves as the entity name and property is pasted into the query as
        // given, so it must be a mapped path such as compId.nation; only value is bound as a
        // parameter.
        return runner.query(session -> session
                .createQuery("from " + table.getName() + " where " + property + " = :value", table)
                .setParameter("value", value).list());
    }

    /** Nothing is cached here: each query reads the rows anew. */
    public void refresh() {
    }

    /** The rows a query picks. */
    public <T> List<T> list(TypeQuery<T> query) {
        return runner.query(query::list);
    }

    /** Runs work in a stateless session and waits for it. */
    public void runInSession(Consumer<StatelessSession> work) {
        runner.execute(work);
    }

    /** Waits until the database work queued so far has run. */
    public void waitUntilFinished() {
        runner.flush();
    }

    @Override
    public void close() {
        // Flush first so tasks queued by submit finish before the thread stops and the factory
        // they use closes.
        runner.flush();
        runner.close();
        factory.close();
    }
}
