package edu.belsavel.apt.utilities;

import java.util.Locale;

/**
 * The missions of this release. Each is on unless the property apt.feature.&lt;name&gt; is "false".
 */
public enum Feature {
    HST, JWST, ROMAN;

    public boolean isEnabled() {
        return !"false".equalsIgnoreCase(System.getProperty("apt.feature." + name().toLowerCase(Locale.ROOT)));
    }
}
