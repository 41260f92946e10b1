/*
 * Reads and writes proposal information fields directly on the wrapped JDOM element, so changes
 * land in the owning document's tree; ConversionInfo carries title, abstract and investigator
 * names from one proposal's element to another's.
 */
package edu.belsavel.apt.model;

import org.jdom2.Element;

/**
 * The proposal information element: program ID, version, title, abstract and principal
 * investigator.
 */
public class ProposalInformation {

    /** The mission-neutral part, carried from a proposal of one mission to another. */
    public record ConversionInfo(String title, String abstractText, String piFirstName, String piLastName) {
    }

    public static final String ELEMENT = "ProposalInformation";

    private static final String PI = "PrincipalInvestigator";

    protected final Element fElement;

    public ProposalInformation(Element aElement) {
        fElement = aElement;
    }

    public Integer getProgramId() {
        String aId = fElement.getAttributeValue("ProgramID");
        // Missing or blank gives null, " 1234 " gives 1234, and any other text throws
        // NumberFormatException.
        return aId == null || aId.isBlank() ? null : Integer.valueOf(aId.trim());
    }

    public int getVersion() {
        // A missing Version attribute reads as 0; non-numeric text throws.
        return Integer.parseInt(fElement.getAttributeValue("Version", "0").trim());
    }

    public String getTitle() {
        return fElement.getChildText("Title");
    }

    public String getPiLastName() {
        Element aPi = fElement.getChild(PI);
        return aPi == null ? null : aPi.getAttributeValue("LastName");
    }

    public ConversionInfo toConversionInfo() {
        Element aPi = fElement.getChild(PI);
        return new ConversionInfo(getTitle(), fElement.getChildText("Abstract"),
                aPi == null ? null : aPi.getAttributeValue("FirstName"), getPiLastName());
    }

    /**
     * Null fields leave existing values untouched. Title, Abstract and the investigator element
     * are added at the end when missing, the last even when both names are null. Program ID and
     * version are never copied.
     */
    public void fromConversionInfo(ConversionInfo aInfo) {
        setChildText("Title", aInfo.title());
        setChildText("Abstract", aInfo.abstractText());
        Element aPi = fElement.getChild(PI);
        if (aPi == null) {
            aPi = new Element(PI);
            fElement.addContent(aPi);
        }
        if (aInfo.piFirstName() != null) {
            aPi.setAttribute("FirstName", aInfo.piFirstName());
        }
        if (aInfo.piLastName() != null) {
            aPi.setAttribute("LastName", aInfo.piLastName());
        }
    }

    /**
     * Null text changes nothing and creates no child.
     */
    private void setChildText(String aName, String aText) {
        if (aText != null) {
            Element aChild = fElement.getChild(aName);
            if (aChild == null) {
                aChild = new Element(aName);
                fElement.addContent(aChild);
            }
            aChild.setText(aText);
        }
    }
}
