package edu.vt.entityextractor;

import java.util.ArrayList;
import java.util.List;

/**
 * An entity extracted from a document.
 * 
 */
public class Entity {
    private String _text;
    private String _type;
    private ArrayList<EntityRange> _occurances;

    /**
     * Construct a new entity.
     * @param text The text of this entity.
     * @param type The "type" of this entity.
     */
    public Entity(String text, String type) {
        _text = text;
        _type = type;
        _occurances = new ArrayList<>(5);
    }

    /**
     * Gets the text of this entity. This is usually the longest text of all the
     * occurances of this entity, found within the document.
     */
    public String getText() {
        return _text;
    }

    public String getType() {
        return _type;
    }

    public void addOccurance(String text, int start, int end) {
        // Only a strictly longer text replaces the stored one, so among occurrences of equal
        // length the first seen is kept as the entity's text.
        if (text.length() > _text.length()) {
            _text = text;
        }
        _occurances.add(new EntityRange(start, end));
    }

    public List<EntityRange> getOccurrances() {
        // Returns the live internal list, so callers can change this entity's occurrences through
        // it.
        return _occurances;
    }

    /**
     * Holds the range of a single occurance of an entity within a document.
     */
    public class EntityRange {
        private int _start;
        private int _end;

        public EntityRange(int start, int end) {
            _start = start;
            _end = end;
        }

        public int getEnd() {
            return _end;
        }

        public int getStart() {
            return _start;
        }

        @Override
        public String toString() {
            return "[" + _start + ", " + _end + "]";
        }
    }
}
