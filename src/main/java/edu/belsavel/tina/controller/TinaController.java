/*
 * Exposes the shared document context and opening of a file.
 */
package edu.belsavel.tina.controller;

import java.io.File;

public interface TinaController {

    TinaContext getContext();

    void openFile(File aFile);
}
