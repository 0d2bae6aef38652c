package evrilio.talren.gui;

import java.io.File;
import java.io.FileFilter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;
import java.util.function.DoubleFunction;
import java.util.function.DoublePredicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jdom.Element;
import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.List2;

/**
 * Helpers that write value comparison lines to a report file and to an XML case element,
 * find project files under a directory tree, and compute percentage errors between
 * reference and current values.
 */
public class Validator {

    private static final String FORMAT_REFERENCE = "R\u00E9f=%s";
    private static final String FORMAT_CURRENT = "Actuel=%s";
    private static final String FORMAT_ERROR = "Erreur=%s%%";

    private static final FileFilter T6P_FILE_FILTER = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            return pathname.isDirectory() || pathname.getName().toLowerCase(Locale.ROOT).endsWith(".t6p");
        }
    };
    private static final int SPACE_SIZE = 150;
    private static final String ERROR_MESSAGE = "#NOK#";

    private static void processValueReporting(String valueName, int reference, int current,
                                              FileWriter reportFileWriter, Element caseElement) throws IOException {
        processValueReporting(valueName, reference, current, v -> GUIFactory.INTEGER_FORMATTER, Double.NaN, null,
                reportFileWriter, caseElement);
    }

    private static void processValueReporting(String valueName, int reference, int current, double error,
                                              FileWriter reportFileWriter, Element caseElement) throws IOException {
        processValueReporting(valueName, reference, current, v -> GUIFactory.INTEGER_FORMATTER, error, null,
                reportFileWriter, caseElement);
    }

    private static void processValueReporting(String valueName, double value, DoubleFunction<Formatter> formatterProvider,
                                              FileWriter reportFileWriter, Element caseElement) throws IOException {
        processValueReporting(valueName, Double.NaN, value, formatterProvider, Double.NaN, null,
                reportFileWriter, caseElement);
    }

    private static void processValueReporting(String valueName, double reference, double current, Formatter formatter,
                                               double error, DoublePredicate equalityPredicate,
                                               FileWriter reportFileWriter, Element caseElement) throws IOException {
        processValueReporting(valueName, reference, current, v -> formatter, error, equalityPredicate, reportFileWriter,
                caseElement);
    }

    private static void processValueReporting(String valueName, double reference, double current,
                                              DoubleFunction<Formatter> formatterProvider, double error,
                                               DoublePredicate equalityPredicate, FileWriter reportFileWriter,
                                               Element caseElement) throws IOException {
        StringBuilder stringBuilder = new StringBuilder(Stream.generate(() -> " ").limit(SPACE_SIZE).collect(Collectors.joining()));
        replaceString(stringBuilder, 8, valueName + " :");
        if (Double.isNaN(reference)) {
            replaceString(stringBuilder, 28, formatterProvider.apply(current).format(current));
        } else {
            replaceString(stringBuilder, 28, String.format(FORMAT_REFERENCE, formatterProvider.apply(reference).format(reference)));
            replaceString(stringBuilder, 48, String.format(FORMAT_CURRENT, formatterProvider.apply(current).format(current)));
            if (!Double.isNaN(error)) {
                replaceString(stringBuilder, 68, String.format(FORMAT_ERROR, GUIFactory.DECIMAL_FORMATTER_00.format(error)));
                if (equalityPredicate != null && !equalityPredicate.test(error)) {
                    replaceString(stringBuilder, 0, ERROR_MESSAGE);
                }
            }
        }
        writeReportLine(reportFileWriter, stringBuilder.toString());
        Element valueElement = new Element("value");
        valueElement.setAttribute("name", valueName);
        if (Double.isNaN(reference)) {
            valueElement.setAttribute("value", formatterProvider.apply(current).format(current));
        } else {
            valueElement.setAttribute("reference", formatterProvider.apply(reference).format(reference));
            valueElement.setAttribute("current", formatterProvider.apply(current).format(current));
            if (!Double.isNaN(error)) {
                valueElement.setAttribute("error", GUIFactory.DECIMAL_FORMATTER_00.format(error));
                if (equalityPredicate != null) {
                    valueElement.setAttribute("status", equalityPredicate.test(error) ? "OK" : "NOK");
                }
            }
        }
        caseElement.addContent(valueElement);
    }

    private static void findAllOpenableProjects(File root, List2<File> list) {
        if (root.isFile() && T6P_FILE_FILTER.accept(root)) {
            list.add(root);
        } else if (root.isDirectory()) {
            File fileList[] = root.listFiles(T6P_FILE_FILTER);
            if (fileList != null) {
                for (File newRoot : fileList) {
                    findAllOpenableProjects(newRoot, list);
                }
            }
        }
    }

    private static void writeReportLine(FileWriter fileWriter, String message) throws IOException {
        System.out.println(message);
        fileWriter.write(message + "\r\n");
        fileWriter.flush();
    }

    private static void replaceString(StringBuilder stringBuilder, int index, String newString) {
        stringBuilder.replace(index, index + newString.length(), newString);
    }

    private static double calculateError(int ref, int value) {
        if (ref == value) {
            return 0;
        }
        if (ref == 0) {
            // a zero reference with a different value counts as the maximal error
            return 100;
        }
        return Math.min(Math.abs((double) (Math.abs(value - ref)) / ref * 100), 100);
    }

    private static double calculateError(double ref, double value) {
        if (Double.isNaN(ref) || Double.isNaN(value)) {
            return 100;
        }
        if (ref == Double.POSITIVE_INFINITY && value == Double.POSITIVE_INFINITY
                || ref == Double.NEGATIVE_INFINITY && value == Double.NEGATIVE_INFINITY) {
            return 0;
        }
        if (ref == Double.POSITIVE_INFINITY && value == Double.NEGATIVE_INFINITY
                || ref == Double.NEGATIVE_INFINITY && value == Double.POSITIVE_INFINITY) {
            return 100;
        }
        if (Double.isFinite(ref) && !Double.isFinite(value)
                || !Double.isFinite(ref) && Double.isFinite(value)) {
            return 100;
        }
        if (ref == value) {
            return 0;
        }
        if (ref == 0) {
            // a zero reference with a different value counts as the maximal error
            return 100;
        }
        return Math.min(Math.abs(Math.abs(value - ref) / ref * 100), 100);
    }
}
