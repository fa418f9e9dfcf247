package edu.vt.entityextractor;

/**
 * Regular expressions for the MUC-6 entity types that the chunker model does
 * not tag.
 */
public class RegexUtils {
    private static final String MONTH = "(?:January|February|March|April|May|June|July"
            + "|August|September|October|November|December)";

    /**
     * The built-in recognizers; the first element of each entry is the
     * Recognizer.
     */
    public static final Object[][] builtinRecognizers = {
        {new RegexRecognizer("DATE",
                "\\b" + MONTH + " \\d{1,2}(?:, \\d{4})?\\b|\\b\\d{1,2}/\\d{1,2}/\\d{2,4}\\b")},
        {new RegexRecognizer("TIME",
                "\\b\\d{1,2}(?::\\d{2})? ?[ap]\\.m\\.|\\b\\d{1,2}:\\d{2}\\b")},
        {new RegexRecognizer("MONEY",
                "\\$\\d+(?:,\\d{3})*(?:\\.\\d+)?(?: (?:million|billion|trillion)\\b)?")},
        {new RegexRecognizer("PERCENT", "\\b\\d+(?:\\.\\d+)?(?:%| percent\\b)")},
    };
}
