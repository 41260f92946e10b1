package edu.belsavel.jwst.apt.adapter;

/**
 * Plain stand-in for the adapter between JWST proposals and the visit planner, which this build does not contain.
 */
public class JwstVPAdapter {
}
