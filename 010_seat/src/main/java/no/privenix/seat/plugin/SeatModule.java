/*
 * Module service whose check returns true when request.a("SEAT") holds and otherwise returns
 * request.a(12), and whose factory returns a new SeatPlugin.
 */
package no.privenix.seat.plugin;

import no.torteno.korona.plugins.ModuleService;
import no.torteno.korona.plugins.c;
import no.torteno.tools.h.q;
import no.torteno.tools.l.C;

public class SeatModule extends ModuleService
{
	public SeatModule()
	{
		super( new C( "SeatModule"));
	}

	@Override
	public boolean a(final q request) {
		if (request.a("SEAT")) {
			return true;
		}

		return request.a(12);
	}

	@Override
	public c a() {
		return new SeatPlugin();
	}
}
