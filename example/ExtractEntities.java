import edu.vt.entityextractor.Entity;
import edu.vt.entityextractor.EntityExtractor;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Prints the entities in the text file named on the command line: a line per
 * entity with its type, its text and the ranges of its occurrences.
 */
public class ExtractEntities {
    public static void main(String[] args) throws Exception {
        // The file is read whole and decoded as UTF-8; with no argument, args[0] throws
        // ArrayIndexOutOfBoundsException.
        String text = new String(Files.readAllBytes(Paths.get(args[0])), "UTF-8");
        EntityExtractor extractor = new EntityExtractor();
        // Without this call, no DATE, TIME, MONEY or PERCENT entities are printed.
        extractor.loadKnownAltRecognizers();
        for (Entity entity : extractor.extractEntities(text)) {
            System.out.println(entity.getType() + "\t" + entity.getText() + "\t"
                    + entity.getOccurrances());
        }
    }
}
