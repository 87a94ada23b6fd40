/*
 * A configuration tag read from the XML element named "Sector".
 */
package no.torteno.promus.echo;

import no.torteno.korona.data.datagram.ConfigTag;

class SectorTag extends ConfigTag {
	public String getTagName() {
		return "Sector";
	}
}
