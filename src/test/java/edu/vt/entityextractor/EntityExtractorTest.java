package edu.vt.entityextractor;

import com.aliasi.chunk.Chunk;
import com.aliasi.chunk.ChunkFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class EntityExtractorTest {
    private static final String NEWS = "Paul Turner, the chairman of Westfield Energy Corp.,"
            + " said the company would move to Denver. Mr. Turner told reporters in Houston"
            + " that 300 jobs would go.";
    private static final String FIGURES = "Laura Bennett said on March 5, 2025 that the bank"
            + " lent $1.5 million at 10:30 a.m. and $20 more at 14:05. Sales rose 12 percent"
            + " by 3/4/2025, and costs 4.5%, adding $1.5 million in profit.";

    /** Finds the entity of the given type and text, or null. */
    private static Entity find(List<Entity> entities, String type, String text) {
        for (Entity entity : entities) {
            if (entity.getType().equals(type) && entity.getText().equals(text)) {
                return entity;
            }
        }
        return null;
    }

    /** The text that each occurrence of the entity cuts out of the document. */
    private static List<String> occurrences(String document, Entity entity) {
        List<String> texts = new ArrayList<>();
        for (Entity.EntityRange range : entity.getOccurrances()) {
            texts.add(document.substring(range.getStart(), range.getEnd()));
        }
        return texts;
    }

    @Test
    public void extractsNamesAndJoinsMentionsOfOnePerson() {
        List<Entity> entities = new EntityExtractor().extractEntities(NEWS);

        assertEquals(Arrays.asList("Paul Turner", "Mr. Turner"),
                occurrences(NEWS, find(entities, "PERSON", "Paul Turner")));
        // the trailing period of "Corp." is trimmed from the chunk.
        assertEquals(Arrays.asList("Westfield Energy Corp"), occurrences(NEWS,
                find(entities, "ORGANIZATION", "Westfield Energy Corp")));
        assertEquals(Arrays.asList("Denver"),
                occurrences(NEWS, find(entities, "LOCATION", "Denver")));
        assertEquals(Arrays.asList("Houston"),
                occurrences(NEWS, find(entities, "LOCATION", "Houston")));
    }

    @Test
    public void findsEntitiesInALastSentenceWithoutEndMark() {
        String text = "The company would move to Denver. Laura Bennett of Citicorp called it a"
                + " mistake";
        List<Entity> entities = new EntityExtractor().extractEntities(text);

        assertEquals(Arrays.asList("Laura Bennett"),
                occurrences(text, find(entities, "PERSON", "Laura Bennett")));
        assertEquals(Arrays.asList("Citicorp"),
                occurrences(text, find(entities, "ORGANIZATION", "Citicorp")));
    }

    @Test
    public void addsTheChunksOfALoadedRecognizer() {
        EntityExtractor extractor = new EntityExtractor();
        extractor.loadRecognizer(new Recognizer("PRODUCT") {
            @Override
            protected void processText(String text, Set<Chunk> chunks) {
                int start = text.indexOf("jobs");
                if (start >= 0) {
                    chunks.add(ChunkFactory.createChunk(start, start + 4, _type));
                }
            }
        });
        List<Entity> entities = extractor.extractEntities(NEWS);

        assertEquals(Arrays.asList("jobs"),
                occurrences(NEWS, find(entities, "PRODUCT", "jobs")));
    }

    @Test
    public void emptyTextHasNoEntities() {
        assertTrue(new EntityExtractor().extractEntities("").isEmpty());
    }

    @Test
    public void builtinRecognizersFindDatesTimesMoneyAndPercentages() {
        EntityExtractor extractor = new EntityExtractor();
        extractor.loadKnownAltRecognizers();
        List<Entity> entities = extractor.extractEntities(FIGURES);

        assertEquals(Arrays.asList("March 5, 2025"),
                occurrences(FIGURES, find(entities, "DATE", "March 5, 2025")));
        assertEquals(Arrays.asList("3/4/2025"),
                occurrences(FIGURES, find(entities, "DATE", "3/4/2025")));
        assertEquals(Arrays.asList("10:30 a.m."),
                occurrences(FIGURES, find(entities, "TIME", "10:30 a.m.")));
        assertEquals(Arrays.asList("14:05"),
                occurrences(FIGURES, find(entities, "TIME", "14:05")));
        assertEquals(Arrays.asList("$1.5 million", "$1.5 million"),
                occurrences(FIGURES, find(entities, "MONEY", "$1.5 million")));
        assertEquals(Arrays.asList("$20"),
                occurrences(FIGURES, find(entities, "MONEY", "$20")));
        assertEquals(Arrays.asList("12 percent"),
                occurrences(FIGURES, find(entities, "PERCENT", "12 percent")));
        assertEquals(Arrays.asList("4.5%"),
                occurrences(FIGURES, find(entities, "PERCENT", "4.5%")));
        assertEquals(Arrays.asList("Laura Bennett"),
                occurrences(FIGURES, find(entities, "PERSON", "Laura Bennett")));
    }

    @Test
    public void noDatesTimesMoneyOrPercentagesWithoutBuiltinRecognizers() {
        for (Entity entity : new EntityExtractor().extractEntities(FIGURES)) {
            assertFalse(entity.getType() + " " + entity.getText(), Arrays.asList(
                    "DATE", "TIME", "MONEY", "PERCENT").contains(entity.getType()));
        }
    }
}
