/*
 * A file-chooser filter that accepts files whose names end in a dot and one of the added
 * extensions, optionally ignoring case, and accepts or rejects directories by a fixed flag.
 */
package edu.belsavel.utilities;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.filechooser.FileFilter;

/**
 * A file chooser filter that accepts the files with one of its extensions (given without the dot).
 */
public class FileExtensionFilter extends FileFilter {

    private final boolean fCaseSensitive;
    private final boolean fAcceptDirectories;
    private final List<String> fExtensions = new ArrayList<>();

    public FileExtensionFilter(boolean aCaseSensitive, boolean aAcceptDirectories) {
        fCaseSensitive = aCaseSensitive;
        fAcceptDirectories = aAcceptDirectories;
    }

    public void addExtension(String aExtension) {
        // In case-insensitive mode both the extension and the file name are lowercased, so "XML"
        // matches "prop.xml".
        fExtensions.add(fCaseSensitive ? aExtension : aExtension.toLowerCase(Locale.ROOT));
    }

    @Override
    public boolean accept(File aFile) {
        if (aFile.isDirectory()) {
            return fAcceptDirectories;
        }
        String aName = fCaseSensitive ? aFile.getName() : aFile.getName().toLowerCase(Locale.ROOT);
        // For example, with the extension "xml" and case ignored, "Prop.XML" becomes "prop.xml",
        // which ends with ".xml" and is accepted. With no extensions added, no file is accepted.
        return fExtensions.stream().anyMatch(e -> aName.endsWith("." + e));
    }

    @Override
    public String getDescription() {
        // For example "apt, xml files", shown in the order the extensions were added.
        return String.join(", ", fExtensions) + " files";
    }
}
