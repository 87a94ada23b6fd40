/*
 * Plugin named "SEAT" that hands out HelpResources.help and, on the registry's chained a calls,
 * passes two module classes with their C names and descriptions: CategorizationGriddingModule
 * under "CategorizationGriddingModule" and ChannelStatistics under "PingIncoherenceModule". The
 * constructor is package-private, so only this package, as in SeatModule, creates it.
 */
package no.privenix.seat.plugin;

import no.torteno.korona.computation.N;
import no.torteno.korona.plugins.c;
import no.torteno.tools.help.k;
import no.torteno.tools.l.C;
import no.privenix.seat.help.HelpResources;
import no.privenix.seat.channelstats.ChannelStatistics;
import no.privenix.seat.korona.plugin.gridding.CategorizationGriddingModule;

public class SeatPlugin extends c
{
	SeatPlugin()
	{
		super(new C( "SEAT"));
	}

	@Override
	public k a()
	{
		return HelpResources.help;
	}

	@Override
	public void a( N registry )
	{
		registry.a().a( CategorizationGriddingModule.class, new C( "CategorizationGriddingModule",  "Categorization gridding"),
			"Integrates categorization in grid cells and saves the results as json files" )
		.a( ChannelStatistics.class, new C( "PingIncoherenceModule", "Ping incoherence"), "Computes the incoherence of data by comparing the square difference between consecutive pings" )
		
		;
	}

}
