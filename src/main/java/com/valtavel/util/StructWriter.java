/*
 * Serialises struct fields into a growing byte buffer in the tagged layout described below. Each
 * write reserves room for its header and payload before putting anything, so a field is never
 * split by a resize. Struct and Collection values recurse: a nested struct is written into its own
 * writer first so its byte length can prefix it. toByteArray returns the bytes so far.
 */
package com.valtavel.util;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Collection;

/**
 * Tagged struct writer. Every field is written as tag (1 byte), type (1 byte) and payload, numbers
 * big-endian: 0 byte, 1 int, 2 long, 3 string (int length + bytes in the charset), 4 byte array
 * (int length + bytes), 5 struct (int length + its fields), 6 list (int count + one tag 0 field per
 * element). StructReader reads the same layout.
 */
public final class StructWriter
{
    /**
     * Type codes shared with StructReader's switch; changing one breaks reading of data written
     * before.
     */
    static final int BYTE = 0;
    static final int INT = 1;
    static final int LONG = 2;
    static final int STRING = 3;
    static final int BYTES = 4;
    static final int STRUCT = 5;
    static final int LIST = 6;

    /**
     * Replaced by a larger buffer when a field does not fit, so no reference to it may be kept
     * outside.
     */
    private ByteBuffer buffer;
    private final String charset;

    public StructWriter()
    {
        this("UTF-8");
    }

    public StructWriter(String charset)
    {
        this.charset = charset;
        buffer = ByteBuffer.allocate(128);
    }

    private void reserve(int n)
    {
        if (buffer.remaining() < n)
        {
            // Grows to at least double. Example: capacity 128, position 120, and a 10-byte field
            // gives max(256, 130) = 256.
            ByteBuffer bigger = ByteBuffer.allocate(Math.max(buffer.capacity() * 2, buffer.position() + n));
            // Only the written prefix is copied; the new buffer's position ends right after it.
            bigger.put(buffer.array(), 0, buffer.position());
            buffer = bigger;
        }
    }

    private void head(int tag, int type, int size)
    {
        reserve(2 + size);
        // Tags above 255 wrap in this cast; the reader's 0xFF mask recovers 0..255 only.
        buffer.put((byte) tag);
        buffer.put((byte) type);
    }

    public void write(byte value, int tag)
    {
        head(tag, BYTE, 1);
        buffer.put(value);
    }

    public void write(boolean value, int tag)
    {
        // Booleans travel as BYTE 1 or 0, which StructReader.readBoolean treats as non-zero or
        // zero.
        write((byte) (value ? 1 : 0), tag);
    }

    public void write(int value, int tag)
    {
        head(tag, INT, 4);
        buffer.putInt(value);
    }

    public void write(long value, int tag)
    {
        head(tag, LONG, 8);
        buffer.putLong(value);
    }

    private void bytes(int type, byte[] value, int tag)
    {
        head(tag, type, 4 + value.length);
        buffer.putInt(value.length);
        buffer.put(value);
    }

    public void write(String value, int tag)
    {
        bytes(STRING, value.getBytes(Charset.forName(charset)), tag);
    }

    public void write(byte[] value, int tag)
    {
        bytes(BYTES, value, tag);
    }

    public void write(Struct value, int tag)
    {
        StructWriter body = new StructWriter(charset);
        value.writeTo(body);
        bytes(STRUCT, body.toByteArray(), tag);
    }

    public void write(Collection value, int tag)
    {
        // Only the count is reserved here; each element reserves its own room as it is written.
        head(tag, LIST, 4);
        buffer.putInt(value.size());
        for (Object element : value)
            write(element, 0);
    }

    /** Writes a value whose type is only known at run time. */
    public void write(Object value, int tag)
    {
        // Long, Byte and Boolean are tested before the Number fallback, so Short, Integer, Float
        // and Double all become INT, with fractions truncated by intValue.
        if (value instanceof Struct)
            write((Struct) value, tag);
        else if (value instanceof String)
            write((String) value, tag);
        else if (value instanceof byte[])
            write((byte[]) value, tag);
        else if (value instanceof Collection)
            write((Collection) value, tag);
        else if (value instanceof Long)
            write(((Long) value).longValue(), tag);
        else if (value instanceof Byte)
            write(((Byte) value).byteValue(), tag);
        else if (value instanceof Boolean)
            write(((Boolean) value).booleanValue(), tag);
        else if (value instanceof Number)
            write(((Number) value).intValue(), tag);
        else
            throw new IllegalArgumentException("cannot write " + (value == null ? "null" : value.getClass().getName()) + " at tag " + tag);
    }

    /** The bytes written so far. */
    public byte[] toByteArray()
    {
        return HexUtils.copyWrittenBytes(buffer);
    }
}
