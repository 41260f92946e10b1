/*
 * Walks two element trees in parallel and collects readable lines for each difference. At each
 * level it compares attributes by local name and namespace, then normalized text, then children
 * grouped by qualified name and paired by position within each group. Paired children are compared
 * recursively, and extra children are reported as added or removed. The constructor does all the
 * work, and getDifferences returns the result.
 */
package edu.belsavel.utilities.differences;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jdom2.Attribute;
import org.jdom2.Element;

/**
 * Compares two element trees and lists each added, removed or changed element, attribute and text.
 * Children are matched by name and position among their same-named siblings.
 */
public class DifferenceManager {

    /**
     * Filled in the order the differences are found, depth-first.
     */
    private final List<String> fDifferences = new ArrayList<>();

    public DifferenceManager(Element aOld, Element aNew) {
        // A renamed root is reported but its contents are still compared.
        if (!aOld.getQualifiedName().equals(aNew.getQualifiedName())) {
            fDifferences.add("Changed element /" + aOld.getQualifiedName() + " -> /" + aNew.getQualifiedName());
        }
        compare(aOld, aNew, "/" + aNew.getName());
    }

    public List<String> getDifferences() {
        return fDifferences;
    }

    private void compare(Element aOld, Element aNew, String aPath) {
        // A new attribute with no old value counts as added; one whose value differs counts as
        // changed.
        for (Attribute aAttribute : aNew.getAttributes()) {
            String aOldValue = aOld.getAttributeValue(aAttribute.getName(), aAttribute.getNamespace());
            if (aOldValue == null) {
                fDifferences.add("Added attribute " + aPath + "/@" + aAttribute.getQualifiedName() + " = \"" + aAttribute.getValue() + "\"");
            } else if (!aOldValue.equals(aAttribute.getValue())) {
                fDifferences.add("Changed attribute " + aPath + "/@" + aAttribute.getQualifiedName() + ": \"" + aOldValue + "\" -> \"" + aAttribute.getValue() + "\"");
            }
        }
        for (Attribute aAttribute : aOld.getAttributes()) {
            if (aNew.getAttribute(aAttribute.getName(), aAttribute.getNamespace()) == null) {
                fDifferences.add("Removed attribute " + aPath + "/@" + aAttribute.getQualifiedName());
            }
        }
        // Normalized text trims and collapses whitespace, so indentation changes are not reported.
        if (!Objects.equals(aOld.getTextNormalize(), aNew.getTextNormalize())) {
            fDifferences.add("Changed text " + aPath + ": \"" + aOld.getTextNormalize() + "\" -> \"" + aNew.getTextNormalize() + "\"");
        }
        // For example, with three old <exposure> children and two new ones, exposure[1] and
        // exposure[2] are compared pairwise and exposure[3] is reported as removed.
        Map<String, List<Element>> aOldChildren = byName(aOld);
        Map<String, List<Element>> aNewChildren = byName(aNew);
        aNewChildren.forEach((aName, aElements) -> {
            List<Element> aOldElements = aOldChildren.getOrDefault(aName, List.of());
            for (int i = 0; i < aElements.size(); i++) {
                String aChildPath = aPath + "/" + aName + "[" + (i + 1) + "]";
                if (i < aOldElements.size()) {
                    compare(aOldElements.get(i), aElements.get(i), aChildPath);
                } else {
                    fDifferences.add("Added element " + aChildPath);
                }
            }
        });
        // Old children past the number of same-named new children count as removed.
        aOldChildren.forEach((aName, aElements) -> {
            int aKept = aNewChildren.getOrDefault(aName, List.of()).size();
            for (int i = aKept; i < aElements.size(); i++) {
                fDifferences.add("Removed element " + aPath + "/" + aName + "[" + (i + 1) + "]");
            }
        });
    }

    private static Map<String, List<Element>> byName(Element aElement) {
        // Keeps the first-appearance order of names, so the report order follows the documents.
        Map<String, List<Element>> aMap = new LinkedHashMap<>();
        for (Element aChild : aElement.getChildren()) {
            aMap.computeIfAbsent(aChild.getQualifiedName(), k -> new ArrayList<>()).add(aChild);
        }
        return aMap;
    }
}
