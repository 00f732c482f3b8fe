/*
 * Byte-stream filters for XML text. One output wrapper escapes any '&' that does not start one of
 * five predefined entities. Another output wrapper drops "<?...>" processing instructions. The
 * input wrapper turns "&amp;" back into '&' when it precedes a predefined entity or a hex
 * character reference. The output escaper buffers a pending "&..." candidate and decides how to
 * write it on ';', on the next '&', on overflow or on close. The input side keeps up to 256
 * look-ahead bytes and moves between state objects that search for entities, hand out buffered
 * bytes and report end of stream.
 */
package com.mivarex.commons.commands;

import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.regex.Pattern;

/**
 * Utilities to handle common I/O reading and writing patterns.
 */
public final class InputOutputUtils {
/**
 * Holds only static helpers, so no instances are created.
 */
private InputOutputUtils() {
    
}

/**
 * Shared by both directions: the output escaper passes these five through unchanged, and the input
 * side accepts them after "&amp;". Lookups use the whole text from '&' through ';', so case and
 * spelling must match exactly.
 */
static final HashSet<String> XML_NAMED_ENTITIES = new HashSet<String>() {{
    add("&amp;");
    add("&quot;");
    add("&apos;");
    add("&lt;");
    add("&gt;");
}};

private static final String AMP_XML_ENTITY = "&amp;";
/**
 * Written byte by byte by the output escaper in place of a '&' that starts no known entity.
 */
private static final byte[] AMP_XML_ENTITY_BYTES = AMP_XML_ENTITY.getBytes();

/**
 * Wrap the given OutputStream so that it only outputs data that is valid XML.
 *
 * Invalid characters, such as "&" not as part of an entity (e.g. &gt;) are transformed
 * appropriately for XML.
 */
public static OutputStream wrapWithXmlEntityCompatibilityOutputStream(OutputStream xmlOutputStream) {
    // A bare "&" or an unknown "&name;" is written with "&amp;"; the five predefined entities pass
    // through. Example: "a&b;" becomes "a&amp;b;".
    return new XmlEntityFilterOutputStream(xmlOutputStream);
}

/**
 * Undoes double escaping on read: "&amp;lt;" comes back as "&lt;" and "&amp;#x41;" as "&#x41;";
 * any other "&amp;" passes through unchanged.
 */
public static InputStream wrapWithXmlEntityCompatibilityInputStream(InputStream inputStream) {
    return new XmlEntityCompatibilityInputStream(inputStream);
}

/**
 * Example: "<?xml version='1.0'?><a/>" comes out as "<a/>", because everything from "<?" through
 * the next '>' is dropped.
 */
public static OutputStream wrapOutputStreamToStripProcessingInstructionsFromXml(OutputStream xmlOutputStream) {
    return new FilterOutputStream(xmlOutputStream) {
        // Set on '<', which is held back until the next byte shows whether a processing
        // instruction starts.
        private boolean _tagJustOpened;
        private boolean _insideProcessingInstruction;

        @Override
        public void write(int ch) throws IOException {
            if (ch == '<') {
                _tagJustOpened = true;
                return;
            }

            if (_tagJustOpened) {
                if (ch == '?') {
                    _insideProcessingInstruction = true;
                } else {
                    // The held '<' opened an ordinary tag, so it is written before the current
                    // byte.
                    super.write('<');
                }

                _tagJustOpened = false;
            }

            if (!_insideProcessingInstruction)
                super.write(ch);

            // Checked after the write decision so that the closing '>' of an instruction is
            // dropped as well.
            if (ch == '>')
                _insideProcessingInstruction = false;
        }

        @Override
        public void write(byte[] bytes) throws IOException {
            // Routed through write(int) so that the held-'<' state sees every byte.
            for (byte abyte : bytes)
                write(abyte);
        }

        @Override
        public void write(byte[] bytes, int off, int len) throws IOException {
            for (int i=0; i<len; i++)
                write(bytes[off+i]);
        }
    };
}

/**
 * Each byte goes to one of two states: the direct state passes bytes on, and the entity state
 * buffers an '&' candidate until it can decide how to write its '&'.
 */
private static class XmlEntityFilterOutputStream extends FilterOutputStream {
    private final DirectWriteStreamState DIRECT_WRITE_STATE = new DirectWriteStreamState();
    private final EntityWriterStreamState ENTITY_WRITE_STATE = new EntityWriterStreamState();
    /**
     * Starts in the direct state, switches to the entity state on '&', and returns to direct on
     * ';', on overflow or on close.
     */
    private OutputStreamState currentState = DIRECT_WRITE_STATE;

    public XmlEntityFilterOutputStream(OutputStream xmlOutputStream) {
        super(xmlOutputStream);
    }

    @Override
    public void close() throws IOException {
        // Without this, a trailing candidate would be lost: "a&b" at close is written as
        // "a&amp;b".
        currentState.flush();
        currentState = DIRECT_WRITE_STATE;
        super.close();
    }

    @Override
    public void write(byte[] bytes) throws IOException {
        for (byte abyte : bytes){
            write(abyte);
        }
    }

    @Override
    public void write(byte[] bytes, int off, int len) throws IOException {
        for (int i=0; i<len; i++) {
            write(bytes[off+i]);
        }
    }

    @Override
    public void write(int b) throws IOException {
        // The ';' goes into the candidate first so that the lookup sees the full "&name;" text; in
        // the direct state it is simply written.
        if (b == ';') {
            currentState.write(b);
            currentState.flush();
            currentState = DIRECT_WRITE_STATE;
            return;
        }

        if (b == '&') {
            // A pending candidate with no ';' cannot be an entity, so it is written escaped:
            // "&&lt;" becomes "&amp;&lt;".
            currentState.flush();
            currentState = ENTITY_WRITE_STATE;
        }

        currentState.write(b);
    }

    private interface OutputStreamState {
        void write(int b) throws IOException;

        void flush() throws IOException;
    }

    public class DirectWriteStreamState implements OutputStreamState {
        public void write(int b) throws IOException {
            XmlEntityFilterOutputStream.super.write(b);
        }

        public void flush() throws IOException {

        }
    }

    /**
     * Holds the '&' and the bytes after it for one candidate entity.
     */
    public class EntityWriterStreamState implements OutputStreamState {
        final char[] _xmlEntityBuf = new char[32];
        int _pos = 0;

        public void write(int b) throws IOException {
            // too long to be an entity: emit what was buffered and continue writing directly
            if (_pos >= _xmlEntityBuf.length) {
                // Thirty-two bytes, the '&' included, fit in the buffer; the next byte flushes
                // them with "&amp;" in front and is itself written directly.
                flush();
                currentState = DIRECT_WRITE_STATE;
                currentState.write(b);
                return;
            }
            _xmlEntityBuf[_pos++] = (char) b;
        }

        public void flush() throws IOException {
            // Compares the buffered text, starting at '&', against the named entities; "&lt;"
            // matches, but "&LT;" or "&#60;" does not and is escaped.
            boolean escape = !XML_NAMED_ENTITIES.contains(new String(_xmlEntityBuf, 0, _pos));

            if (!escape) {
                XmlEntityFilterOutputStream.super.write('&');
            } else {
                for (byte ch : AMP_XML_ENTITY_BYTES) {
                    XmlEntityFilterOutputStream.super.write(ch);
                }
            }

            // Starts at 1 because index 0 holds the '&', which was already written above either as
            // itself or as "&amp;".
            for (int i = 1; i < _pos; i++) {
                char b = _xmlEntityBuf[i];
                XmlEntityFilterOutputStream.super.write(b);
            }

            // Resetting lets the same buffer serve the next candidate.
            _pos = 0;
        }
    }
}

/**
 * Reads through a 256-byte look-ahead buffer; _currentState decides how each read call fills the
 * caller's array, and the states replace one another as bytes are handed out.
 */
private static class XmlEntityCompatibilityInputStream extends FilterInputStream {
    private final byte _buf[] = new byte[256];
    /**
     * Counts the valid bytes at the front of _buf; handed-out bytes are removed by shifting the
     * rest down to index 0.
     */
    private int _bufLength;
    private InputStreamState _currentState = new SearchAndReplaceEntitiesState();
    /**
     * Only hex references match; a decimal one such as "&amp;#65;" stays escaped.
     */
    private static final Pattern XML_ESCAPED_UNICODE_CHARACTER_PATTERN = Pattern.compile("&#x([\\da-fA-F]+);");

    public XmlEntityCompatibilityInputStream(InputStream inputStream) {
        super(inputStream);
    }

    @Override
    public int read() throws IOException {
        byte buf[] = new byte[1];
        int i = read(buf, 0, 1);
        // Masks to 0-255 so that a byte such as 0xFF is not mistaken for end of stream.
        return i == -1 ? -1 : buf[0] & 0xFF;
    }

    @Override
    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return _currentState.read(b, off, len);
    }

    private interface InputStreamState {
        int read(byte[] b, int off, int len) throws IOException;
    }

    public class SearchAndReplaceEntitiesState implements InputStreamState {
        public int read(byte[] b, int off, int len) throws IOException {
            int entityStartPos;
            if (-1 == (entityStartPos = findChar(_buf, '&', _bufLength))) {
                // no entity found here
                if (_bufLength > 0) {
                    // The new state reads from _buf itself, which is why _bufLength can be zeroed:
                    // nothing is read into _buf again until those bytes are drained and this state
                    // takes back control.
                    _currentState = new ReturnBufferContentsState(_buf, 0, _bufLength, this);
                    _bufLength = 0;
                } else
                    readToBuffer(len);

                return _currentState.read(b, off, len);
            }

            int entityEndPos;
            // findChar gives -1 when no ';' follows, so adding 1 makes 0 the not-found value and
            // otherwise gives the index just past ';'.
            if (0 == (entityEndPos = 1+findChar(_buf, ';', _bufLength, entityStartPos))) {
                // can't finish the entity
                readToBuffer(len);
                return _currentState.read(b, off, len);
            }

            int nextEntityStartPos = findChar(_buf, '&', _bufLength, entityStartPos+1);
            // A second '&' before the ';' means the first '&' starts no entity; for "a&b&lt;" the
            // bytes "a&b" are handed out and the search resumes at the second '&'.
            if (nextEntityStartPos != -1 && nextEntityStartPos < entityEndPos) {
                return readIntBufferUntilAndChangeState(b, off, len, nextEntityStartPos, this);
            }

            String entity = new String(_buf, entityStartPos, entityEndPos - entityStartPos);
            if (AMP_XML_ENTITY.equals(entity)) {
                // Example: "ab&amp;lt;x" hands out "ab" first, leaving "&amp;lt;x" with the
                // candidate offset 5, just past "&amp;".
                return readIntBufferUntilAndChangeState(b, off, len, entityStartPos, new FoundReplacementCandidateState(entityEndPos - entityStartPos));
            }

            // Any other complete entity, such as "&lt;", is handed out unchanged together with the
            // bytes before it.
            return readIntBufferUntilAndChangeState(b, off, len, entityEndPos, this);
        }

        /**
         * Copies buf[0..endPos) out, shifts the remaining bytes down, and hands the copy out
         * before switching to nextState; an endPos of 0 gives an empty copy, so nextState takes
         * over at once.
         */
        private int readIntBufferUntilAndChangeState(byte[] b, int off, int len, int endPos, InputStreamState nextState) throws IOException {
            byte[] bytes = new byte[endPos];
            System.arraycopy(_buf, 0, bytes, 0, endPos);

            System.arraycopy(_buf, endPos, _buf, 0, _bufLength-=endPos);

            _currentState = new ReturnBufferContentsState(bytes, 0, bytes.length, nextState);
            return _currentState.read(b, off, len);
        }

        private void readToBuffer(int maxLen) throws IOException {
            // A full buffer in which no decision can be made is handed out as it is, so an entity
            // split across its end is left unchanged.
            if (_bufLength >= _buf.length) {
                _currentState = new ReturnBufferContentsState(_buf, 0, _bufLength, this);
                _bufLength = 0;
                return;
            }

            // Reads no more bytes than the caller asked for, capped by the free space in the
            // buffer.
            if (maxLen > _buf.length-_bufLength)
                maxLen = _buf.length-_bufLength;

            int i = XmlEntityCompatibilityInputStream.super.read(_buf, _bufLength, maxLen);
            if (i == -1) {
                // At end of stream, any bytes still buffered are handed out, and after that every
                // read returns -1.
                _currentState = new ReturnBufferContentsState(_buf, 0, _bufLength, new EndOfStreamState());
                _bufLength = 0;
            } else
                _bufLength += i;
        }

        private class FoundReplacementCandidateState implements InputStreamState {
            private int _offset;

            public FoundReplacementCandidateState(int offset) {
                _offset = offset;
            }

            public int read(byte[] b, int off, int len) throws IOException {
                // Caps len at the free space so that readToBuffer below cannot overrun _buf; when
                // the buffer is already full, readToBuffer hands out everything instead.
                if (len > _buf.length-_bufLength && _bufLength < _buf.length) {
                    len = _buf.length - _bufLength;
                }

                int entityEndPosChar = 1+findChar(_buf, ';', _bufLength, _offset);
                // A space or '&' ends the candidate early, as in "&amp; x;" or "&amp;&lt;".
                int spaceOrNextEntityCharPos = findChar(_buf, " &", _bufLength, _offset);
                if (entityEndPosChar != 0 && (spaceOrNextEntityCharPos == -1 || entityEndPosChar <= spaceOrNextEntityCharPos)) {
                    // Example: with offset 5 and ';' at index 7, this gives 8-5+1 = 4 bytes,
                    // "&lt;".
                    byte bytes[] = new byte[entityEndPosChar - _offset+1];
                    bytes[0] = '&';
                    System.arraycopy(_buf, _offset, bytes, 1, bytes.length - 1);
                    String entity = new String(bytes, 0, bytes.length);

                    // Neither a named entity nor a hex reference, so "&amp;name;" is handed out
                    // unchanged.
                    if (!XML_NAMED_ENTITIES.contains(entity) &&
                            !XML_ESCAPED_UNICODE_CHARACTER_PATTERN.matcher(entity).matches()) {
                        _currentState = new ReturnBufferContentsState(_buf, 0, _bufLength, SearchAndReplaceEntitiesState.this);
                        return readIntBufferUntilAndChangeState(b, off, len, entityEndPosChar, SearchAndReplaceEntitiesState.this);
                    }

                    // Drops "&amp;name;" from the buffer so that only the rebuilt "&name;" is
                    // handed out, removing the extra level of escaping.
                    System.arraycopy(_buf, entityEndPosChar, _buf, 0, _bufLength-=entityEndPosChar);
                    _currentState = new ReturnBufferContentsState(bytes, 0, bytes.length, SearchAndReplaceEntitiesState.this);
                    return _currentState.read(b, off, len);
                }

                // A space or '&' comes before any ';', so everything up to it, "&amp;" included,
                // is handed out unchanged.
                if (-1 != spaceOrNextEntityCharPos) {
                    return readIntBufferUntilAndChangeState(b, off, len, spaceOrNextEntityCharPos, SearchAndReplaceEntitiesState.this);
                }

                readToBuffer(len);
                return _currentState.read(b, off, len);
            }
        }
    }

    /**
     * Returns the index of the first byte in [offset, maxLength) that equals any of the given
     * characters, or -1 if there is none.
     */
    private int findChar(byte[] buf, String chars, int maxLength, int offset) {
        for (int i=offset; i<maxLength && i<buf.length; i++) {
            if (-1 != chars.indexOf(buf[i])) {
                return i;
            }
        }

        return -1;
    }

    private int findChar(byte[] buf, char ch, int maxLength) {
        return findChar(buf, ch, maxLength, 0);
    }

    private int findChar(byte[] buf, char ch, int maxLength, int offset) {
        for (int i=offset; i<maxLength && i<buf.length; i++) {
            if (buf[i] == ch) {
                return i;
            }
        }

        return -1;
    }


    public class EndOfStreamState implements InputStreamState {
        public int read(byte[] b, int off, int len) throws IOException {
            return -1;
        }
    }

    /**
     * Hands out buf[offset..length) over as many reads as the caller needs, then passes control,
     * along with the pending read, to the next state.
     */
    public class ReturnBufferContentsState implements InputStreamState {
        private InputStreamState _nextState;
        private final byte[] _buf;
        private int _offset;
        private int _length;

        public ReturnBufferContentsState(byte[] buf, int offset, int length, InputStreamState nextState) {
            _nextState = nextState;
            this._buf = buf;
            this._offset = offset;
            this._length = length;
        }

        public int read(byte[] b, int off, int len) throws IOException {
            if (_offset >= _length) {
                _currentState = _nextState;
                return _currentState.read(b, off, len);
            }

            // Returns at most the remaining bytes, so a read may return fewer bytes than requested
            // even before end of stream.
            if (len > _length-_offset) {
                len = _length-_offset;
            }

            System.arraycopy(_buf, _offset, b, off, len);
            _offset+=len;
            return len;
        }
    }
}
}
