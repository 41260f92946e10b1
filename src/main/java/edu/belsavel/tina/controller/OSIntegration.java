/*
 * Classifies the running operating system from os.name, and the processor architecture in two
 * ways. The JRE's architecture comes from os.arch. The machine's comes from environment variables
 * on Windows and from a one-line command elsewhere. Both architecture answers go through the same
 * name table, which maps any name it does not know to Unknown. The machine answer is worked out
 * once and cached under the class lock, since it may start a process.
 */
package edu.belsavel.tina.controller;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Locale;

/**
 * The operating system, the CPU architecture and the architecture of the running JRE.
 */
public final class OSIntegration {

    public enum OS {
        Linux, Mac, Windows, Unknown
    }

    public enum ARCH {
        Intel, Arm, Unknown
    }

    /**
     * Cache for getCPUArchitecture, where null means not yet computed; it is guarded by that
     * synchronized method's class lock.
     */
    private static ARCH sCPUArchitecture = null;

    private OSIntegration() {
    }

    public static OS getOS() {
        String aName = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        return aName.startsWith("linux") ? OS.Linux : aName.startsWith("mac") ? OS.Mac
                : aName.startsWith("windows") ? OS.Windows : OS.Unknown;
    }

    /** The hardware, which a JRE of another architecture does not change. */
    public static synchronized ARCH getCPUArchitecture() {
        if (sCPUArchitecture == null) {
            String aMachine;
            if (getOS() == OS.Windows) {
                // PROCESSOR_ARCHITEW6432 is set only for a 32-bit process on 64-bit Windows and
                // names the real hardware, so it takes precedence over PROCESSOR_ARCHITECTURE.
                aMachine = System.getenv().getOrDefault("PROCESSOR_ARCHITEW6432",
                        System.getenv().getOrDefault("PROCESSOR_ARCHITECTURE", ""));
            } else {
                aMachine = command(getOS() == OS.Mac ? new String[] {"sysctl", "-n", "hw.optional.arm64"} : new String[] {"uname", "-m"});
                if (getOS() == OS.Mac) {
                    // sysctl prints 1 on Apple silicon; any other first line, including an error
                    // message or nothing, is taken as Intel.
                    aMachine = "1".equals(aMachine) ? "arm64" : "x86_64";
                }
            }
            sCPUArchitecture = archOf(aMachine);
        }
        return sCPUArchitecture;
    }

    public static ARCH getJREArchitecture() {
        return archOf(System.getProperty("os.arch", ""));
    }

    private static ARCH archOf(String aName) {
        String aArch = aName.toLowerCase(Locale.ROOT);
        if (aArch.equals("x86_64") || aArch.equals("amd64")) {
            return ARCH.Intel;
        }
        // Names are compared exactly after lowercasing, so "x86" or "i386" give Unknown.
        return aArch.equals("aarch64") || aArch.equals("arm64") ? ARCH.Arm : ARCH.Unknown;
    }

    private static String command(String[] aCommand) {
        try {
            // Because stderr is merged into stdout, an error message can become the returned line.
            // Only the first line is read and trimmed, and any failure gives the empty string.
            Process aProcess = new ProcessBuilder(aCommand).redirectErrorStream(true).start();
            try (BufferedReader aIn = new BufferedReader(new InputStreamReader(aProcess.getInputStream()))) {
                String aLine = aIn.readLine();
                return aLine == null ? "" : aLine.trim();
            }
        } catch (Exception e) {
            return "";
        }
    }
}
