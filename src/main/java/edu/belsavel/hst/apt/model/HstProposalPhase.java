/*
 * The two HST proposal phases; PHASE1MODE is the default.
 */
package edu.belsavel.hst.apt.model;

public enum HstProposalPhase {
    PHASE1MODE, PHASE2MODE
}
