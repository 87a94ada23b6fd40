/*
 * Base for school checks. Each validator carries the CriterionType it tests and answers validate
 * with true or false, and may add reasons to a ReasonCollector that can be null.
 */
package no.torteno.prombe.lsss.engine.validation;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.prombe.lsss.engine.schools.School;
import no.torteno.prombe.lsss.engine.grow.filter.ReasonCollector;

import org.jetbrains.annotations.Nullable;

/**
 * A way to validate schools
 */
public abstract class Validator {
    private final CriterionType criterion;

    /**
     * Package-private, so subclasses can exist only in this package.
     */
    Validator(CriterionType criterion) {
        this.criterion = criterion;
    }

    public CriterionType getCriterion() {
        return criterion;
    }

    public abstract boolean validate(
            School s, DataFileSet store, @Nullable ReasonCollector sink);
}
