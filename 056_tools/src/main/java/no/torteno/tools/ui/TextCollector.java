package no.torteno.tools.ui;

import javax.swing.text.html.HTMLEditorKit;

/**
 * HTML parser callback that appends each text run to a shared buffer and drops the tags. No
 * separator is added, so "<b>a</b>b" yields "ab".
 */
class TextCollector extends HTMLEditorKit.ParserCallback {
	final StringBuilder buffer;

	TextCollector(StringBuilder buffer) {
		this.buffer = buffer;
	}

	@Override
	public void handleText(char[] data, int pos) {
		buffer.append(data);
	}
}
