package com.ibm.nodejstools.eclipse.ui.internal.console;

import com.ibm.nodejstools.eclipse.ui.NodejsToolsUIPlugin;
import com.ibm.nodejstools.eclipse.ui.internal.nls.Messages;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;
import org.eclipse.ui.console.IHyperlink;
import org.eclipse.ui.console.TextConsole;

/**
 * Link for URL's
 *
 */
public class NodeURLHyperlink implements IHyperlink { 
    
    /**
     * The associated text console
     */
    private TextConsole console;
    
    /**
     * Constructor for {@link NodeURLHyperlink}
     * 
     * @param fConsole
     */
    public NodeURLHyperlink(TextConsole fConsole) {
        this.console = fConsole;
    }

    @Override
    public void linkEntered() {
    }

    @Override
    public void linkExited() {
    }
    
    /**
     * Opens a web browser on the URL
     * 
     * @see
     * org.eclipse.ui.console.IHyperlink#linkActivated()
     */
    public void linkActivated() {
        try {
            String linkText = getLinkText();
            String pattern = "https?://[^:\\s]*(:[0-9]+)?(/{1}[^\\s]*)*";
            
            // Create a Pattern object
            Pattern r = Pattern.compile(pattern);

            // Now create matcher object.
            Matcher m = r.matcher(linkText);
            URL url;
            IWebBrowser browser;
            // Only the first match in the text from the link offset onward is opened. If nothing
            // matches, nothing happens.
            if (m.find( )) {
                try {
                    url = new URL(linkText.substring(m.start(), m.end()));
                    IWorkbenchBrowserSupport browserSupport = PlatformUI.getWorkbench().getBrowserSupport();
                    // "internalBrowser" is the browser ID. Reusing the same ID lets the workbench
                    // reuse the same browser instance.
                    browser = browserSupport.createBrowser("internalBrowser");
                    browser.openURL(url);
                } catch (PartInitException e) {
                    NodejsToolsUIPlugin.logError(e);
                } catch (MalformedURLException e) {
                    NodejsToolsUIPlugin.logError(e);
                }
            }
        } catch (CoreException e) {
            NodejsToolsUIPlugin.logError(e);
        }
    }

    /**
     * Returns the console this hyperlink is contained in.
     * 
     * @return console
     */
    protected TextConsole getConsole() {
        return this.console;
    }

    /**
     * Returns the raw text of the line on which this
     * hyperlink is anchored. The text returned will be that which
     * appears on the line AFTER the current line's offset.
     * 
     * @return text at hyperlink location
     * @throws CoreException
     *             if text cannot be retrieved
     */
    protected String getLinkText() throws CoreException {
        try {
            IDocument document = getConsole().getDocument();
            IRegion region = getConsole().getRegion(this);
            int regionOffset = region.getOffset();
            int lineNumber = document.getLineOfOffset(regionOffset);
            IRegion lineInformation = document.getLineInformation(lineNumber);
            int lineOffset = lineInformation.getOffset();
            String line = document.get(lineOffset, lineInformation.getLength());
            // The text is cut at the link's start offset within its line. A link at offset 10 on a
            // line starting at offset 4 drops the first 6 characters.
            return line.substring(regionOffset - lineOffset);
        } catch (BadLocationException e) {
            // A bad offset is turned into a CoreException, which the caller swallows, so the click
            // does nothing.
            IStatus status = new Status(IStatus.ERROR, NodejsToolsUIPlugin.PLUGIN_ID, 0, Messages.NODEJS_CONSOLE_UNABLE_TO_CREATE_HYPERLINK, e);
            throw new CoreException(status);
        }
    }

}
