package edu.belsavel.roman.apt.versioning;

/**
 * The systems whose versions Roman programs must stay compatible with (-compatibility name:version).
 */
public enum RomanCompatibility {
    RPSDB("rpsdb");

    private final String fName;

    RomanCompatibility(String aName) {
        fName = aName;
    }

    public String getName() {
        return fName;
    }
}
