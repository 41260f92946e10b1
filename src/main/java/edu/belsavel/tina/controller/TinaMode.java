package edu.belsavel.tina.controller;

/**
 * A mode of the main window with a bar of its own.
 */
public abstract class TinaMode {

    protected TinaController fController = AbstractTinaController.getController();

    public void activate() {
    }

    public void cancelMode() {
    }
}
