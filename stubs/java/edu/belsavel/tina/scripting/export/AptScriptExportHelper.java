package edu.belsavel.tina.scripting.export;

/**
 * Plain stand-in for the scripting export plug-in helper, which this build does not contain.
 */
public class AptScriptExportHelper {
}
