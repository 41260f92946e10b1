/*
 * Fetches a page as text and shows it once per distinct content. showURL reads the page, records
 * it by URL string in a shared map, and returns early when the stored text is unchanged. In
 * headless or batch mode it logs the text instead; otherwise it builds a non-modal HTML dialog on
 * the event thread with the given actions as buttons.
 */
package edu.belsavel.tina.view;

import edu.belsavel.tina.controller.AbstractTinaController;

import gov.nasa.gsfc.util.MessageLogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Shows web pages, such as the messages of the observatory, in a dialog.
 */
public final class TinaURLDisplay {

    /**
     * The last text seen for each URL string. The concurrent map lets showURL be called from any
     * thread.
     */
    private static final Map<String, String> sShown = new ConcurrentHashMap<>();

    private TinaURLDisplay() {
    }

    /** The page's text; a missing page throws FileNotFoundException. */
    public static String getURLText(URL aUrl) throws IOException {
        // Reads the whole stream and decodes it as UTF-8, whatever charset the server declares.
        try (InputStream aIn = aUrl.openStream()) {
            return new String(aIn.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Shows the page in a non-modal dialog with the actions as buttons, unless the same text was
     * already shown for this URL.
     */
    public static void showURL(Component aParent, String aTitle, URL aUrl, Action... aActions) throws IOException {
        String aText = getURLText(aUrl);
        // put returns the previous text, which is null on first use, so the page is shown the
        // first time and again only when its text changes. The text is recorded before the
        // headless check, so a logged page also counts as shown.
        if (Objects.equals(sShown.put(aUrl.toString(), aText), aText)) {
            return;
        }
        // An IOException from reading the page has already propagated by this point, and nothing
        // was recorded for it.
        if (GraphicsEnvironment.isHeadless() || AbstractTinaController.isBatchMode()) {
            MessageLogger.getInstance().writeInfo(aTitle, aText);
            return;
        }
        // Built on the event thread, so showURL can be called from a background thread.
        SwingUtilities.invokeLater(() -> {
            JDialog aDialog = new JDialog(aParent instanceof Window aWindow ? aWindow : null, aTitle);
            // The text is rendered as HTML and cannot be edited.
            JEditorPane aPage = new JEditorPane("text/html", aText);
            aPage.setEditable(false);
            JScrollPane aScroll = new JScrollPane(aPage);
            aScroll.setPreferredSize(new Dimension(600, 400));
            JPanel aButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            for (Action aAction : aActions) {
                aButtons.add(new JButton(aAction));
            }
            JButton aClose = new JButton("Close");
            aClose.addActionListener(e -> aDialog.dispose());
            aButtons.add(aClose);
            aDialog.add(aScroll, BorderLayout.CENTER);
            aDialog.add(aButtons, BorderLayout.SOUTH);
            aDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            aDialog.pack();
            aDialog.setLocationRelativeTo(aParent);
            aDialog.setVisible(true);
        });
    }
}
