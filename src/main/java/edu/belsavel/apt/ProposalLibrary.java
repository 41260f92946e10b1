package edu.belsavel.apt;

import gov.nasa.gsfc.util.MessageLogger;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

/**
 * Resolves program IDs to the proposals the observatory publishes. The answer for program N is
 * &lt;base&gt;library/N.xml, one Proposal element per mission that holds the program; a missing
 * answer means none. A lookup that cannot be made throws IllegalStateException.
 */
public class ProposalLibrary {

    public record AvailableProposal(APTServers.Mission mission, int id, URL url, boolean publish, String pc, int version) {
    }

    private final Map<Integer, List<AvailableProposal>> fFetched = new ConcurrentHashMap<>();

    /** Asks the server for the program; one entry per mission that holds it. */
    public List<AvailableProposal> getAvailableProposals(int id) {
        List<AvailableProposal> aProposals = new ArrayList<>();
        String aBase = APTServers.getBaseURL();
        if (aBase == null) {
            throw new IllegalStateException("No server to ask for program " + id + " (-noserver)");
        }
        try (InputStream aIn = URI.create(aBase + "library/" + id + ".xml").toURL().openStream()) {
            for (Element aEntry : new SAXBuilder().build(aIn).getRootElement().getChildren()) {
                aProposals.add(new AvailableProposal(
                        APTServers.Mission.valueOf(aEntry.getAttributeValue("mission")),
                        Integer.parseInt(aEntry.getAttributeValue("id")),
                        URI.create(aEntry.getAttributeValue("url")).toURL(),
                        Boolean.parseBoolean(aEntry.getAttributeValue("publish")),
                        aEntry.getAttributeValue("pc"),
                        Integer.parseInt(aEntry.getAttributeValue("version", "0"))));
            }
        } catch (FileNotFoundException e) {
            // Not in the library.
        } catch (Exception e) {
            APTServers.setOnLine(false);
            throw new IllegalStateException("Library lookup of " + id + " failed: " + e, e);
        }
        fFetched.put(id, aProposals);
        return aProposals;
    }

    /** The program's entry for the mission; null when there is none or the lookup cannot be made. */
    public AvailableProposal getAvailableProposal(APTServers.Mission mission, int id) {
        try {
            return find(getAvailableProposals(id), mission);
        } catch (IllegalStateException e) {
            MessageLogger.getInstance().writeDebug(ProposalLibrary.class, e.getMessage());
            return null;
        }
    }

    /** Only what was fetched before; null when nothing was. */
    AvailableProposal getFetchedProposal(APTServers.Mission mission, int id) {
        return find(fFetched.getOrDefault(id, List.of()), mission);
    }

    private static AvailableProposal find(List<AvailableProposal> aProposals, APTServers.Mission aMission) {
        return aProposals.stream().filter(p -> p.mission() == aMission).findFirst().orElse(null);
    }
}
