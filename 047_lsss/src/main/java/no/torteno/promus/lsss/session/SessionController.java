/*
 * Ties the plugin host to the echogram context and passes calendar changes on to the rest of the
 * session. When the context timeline changes, it resets the snapshot cache for the new calendar
 * and tells the calendar handlers and layer sources among the session's plugins. Only after that
 * does it fire its own signal. Changes to the host's time offset are relayed to the same signal,
 * so listeners such as the sample selector react to both.
 */
package no.torteno.promus.lsss.session;

import no.torteno.korona.data.calendar.DataCalendar;
import no.torteno.korona.data.calendar.Timeline;
import no.torteno.lsss.LsssApplication;
import no.torteno.lsss.app.view.echogram.context.EchogramContext;
import no.torteno.lsss.core.hook.CalendarHandler;
import no.torteno.lsss.core.layer.LayerSource;
import no.torteno.lsss.core.layer.LayerTracker;
import no.torteno.lsss.core.layer.mapping.LayerMapping;
import no.torteno.lsss.navigation.PingNavigator;
import no.torteno.promus.lsss.plugin.PromusPlugin;
import no.torteno.tools.event.Signal;

public class SessionController {

	private final LsssApplication session;
	private final PromusPlugin host;
	private final Signal changes = new Signal();
	private final SnapshotCache cache;
	private final EchogramContext context;
	private final LayerTracker tracker = new LayerTracker();

	public SessionController(LsssApplication session, PromusPlugin host) {
		this.session = session;
		this.host = host;

		cache = new SnapshotCache(session.getEnvironment().getExecutor());
		host.timeOffset.getSignal().relayTo(changes);

		context = host.getContext();
		context.getTimeline().getChanges().addListener(this::onContextChanged);
	}

	public PromusPlugin getHost() {
		return host;
	}

	public Signal getChanges() {
		return changes;
	}

	public Timeline getTimeline() {
		return context.getTimeline();
	}

	public DataCalendar getCalendar() {
		return context.getCalendar();
	}

	public EchogramContext getContext() {
		return context;
	}

	public PingNavigator getConfig() {
		return host.getNavigator();
	}

	public SnapshotCache getCache() {
		return cache;
	}

	private void onContextChanged() {
		DataCalendar calendar = context.getCalendar();

		cache.reset(calendar);

		session.getPlugins().ofType(CalendarHandler.class).forEach(
				(CalendarHandler handler) -> handler.onCalendarChanged(this, calendar));

		session.getPlugins().ofType(LayerSource.class).forEach(
				(LayerSource source) -> tracker.track(source, context, slot -> LayerMapping.apply(
						slot, calendar, getConfig())));

		// Fired last, so listeners read a calendar for which the cache, the handlers and the layer
		// mappings are already updated.
		changes.fire();
	}
}
