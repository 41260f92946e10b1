package edu.belsavel.apt.model;

/**
 * What APT shows of a proposal outside its editors.
 */
public interface AptDocument {

    String getPrincipalInvestigatorLastName();

    String getTitle();
}
