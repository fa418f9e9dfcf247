package edu.vt.entityextractor;

import com.aliasi.chunk.Chunk;

import java.util.Set;

/**
 * Ancestor for all recognizers, custom recognizers, etc. Goal is to allow the
 * entity extractor to be as accurate as it can be. Implementations of this
 * class are typically customized for specific documents.
 */
public abstract class Recognizer {
    /**
     * Protected so that subclasses can read or set the type directly.
     */
    protected String _type;

    public Recognizer(String type) {
        _type = type;
    }

    /**
     * Gets the type of entities that this recognizer is concerned with. Ideally
     * this may be something like Time, Place, or Person. Note that these types
     * will explicitly be compared, so stick to a small set of defined types
     * unless your needs otherwise dictate.
     * @return The entity type.
     */
    public String getType() {
        return _type;
    }

    /**
     * Processes the given chunk of text, performing some interpretation of what
     * is contained in the text (if anything). Implementations attempt to match
     * what the entity type defined by the getType() function, and add chunks
     * to the collection of chunks for them. Do not assume anything about what
     * has been processed already.
     * 
     * @param text The portion of text to process.
     * @param chunks The set of chunks, each of which was noted to contain an
     * entity.
     */
    protected abstract void processText(String text, Set<Chunk> chunks);
}
