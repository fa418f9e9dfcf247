package edu.vt.entityextractor;

import com.aliasi.chunk.CharLmRescoringChunker;
import com.aliasi.chunk.Chunk;
import com.aliasi.chunk.ChunkFactory;
import com.aliasi.chunk.ChunkingImpl;
import com.aliasi.tokenizer.TokenizerFactory;
import com.aliasi.util.AbstractExternalizable;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Trains the chunker model that EntityExtractor loads (CHUNKER_MODEL). The build runs it on the
 * project's corpus, one sentence a line, each name marked in MUC-6 style:
 * &lt;ENAMEX TYPE="PERSON"&gt;John Smith&lt;/ENAMEX&gt;.
 */
public class ModelTrainer {
    /**
     * The reluctant .*? keeps two names on one line as separate chunks. Group 1 is the type and
     * group 2 the name's text.
     */
    private static final Pattern ENAMEX
            = Pattern.compile("<ENAMEX TYPE=\"(\\w+)\">(.*?)</ENAMEX>");

    /**
     * @param args The corpus file to read and the model file to write.
     */
    public static void main(String[] args) throws Exception {
        // The tokenizer class comes from EntityExtractor's constant, so changing it there also
        // changes the tokenizer used here.
        TokenizerFactory tokenizerFactory = (TokenizerFactory) Class.forName(
                EntityExtractor.TOKENIZER_FACTORY_CLASS).getConstructor().newInstance();
        CharLmRescoringChunker chunker
                = new CharLmRescoringChunker(tokenizerFactory, 64, 8, 256, 8.0);

        for (String line : Files.readAllLines(new File(args[0]).toPath(),
                StandardCharsets.UTF_8)) {
            // The extractor hands the chunker the rest of a document after its last sentence,
            // with the whitespace before it, so each line is also trained with a leading space.
            for (String lead : new String[] {"", " "}) {
                StringBuilder text = new StringBuilder(lead);
                List<Chunk> chunks = new ArrayList<>();
                Matcher m = ENAMEX.matcher(line);
                int last = 0;
                while (m.find()) {
                    // Offsets are counted in the rebuilt text, not in the line. For lead " " and
                    // line <ENAMEX TYPE="PERSON">Ann</ENAMEX> said, the chunk spans 1 to 4 of "
                    // Ann said".
                    text.append(line, last, m.start());
                    int start = text.length();
                    text.append(m.group(2));
                    chunks.add(ChunkFactory.createChunk(start, text.length(), m.group(1)));
                    last = m.end();
                }
                // The text after the last tag is kept. A line without tags is still trained, with
                // no chunks.
                text.append(line.substring(last));
                ChunkingImpl chunking = new ChunkingImpl(text.toString());
                chunking.addAll(chunks);
                chunker.handle(chunking);
            }
        }

        File model = new File(args[1]);
        // args[1] needs a parent directory, which is created if absent.
        model.getParentFile().mkdirs();
        AbstractExternalizable.compileTo(chunker, model);
    }
}
