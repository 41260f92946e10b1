package edu.belsavel.tina.util;

import javax.swing.Action;

/**
 * One entry of a menu or tool bar: an action, or a separator (id "_Separator").
 */
public class TinaMenuItem {

    public static final String SEPARATOR = "_Separator";

    private final Action fAction;
    private final String fId;

    public TinaMenuItem(Action aAction) {
        this(aAction, String.valueOf(aAction.getValue(Action.NAME)));
    }

    public TinaMenuItem(Action aAction, String aId) {
        fAction = aAction;
        fId = aId;
    }

    public TinaMenuItem(String aId) {
        this(null, aId);
    }

    public Action getAction() {
        return fAction;
    }

    public String getId() {
        return fId;
    }

    public boolean isSeparator() {
        return fAction == null && SEPARATOR.equals(fId);
    }
}
