package edu.belsavel.jwst.apt.jaxb;

/**
 * Plain stand-in for the JAXB object factory of the JWST file schema, which this build does not contain.
 */
public class ObjectFactory {
}
