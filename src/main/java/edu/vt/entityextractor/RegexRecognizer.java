package edu.vt.entityextractor;

import com.aliasi.chunk.Chunk;
import com.aliasi.chunk.ChunkFactory;

import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A recognizer that marks every match of a regular expression as an entity of
 * its type.
 */
public class RegexRecognizer extends Recognizer {
    private Pattern _pattern;

    /**
     * @param type The type of the entities this recognizer adds.
     * @param regex The pattern that each entity's text matches.
     */
    public RegexRecognizer(String type, String regex) {
        super(type);
        // The pattern is compiled once here, so a bad regex throws PatternSyntaxException at
        // construction.
        _pattern = Pattern.compile(regex);
    }

    @Override
    protected void processText(String text, Set<Chunk> chunks) {
        Matcher m = _pattern.matcher(text);
        // Matches never overlap, since find resumes after the previous match ends.
        while (m.find()) {
            chunks.add(ChunkFactory.createChunk(m.start(), m.end(), _type));
        }
    }
}
