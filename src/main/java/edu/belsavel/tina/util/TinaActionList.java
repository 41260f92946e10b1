/*
 * A Vector of menu entries carrying its own id, display name and mnemonic. Equality and hashing
 * use only the id, so lists with different contents but the same id are equal.
 */
package edu.belsavel.tina.util;

import java.util.Objects;
import java.util.Vector;

/**
 * One menu: TinaMenuItems, and nested lists as submenus. Lists are equal when their ids are.
 */
public class TinaActionList extends Vector<Object> {

    private String fId;
    private String fName;
    private char fMnemonic = 0;

    public TinaActionList(String aId) {
        // The id doubles as the display name.
        this(aId, aId);
    }

    public TinaActionList(String aId, String aName) {
        fId = aId;
        fName = aName;
    }

    public String getId() {
        return fId;
    }

    public void setId(String aId) {
        fId = aId;
    }

    public String getName() {
        return fName;
    }

    public void setName(String aName) {
        fName = aName;
    }

    public char getMnemonic() {
        return fMnemonic;
    }

    public void setMnemonic(char aMnemonic) {
        fMnemonic = aMnemonic;
    }

    @Override
    public synchronized boolean equals(Object aOther) {
        // Changing the id of a list already held in a hash set or map leaves it stored under its
        // old hash.
        return aOther instanceof TinaActionList aList && Objects.equals(fId, aList.fId);
    }

    @Override
    public synchronized int hashCode() {
        return Objects.hashCode(fId);
    }
}
