/*
 * Consistency check built on Java assertions, so it fails only when assertions are enabled. It
 * refreshes the store and walks every survey. Each raw scattered-fish observation must fall inside
 * the time ranges of that survey's Scatter2D rows. Each other scatter object must start at its
 * leftmost scatter and have the duration derived from its first and last scatters. For the survey
 * given at construction, the store's processed objects and raw scatters must also match, as sets,
 * those held by the controller's loader; a null survey never equals a stored one, so the loader is
 * then never compared.
 */
package no.torteno.prombe.lsss.stresstest;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NavigableSet;
import java.util.Set;

import no.torteno.lsss.database.SurveyQuery;
import no.torteno.lsss.database.tables.hibernate.BaseObservationTimeContainer;
import no.torteno.lsss.database.tables.hibernate.Survey;
import no.torteno.lsss.database.util.ObservationTime;
import no.torteno.prombe.lsss.engine.database.PingRangeController;
import no.torteno.prombe.lsss.engine.database.ScatterIndex;
import no.torteno.prombe.lsss.engine.database.ScatterSummary;
import no.torteno.prombe.lsss.engine.database.ScatterUtils;
import no.torteno.lsss.database.tables.ObservationType;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.Scatter2D;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.ScatterObject2D;
import no.torteno.tools.checks.sets.SetComparison;
import no.torteno.tools.db.Database;
import no.torteno.tools.db.query.TypeQuery;
import no.torteno.tools.range.RangeSet;

import org.jetbrains.annotations.Nullable;

final class ScatterChecker {
	
	private final Database store;
	private final PingRangeController database;
	@Nullable private final Survey survey;

	private ScatterChecker(Database store, PingRangeController database, @Nullable Survey survey) {
		this.store = store;
		this.database = database;
		this.survey = survey;
	}
	
	static void run(Database store, PingRangeController database, @Nullable Survey survey) {
		new ScatterChecker(store, database, survey).checkSurveys();
	}
	
	private void checkSurveys() {
		// The store is refreshed before the surveys are listed.
		store.refresh();
		List<Survey> surveys = store.list(new TypeQuery<>(Survey.class));
		for (Survey s : surveys) {
			checkSurvey(s);
		}
	}

	private void checkSurvey(Survey survey) {
		List<Scatter2D> rawData = store.list(SurveyQuery.forSurvey(Scatter2D.class, survey));
		RangeSet times = ScatterUtils.toRanges(rawData);
		store.runInSession(session -> {
			// Collects every object that is not raw for the later set comparison; raw observations
			// are only range-checked.
			Set<ScatterObject2D> processed = new HashSet<>();
			List<ScatterObject2D> observations = SurveyQuery.forSurvey(ScatterObject2D.class, survey).list(session);
			for (ScatterObject2D o : observations) {
				if (o.getObservationType() == ObservationType.SCATTERED_FISH_DATA_2D.getCode()) {
					long time = ObservationTime.toMillis((BaseObservationTimeContainer) o);
					assert times.contains(time) : o;
				} else {
					processed.add(o);
					// min and max throw on an empty collection, so each processed object must hold
					// at least one scatter.
					Scatter2D leftMost = Collections.min(o.getScatter2Ds(), ScatterUtils.COMPARATOR);
					Scatter2D rightMost = Collections.max(o.getScatter2Ds(), ScatterUtils.COMPARATOR);
					assert o.getObservationDate() == leftMost.getCompId().getObservationDate() &&
							o.getObservationTime() == leftMost.getCompId().getObservationTime()
							: o + ", " + leftMost;
					long begin = ObservationTime.toMillis(leftMost.getCompId());
					long end = ObservationTime.toMillis(rightMost.getCompId());
					// The expected duration is the span from first to last scatter divided by 10
					// with integer division, plus the last scatter's own duration. For example,
					// begin 1000, end 1250 and a last duration of 3 give 250 / 10 + 3 = 28.
					long expectedDuration = (end - begin) / 10 + rightMost.getDuration();
					assert o.getDuration() == expectedDuration
							: o + ", expected duration: " + expectedDuration;
				}
			}
			// This comparison with the loader runs inside the same session as the observation
			// query.
			if (survey.equals(this.survey)) {
				assertSameElements(processed, collectScatterObjects(database.getLoader().getScatterObjects()));
			}
		});
		if (survey.equals(this.survey)) {
			// Raw rows are compared as a set, so order and duplicates are ignored.
			assertSameElements(new HashSet<>(rawData), collectScatters(database.getLoader().getScatters()));
		}
	}

	/**
	 * Keeps only each summary's scatter object; the map keys are ignored and equal objects
	 * collapse into one.
	 */
	private static Set<ScatterObject2D> collectScatterObjects(Map<Integer, ScatterSummary> grouped) {
		Set<ScatterObject2D> allObjects = new HashSet<>();
		for (ScatterSummary s : grouped.values()) {
			allObjects.add(s.getScatterObject());
		}
		return allObjects;
	}

	/**
	 * Flattens the per-habitat sets into one set, so the habitat no longer matters.
	 */
	private static Set<Scatter2D> collectScatters(ScatterIndex grouped) {
		Set<Scatter2D> allData = new HashSet<>();
		for (NavigableSet<Scatter2D> scatters : grouped.getByHabitat().values()) {
			allData.addAll(scatters);
		}
		return allData;
	}
	
	private static <T> void assertSameElements(Set<T> expected, Set<T> actual) {
		// A null description means the sets match; any other description becomes the assertion
		// message.
		String difference = SetComparison.describeDifference(expected, actual);
		assert difference == null : difference;
	}
	
}
