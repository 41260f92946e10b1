package edu.belsavel.hst.orbitplanner.trans.optransinterface;

/**
 * Plain stand-in for the orbit planner's interface to the transformation system, which this build does not contain.
 */
public class OrbitPlanner {
}
