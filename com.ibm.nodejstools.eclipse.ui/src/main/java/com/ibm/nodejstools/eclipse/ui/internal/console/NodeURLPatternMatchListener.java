package com.ibm.nodejstools.eclipse.ui.internal.console;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.ui.console.IPatternMatchListenerDelegate;
import org.eclipse.ui.console.PatternMatchEvent;
import org.eclipse.ui.console.TextConsole;

/**
 * Turns each URL matched in a process console into a link that opens it in a browser.
 */
public class NodeURLPatternMatchListener implements IPatternMatchListenerDelegate {

	private TextConsole console;

	@Override
	public void connect(TextConsole console) {
		this.console = console;
	}

	@Override
	public void disconnect() {
		// The listener keeps no reference to the console once it has been disconnected.
		console = null;
	}

	@Override
	public void matchFound(PatternMatchEvent event) {
		try {
			// Each match gets its own hyperlink covering exactly the matched offset and length.
			// The link re-reads the URL text from that position when it is clicked.
			console.addHyperlink(new NodeURLHyperlink(console), event.getOffset(), event.getLength());
		} catch (BadLocationException e) {
			// the text has changed since the match; there is nothing to link
		}
	}
}
