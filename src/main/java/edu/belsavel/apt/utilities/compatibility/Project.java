package edu.belsavel.apt.utilities.compatibility;

import java.util.Comparator;

public final class Project {

    private Project() {
    }

    public static final class VersionComparator {

        private VersionComparator() {
        }

        /**
         * Compares dotted version numbers part by part as numbers, so "21.10" follows "21.9". A
         * missing part counts as 0, and a part that is not a number as -1; "" has no parts.
         */
        public static final Comparator<String> numericVersionComparator = (lhs, rhs) -> {
            String[] aLeft = lhs.isEmpty() ? new String[0] : lhs.split("\\.");
            String[] aRight = rhs.isEmpty() ? new String[0] : rhs.split("\\.");
            for (int i = 0; i < Math.max(aLeft.length, aRight.length); i++) {
                int aCompare = Long.compare(part(aLeft, i), part(aRight, i));
                if (aCompare != 0) {
                    return aCompare;
                }
            }
            return 0;
        };

        private static long part(String[] aParts, int aIndex) {
            if (aIndex >= aParts.length) {
                return 0;
            }
            try {
                return Long.parseLong(aParts[aIndex].trim());
            } catch (NumberFormatException e) {
                return -1;
            }
        }
    }
}
