/*
 * Tests EntityExtractor end to end. Most tests run extractEntities on a fixed passage and check
 * entities by type and text, with assertEntity cutting each occurrence range back out of the
 * document. Some tests first load extra recognizers, either a custom anonymous one or the built-in
 * regex ones through loadKnownAltRecognizers. One test checks that without those, no DATE, TIME,
 * MONEY or PERCENT entity appears. The last test loads EntityExtractor through a separate class
 * loader whose first entry holds a corrupt model file, so the constructor's failure can be seen.
 */
package edu.vt.entityextractor;

import com.aliasi.chunk.Chunk;
import com.aliasi.chunk.ChunkFactory;
import com.aliasi.chunk.Chunker;

import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class EntityExtractorTest {
    /**
     * The person is mentioned twice, as "Paul Turner" and later as "Mr. Turner", so the first test
     * can check that both mentions end up in one entity's occurrences.
     */
    private static final String NEWS = "Paul Turner, the chairman of Westfield Energy Corp.,"
            + " said the company would move to Denver. Mr. Turner told reporters in Houston"
            + " that 300 jobs would go.";
    /**
     * "$1.5 million" appears twice, so one MONEY entity should carry two occurrences.
     */
    private static final String FIGURES = "Laura Bennett said on March 5, 2025 that the bank"
            + " lent $1.5 million at 10:30 a.m. and $20 more at 14:05. Sales rose 12 percent"
            + " by 3/4/2025, and costs 4.5%, adding $1.5 million in profit.";

    /**
     * Asserts that the entity of the given type whose text is the first of the texts is there,
     * and that its occurrences cut exactly the texts out of the document.
     */
    private static void assertEntity(String document, List<Entity> entities, String type,
            String... texts) {
        // Only the first entity matching both type and text is checked; the return below skips any
        // later match.
        for (Entity entity : entities) {
            if (entity.getType().equals(type) && entity.getText().equals(texts[0])) {
                List<String> found = new ArrayList<>();
                for (Entity.EntityRange range : entity.getOccurrances()) {
                    // Ranges are offsets into the document, used here as substring's inclusive
                    // start and exclusive end.
                    found.add(document.substring(range.getStart(), range.getEnd()));
                }
                // The comparison is by list, so occurrences must come in document order with no
                // extra entries.
                assertEquals(Arrays.asList(texts), found);
                return;
            }
        }
        fail("no " + type + " " + texts[0]);
    }

    @Test
    public void extractsNamesAndJoinsMentionsOfOnePerson() {
        List<Entity> entities = new EntityExtractor().extractEntities(NEWS);

        assertEntity(NEWS, entities, "PERSON", "Paul Turner", "Mr. Turner");
        // the trailing period of "Corp." is trimmed from the chunk.
        assertEntity(NEWS, entities, "ORGANIZATION", "Westfield Energy Corp");
        assertEntity(NEWS, entities, "LOCATION", "Denver");
        assertEntity(NEWS, entities, "LOCATION", "Houston");
    }

    @Test
    public void findsEntitiesInALastSentenceWithoutEndMark() {
        String text = "The company would move to Denver. Laura Bennett of Citicorp called it a"
                + " mistake";
        List<Entity> entities = new EntityExtractor().extractEntities(text);

        assertEntity(text, entities, "PERSON", "Laura Bennett");
        assertEntity(text, entities, "ORGANIZATION", "Citicorp");
    }

    @Test
    public void addsTheChunksOfALoadedRecognizer() {
        EntityExtractor extractor = new EntityExtractor();
        extractor.loadRecognizer(new Recognizer("PRODUCT") {
            @Override
            protected void processText(String text, Set<Chunk> chunks) {
                // indexOf gives -1 when "jobs" is absent, so a chunk is added only on a hit; its
                // end is the start plus the word's four characters.
                int start = text.indexOf("jobs");
                if (start >= 0) {
                    chunks.add(ChunkFactory.createChunk(start, start + 4, _type));
                }
            }
        });
        List<Entity> entities = extractor.extractEntities(NEWS);

        assertEntity(NEWS, entities, "PRODUCT", "jobs");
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

        assertEntity(FIGURES, entities, "DATE", "March 5, 2025");
        assertEntity(FIGURES, entities, "DATE", "3/4/2025");
        assertEntity(FIGURES, entities, "TIME", "10:30 a.m.");
        // "14:05" has no a.m. or p.m., so only the TIME pattern's second alternative, digits, a
        // colon and two digits, can match it.
        assertEntity(FIGURES, entities, "TIME", "14:05");
        assertEntity(FIGURES, entities, "MONEY", "$1.5 million", "$1.5 million");
        // In "$20 more" the optional unit needs million, billion or trillion, so the match stops
        // at "$20".
        assertEntity(FIGURES, entities, "MONEY", "$20");
        assertEntity(FIGURES, entities, "PERCENT", "12 percent");
        assertEntity(FIGURES, entities, "PERCENT", "4.5%");
        assertEntity(FIGURES, entities, "PERSON", "Laura Bennett");
    }

    @Test
    public void noDatesTimesMoneyOrPercentagesWithoutBuiltinRecognizers() {
        for (Entity entity : new EntityExtractor().extractEntities(FIGURES)) {
            assertFalse(entity.getType() + " " + entity.getText(), Arrays.asList(
                    "DATE", "TIME", "MONEY", "PERCENT").contains(entity.getType()));
        }
    }

    @Test
    public void constructorFailsWhenTheChunkerModelCannotBeRead() throws Exception {
        Path dir = Files.createTempDirectory("model");
        // Dropping the first character of CHUNKER_MODEL lets the rest resolve under the temporary
        // directory.
        Path model = dir.resolve(EntityExtractor.CHUNKER_MODEL.substring(1));
        Files.createDirectories(model.getParent());
        Files.write(model, "not a model".getBytes());
        // loads the extractor with the unreadable model ahead of the built one
        try (URLClassLoader loader = new URLClassLoader(new URL[] {dir.toUri().toURL(),
                EntityExtractor.class.getProtectionDomain().getCodeSource().getLocation(),
                Chunker.class.getProtectionDomain().getCodeSource().getLocation()},
                ClassLoader.getPlatformClassLoader())) {
            // With the platform loader as parent, the extractor's classes load anew and find the
            // corrupt model first; reflection wraps the constructor's exception in
            // InvocationTargetException, so the catch below checks its cause.
            Class.forName(EntityExtractor.class.getName(), true, loader).getConstructor()
                    .newInstance();
            fail("constructed without a chunker");
        } catch (InvocationTargetException e) {
            assertTrue(e.getCause() instanceof IllegalStateException);
        }
    }
}
