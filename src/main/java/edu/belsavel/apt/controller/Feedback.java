/*
 * Builds feedback as a mailto link and passes it to the browser launcher, which opens the user's
 * mail client. The form path is showWindow, then sendSelected or cancelSelected, and it uses the
 * typed text, email address and attach flag. sendFeedback skips the form and uses empty text with
 * the attach flag set. The link holds a subject naming the proposal and a cc to the program
 * coordinator when the status lookup finds one. Its body lists the proposal and log files and,
 * when statistics are enabled, version and system details.
 */
package edu.belsavel.apt.controller;

import edu.belsavel.apt.APTServers;
import edu.belsavel.apt.model.ProposalSpecification;
import edu.belsavel.apt.view.FeedbackWindow;
import edu.belsavel.hst.apt.model.HstProposalSpecification;
import edu.belsavel.jwst.apt.model.JwstProposalSpecification;
import edu.belsavel.tina.controller.TinaPreferences;
import edu.belsavel.tina.model.TinaDocumentIoInterface;
import edu.belsavel.tina.model.fields.TinaCosiField;
import edu.belsavel.tina.model.fields.TinaCosiStringField;
import edu.belsavel.utilities.BrowserLauncher;

import gov.nasa.gsfc.util.MessageLogger;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Optional;

/**
 * Builds a mailto URL for the help address and opens it in the default mail client. As the model of
 * the feedback form, it holds the form's fields.
 */
public class Feedback {

    //
    // Constants
    //

    private static final String APT_HELP_ADDRESS = "help@support.example";


    //
    // The Feedback Form
    //

    private final TinaCosiStringField fFeedback = new TinaCosiStringField("Feedback");
    private final TinaCosiStringField fEmailAddress = new TinaCosiStringField("Email Address");
    private final TinaCosiField<Boolean> fAttachProposal = new TinaCosiField<>("Attach Proposal", false);
    /**
     * May be null when no proposal is open; each URL builder handles that case.
     */
    private final ProposalSpecification fSpec;
    private final TinaPreferences fPreferences;
    /**
     * Null until showWindow runs, in which case cancelSelected has nothing to dispose.
     */
    private FeedbackWindow fWindow = null;

    public Feedback(ProposalSpecification spec, TinaPreferences preferences) {
        fSpec = spec;
        fPreferences = preferences;
    }

    void showWindow() {
        fWindow = new FeedbackWindow(this);
        fWindow.setLocationRelativeTo(null);
        fWindow.setVisible(true);
    }

    /** Mails the typed feedback, then closes the form. */
    public void sendSelected() {
        BrowserLauncher.openURL(constructMailtoUrl(fSpec, fPreferences, fFeedback.getValue(), fEmailAddress.getValue(),
                fAttachProposal.getValue()), true);
        // Closing goes through the cancel path, so sending also works when no window was ever
        // shown.
        cancelSelected();
    }

    public void cancelSelected() {
        if (fWindow != null) {
            fWindow.dispose();
        }
    }


    //
    // Creating and Sending Feedback
    //

    static void sendFeedback(ProposalSpecification spec, TinaPreferences preferences) {
        // The empty address means the body gets no Email Address line.
        final String url = constructMailtoUrl(spec, preferences, "", "", true);
        BrowserLauncher.openURL(url, true);
    }


    //
    //  Constructing the Feedback Email
    //

    private static String constructMailtoUrl(ProposalSpecification spec, TinaPreferences preferences, String text,
                                             String address, boolean attachProposal) {
        // The subject starts the query with ? and the later parts use &, so the order subject, cc,
        // body must be kept.
        return ("mailto:" + APT_HELP_ADDRESS
                + constructSubject(spec)
                + constructCC(spec)
                + constructBody(spec, preferences, text, address, attachProposal));
    }

    private static String constructSubject(ProposalSpecification spec) {
        StringBuilder sb = new StringBuilder();
        sb.append("APT Feedback");
        if (spec != null) {
            sb.append(" for ").append(spec);
        }
        return "?subject=" + mailtoEncode(sb.toString());
    }

    private static String constructCC(ProposalSpecification spec) {
        String address = null;

        if (spec instanceof HstProposalSpecification) {
            // A proposal with no coordinator found leaves the cc out; specs of any other type
            // never get one.
            address = APTServers.hstStatus(false).lookupPCAddress(spec.getDocumentID());
        } else if (spec instanceof JwstProposalSpecification) {
            address = APTServers.jwstStatus(false).lookupPCAddress(spec.getDocumentID());
        }

        return address != null ? "&cc=" + mailtoEncode(address) : "";
    }

    private static String constructBody(ProposalSpecification spec, TinaPreferences preferences, String text,
                                        String address, boolean attachProposal) {
        StringBuilder sb = new StringBuilder();
        // The proposal file is named only when the user asks to attach it.
        final Optional<File> file = Optional.ofNullable(spec).filter(s -> attachProposal).map(TinaDocumentIoInterface::getFile);
        sb.append(text).append("\n");
        // An empty address leaves this line out; a null address would fail here, and both callers
        // pass a string.
        if (!address.isEmpty()) {
            sb.append("Email Address: ").append(address).append("\n");
        }
        sb.append("Attach your proposal or log file if your feedback concerns your current proposal or session:\n");
        if (file.isPresent()) {
            sb.append(file.get()).append("\n");
        }
        // The log file path is listed whether or not the proposal is attached.
        sb.append(AptController.sLOG_FILE).append("\n");
        sb.append("\n");
        sb.append("________________________________________\n");
        if (preferences.getEnableStatistics()) {
            sb.append("APT ").append(AptController.getHstAptApplicationVersion()).append("\n");
            sb.append(System.getProperty("os.name")).append(" ").append(System.getProperty("os.version"))
                    .append(" (").append(System.getProperty("os.arch")).append(")").append("\n");
            // maxMemory is in bytes, so dividing by 1048576 gives mebibytes; for example,
            // 4294967296 bytes shows as 4096 MB.
            sb.append("Allocated Memory: ").append(Runtime.getRuntime().maxMemory() / 1048576).append(" MB\n");
        }
        return "&body=" + mailtoEncode(sb.toString());
    }

    private static String mailtoEncode (String s) {
        try {
            // URLEncoder produces form encoding, where a space becomes +, but mail clients read
            // %20. A literal plus is already encoded as %2B, so the replace leaves it alone.
            return URLEncoder.encode (s, "UTF-8").replace ("+", "%20");
        }

        // This should never happen, so instead of declaring and throwing/handling it, log it away.
        catch (UnsupportedEncodingException e) {
            MessageLogger.getInstance().writeError (Feedback.class, "Error encoding " + s, e);
            // On failure this part becomes empty; for example, the body part reduces to just
            // &body=.
            return "";
        }
    }

}
