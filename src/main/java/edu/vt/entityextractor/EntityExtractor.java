/*
 * Extracts named entities from plain text and groups repeated mentions of the same thing into one
 * Entity. The constructor loads the tokenizer factory and sentence model by class name, builds a
 * sentence chunker from them, and reads a serialized named-entity chunker from the classpath.
 * extractEntities splits the text into sentences and passes each one to processSentence, together
 * with its index, its start offset and one mention factory and coreference resolver shared across
 * the whole call. processSentence finds entity chunks, trims stray punctuation from them, lets any
 * registered recognizers add chunks, and then resolves each chunk to an entity in the shared
 * result list. Recognizers take effect only if they are loaded before extractEntities is called.
 */
package edu.vt.entityextractor;

import com.aliasi.chunk.Chunk;
import com.aliasi.chunk.ChunkFactory;
import com.aliasi.chunk.Chunker;
import com.aliasi.chunk.Chunking;
import com.aliasi.coref.EnglishMentionFactory;
import com.aliasi.coref.Mention;
import com.aliasi.coref.MentionFactory;
import com.aliasi.coref.WithinDocCoref;
import com.aliasi.sentences.SentenceChunker;
import com.aliasi.sentences.SentenceModel;
import com.aliasi.tokenizer.TokenizerFactory;
import com.aliasi.util.Streams;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An entity extractor. Based on the Alias-i LingPipe libraries.
 */
public class EntityExtractor {
    /**
     * Both classes are created through their public no-argument constructors, and any reflective
     * failure is rethrown as IllegalArgumentException.
     */
    public static final String TOKENIZER_FACTORY_CLASS = "com.aliasi.tokenizer.IndoEuropeanTokenizerFactory";
    public static final String SENTENCE_MODEL_CLASS = "com.aliasi.sentences.IndoEuropeanSentenceModel";
    private ArrayList<Recognizer> _recognizers;
    private Chunker _entityChunker;
    private TokenizerFactory _tokenizerFactory;
    private SentenceModel _sentenceModel;
    private SentenceChunker _sentenceChunker;

    /**
     * The leading slash makes getResourceAsStream look this path up from the classpath root rather
     * than from this class's package.
     */
    public static final String CHUNKER_MODEL = "/resources/models/ne-en-news-muc6.AbstractCharLmRescoringChunker";

    public EntityExtractor() {
        _recognizers = new ArrayList<>(5);

        try {
            _tokenizerFactory = (TokenizerFactory) Class.forName(
                    TOKENIZER_FACTORY_CLASS).getConstructor().newInstance();
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        } catch (InstantiationException e) {
            throw new IllegalArgumentException(e);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(e);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        } catch (InvocationTargetException e) {
            throw new IllegalArgumentException(e);
        }

        try {
            _sentenceModel = (SentenceModel) Class.forName(SENTENCE_MODEL_CLASS)
                    .getConstructor().newInstance();
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        } catch (InstantiationException e) {
            throw new IllegalArgumentException(e);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(e);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        } catch (InvocationTargetException e) {
            throw new IllegalArgumentException(e);
        }

        _sentenceChunker = new SentenceChunker(_tokenizerFactory, _sentenceModel);
        
        InputStream stream
                = EntityExtractor.class.getResourceAsStream(CHUNKER_MODEL);
        ObjectInputStream objIn = null;
        try {
            objIn = new ObjectInputStream(stream);
            // If the model cannot be read, the error is logged and the constructor fails with
            // IllegalStateException.
            _entityChunker = (Chunker) objIn.readObject();
        } catch (ClassNotFoundException ex) {
            java.util.logging.Logger.getLogger(EntityExtractor.class.getName()).
                    log(Level.SEVERE, null, ex);
            throw new IllegalStateException(ex);
        } catch (IOException ex) {
            java.util.logging.Logger.getLogger(EntityExtractor.class.getName()).
                    log(Level.SEVERE, null, ex);
            throw new IllegalStateException(ex);
        } finally {
            // Closing happens in finally, so both streams are released whether deserialization
            // succeeds or fails.
            Streams.closeQuietly(objIn);
            Streams.closeQuietly(stream);
        }
    }

    public void loadRecognizer(Recognizer recognizer) {
        _recognizers.add(recognizer);
    }
    
    /**
     * Only entries whose first element is a Recognizer are registered, and other entries are
     * skipped; registration order is the order in which processText runs for each sentence.
     */
    public void loadKnownAltRecognizers() {
        for (Object[] item : RegexUtils.builtinRecognizers) {
            if (item[0] instanceof Recognizer)
                loadRecognizer((Recognizer)item[0]);
        }
    }

    public List<Entity> extractEntities(String text) {
        ArrayList<Entity> entities = new ArrayList<>(25);

        // A fresh factory and resolver are made on each call, so coreference ids, and therefore
        // positions in the returned list, start over for every document.
        MentionFactory mf = new EnglishMentionFactory();
        WithinDocCoref coref = new WithinDocCoref(mf);

        // sentEnd starts at 0, so text with no detected sentences is processed whole, as sentence
        // 0 at offset 0.
        int sentEnd = 0;

        Chunking sentenceChunking = _sentenceChunker.chunk(text);
        Iterator<Chunk> sentenceIt = sentenceChunking.chunkSet().iterator();
        int i = 0;
        while (sentenceIt.hasNext()) {
            Chunk sentenceChunk = sentenceIt.next();
            int sentStart = sentenceChunk.start();
            sentEnd = sentenceChunk.end();
            String sentenceText = text.substring(sentStart, sentEnd);
            processSentence(sentenceText, i, sentStart, mf, coref, entities);
            i++;
        }
        
        // the remainder of the document, which is treated as one default sentence.
        String sentenceText = text.substring(sentEnd, text.length());
        processSentence(sentenceText, i, sentEnd,
                mf, coref, entities);

        return entities;
    }

    private void processSentence(String sentenceText, int sentenceId,
            int sentenceOffset, MentionFactory mf, WithinDocCoref coref,
            ArrayList<Entity> entities) {

        // The TreeSet iterates chunks in text order, and chunks that compare equal under the
        // comparator are stored once, so a recognizer that adds a span already present adds
        // nothing.
        Set<Chunk> chunkSet = new TreeSet<>(Chunk.TEXT_ORDER_COMPARATOR);
        Chunking mentionChunking = _entityChunker.chunk(sentenceText);
        for (Chunk chunk : mentionChunking.chunkSet()) {
            int start=chunk.start();
            int end=chunk.end();
            boolean changed = false;

            // these characters believed able to be safely ignored in the
            // beginning/end of an entity. The resulting entity span is inside
            // the existing entity span.
            while ((start<end) && (sentenceText.charAt(start)=='#'
                    || sentenceText.charAt(start)=='&'
                    || sentenceText.charAt(start)=='('
                    || sentenceText.charAt(start)==')'
                    || sentenceText.charAt(start)=='.'
                    || sentenceText.charAt(start)=='-'
                    || sentenceText.charAt(start)=='"'
                    || sentenceText.charAt(start)=='`'
                    || sentenceText.charAt(start)==','
                    || sentenceText.charAt(start)=='!'
                    || sentenceText.charAt(start)=='?'
                    || sentenceText.charAt(start)=='\'')) {
                // For example, in the sentence "Smith," (with the quotes as characters 0 and 7),
                // the span [0, 8) moves start from 0 to 1 here, and the loop below moves end from
                // 8 to 6, which leaves "Smith".
                start++;
                changed=true;
            }
            while ((start<end) && (sentenceText.charAt(end-1)=='#'
                    || sentenceText.charAt(end-1)=='&'
                    || sentenceText.charAt(end-1)=='('
                    || sentenceText.charAt(end-1)==')'
                    || sentenceText.charAt(end-1)=='.'
                    || sentenceText.charAt(end-1)=='-'
                    || sentenceText.charAt(end-1)=='"'
                    || sentenceText.charAt(end-1)=='`'
                    || sentenceText.charAt(end-1)==','
                    || sentenceText.charAt(end-1)=='!'
                    || sentenceText.charAt(end-1)=='?'
                    || sentenceText.charAt(end-1)=='\'')) {
                end--;
                changed=true;
            }

            // ignore entities left with fewer than two characters.
            if (end>start+1)
            {
                // A replacement chunk is built only when the span was trimmed, and it keeps the
                // chunker's type. Untrimmed chunks are stored unchanged.
                if (changed)
                    chunkSet.add(ChunkFactory.createChunk(start, end,
                                                          chunk.type()));
                else
                    chunkSet.add(chunk);
            }
        }

        // process user-specified recognizers (their returned chunks are inside
        // the chunkSet).
        for (Recognizer recognizer : _recognizers) {
            // Recognizers receive the sentence text, not the whole document, so the chunks they
            // add must use offsets within the sentence; those offsets are shifted to document
            // positions below.
            recognizer.processText(sentenceText, chunkSet);
        }

        // process the resulting chunks, adding them to the coref and to the
        // list of entities.
        Iterator<Chunk> it = chunkSet.iterator();
        // This is the sentence text the chunker saw, so chunk offsets index directly into it.
        String text = mentionChunking.charSequence().toString();
        while (it.hasNext()) {
            Chunk neChunk = it.next();
            int start = neChunk.start();
            int end = neChunk.end();
            String type = neChunk.type();
            String chunkText = text.substring(start, end);
            Mention mention = mf.create(chunkText, type);
            // The sentence index lets the resolver relate this mention to mentions from earlier
            // sentences. Mentions it judges to be the same entity receive the same id.
            int mentionId = coref.resolveMention(mention, sentenceId);

            // entity for this mention according to coref.
            Entity currentEntity = null;
            // The coreference id is used as an index into the entity list. An id already in the
            // list reuses that entity; otherwise a new Entity is created from this mention's text
            // and type and inserted at position mentionId.
            try {
                currentEntity = entities.get(mentionId);
            } catch (IndexOutOfBoundsException oob) {
                entities.ensureCapacity(mentionId * 2);
            }
            if (currentEntity == null) {
                currentEntity = new Entity(chunkText, type);
                entities.add(mentionId, currentEntity);
            }
            // duplicate occurances are not filtered here; that is left to the
            // client of the library.
            currentEntity.addOccurance(chunkText, start + sentenceOffset,
                    end + sentenceOffset);
        }
    }
}
