package edu.belsavel.roman.apt.adapter;

/**
 * Plain stand-in for the adapter between Roman programs and the visit planner, which this build does not contain.
 */
public class RomanVPAdapter {
}
