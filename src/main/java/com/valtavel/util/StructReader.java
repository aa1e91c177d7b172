/*
 * Decodes a tagged struct body into a map from tag to value at construction time, recursing into
 * nested structs and lists. Typed getters then look tags up in any order. The generic read(Object,
 * ...) converts the stored value to the shape of a prototype, filling Struct prototypes in place
 * through readFrom.
 */
package com.valtavel.util;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Tagged struct reader for the layout StructWriter writes. The fields of a struct body are indexed
 * by tag, so their order does not matter. A getter returns the value passed in when an optional tag
 * is absent; a required tag that is absent, or a field of the wrong type, throws
 * IllegalArgumentException.
 */
public final class StructReader
{
    /**
     * Tag to decoded value (Byte, Integer, Long, String, byte[], StructReader or List); a tag
     * repeated in the body keeps its last value.
     */
    private final HashMap<Integer, Object> fields = new HashMap<Integer, Object>();
    private final String charset;

    public StructReader(byte[] body)
    {
        this(body, "UTF-8");
    }

    public StructReader(byte[] body, String charset)
    {
        this.charset = charset;
        // A wrapped ByteBuffer is big-endian, matching the ByteBuffer StructWriter allocates, so
        // ints and longs decode with the same byte order.
        ByteBuffer buffer = ByteBuffer.wrap(body);
        while (buffer.hasRemaining())
        {
            // Masking makes the tag 0..255 even when the writer's byte cast made it negative.
            int tag = buffer.get() & 0xFF;
            fields.put(tag, readValue(buffer));
        }
    }

    private Object readValue(ByteBuffer buffer)
    {
        // Read as a signed byte; any code outside 0..6 reaches the default branch and aborts the
        // whole constructor.
        int type = buffer.get();
        switch (type)
        {
        case StructWriter.BYTE:
            return buffer.get();
        case StructWriter.INT:
            return buffer.getInt();
        case StructWriter.LONG:
            return buffer.getLong();
        case StructWriter.STRING:
            return new String(readBlock(buffer), Charset.forName(charset));
        case StructWriter.BYTES:
            return readBlock(buffer);
        case StructWriter.STRUCT:
            // Nested structs are decoded eagerly into their own reader, so a bad inner field fails
            // here, not when the field is read.
            return new StructReader(readBlock(buffer), charset);
        case StructWriter.LIST:
            int count = buffer.getInt();
            ArrayList<Object> list = new ArrayList<Object>(count);
            for (int i = 0; i < count; i++)
            {
                // Each list element carries a tag byte like a top-level field; it is skipped
                // because elements are identified by index.
                buffer.get(); // element tag, always 0
                list.add(readValue(buffer));
            }
            return list;
        default:
            throw new IllegalArgumentException("unknown field type " + type);
        }
    }

    private static byte[] readBlock(ByteBuffer buffer)
    {
        // The 4-byte length prefix sizes the array; a negative length throws
        // NegativeArraySizeException and a length past the buffer's end throws
        // BufferUnderflowException.
        byte[] value = new byte[buffer.getInt()];
        buffer.get(value);
        return value;
    }

    private Object field(int tag, boolean required)
    {
        Object value = fields.get(tag);
        // An absent optional tag yields null, which the getters turn into their fallback.
        if (value == null && required)
            throw new IllegalArgumentException("required tag " + tag + " is missing");
        return value;
    }

    private static Number number(Object value, int tag)
    {
        if (!(value instanceof Number))
            throw new IllegalArgumentException("tag " + tag + " is not a number");
        return (Number) value;
    }

    public int read(int cur, int tag, boolean required)
    {
        Object value = field(tag, required);
        // Any stored number is narrowed, so a LONG field of 0x100000001 read here gives 1, and a
        // BYTE field of -1 gives -1.
        return value == null ? cur : number(value, tag).intValue();
    }

    public byte read(byte cur, int tag, boolean required)
    {
        Object value = field(tag, required);
        return value == null ? cur : number(value, tag).byteValue();
    }

    public long read(long cur, int tag, boolean required)
    {
        Object value = field(tag, required);
        return value == null ? cur : number(value, tag).longValue();
    }

    public boolean readBoolean(int tag, boolean required)
    {
        Object value = field(tag, required);
        // An absent optional tag reads as false; any non-zero number is true.
        return value != null && number(value, tag).intValue() != 0;
    }

    public String read(String cur, int tag)
    {
        Object value = field(tag, false);
        if (value == null)
            return cur;
        if (!(value instanceof String))
            throw new IllegalArgumentException("tag " + tag + " is not a string");
        return (String) value;
    }

    public byte[] readBytes(int tag, boolean required)
    {
        Object value = field(tag, required);
        // An absent optional tag yields an empty array rather than null.
        if (value == null)
            return new byte[0];
        if (!(value instanceof byte[]))
            throw new IllegalArgumentException("tag " + tag + " is not a byte array");
        return (byte[]) value;
    }

    /**
     * Reads the field as the kind of object proto is: a struct is filled in place, a list comes back
     * as a new list of fresh elements of the class of the prototype list's first element, boxed
     * numbers, strings and byte arrays come back converted.
     */
    public Object read(Object proto, int tag, boolean required)
    {
        Object value = field(tag, required);
        return value == null ? proto : convert(proto, value, tag);
    }

    private static Object convert(Object proto, Object value, int tag)
    {
        if (proto instanceof Struct)
        {
            if (!(value instanceof StructReader))
                throw new IllegalArgumentException("tag " + tag + " is not a struct");
            ((Struct) proto).readFrom((StructReader) value);
            return proto;
        }
        if (proto instanceof List)
        {
            if (!(value instanceof List))
                throw new IllegalArgumentException("tag " + tag + " is not a list");
            // The result keeps Vector when the prototype is one; every other list becomes an
            // ArrayList.
            List<Object> result = proto instanceof Vector ? new Vector<Object>() : new ArrayList<Object>();
            // Only the first prototype element sets the element type; with an empty prototype the
            // items come back unconverted, so nested structs stay StructReader objects.
            Object element = ((List) proto).isEmpty() ? null : ((List) proto).get(0);
            for (Object item : (List) value)
                result.add(element == null ? item : convert(freshInstance(element), item, 0));
            return result;
        }
        if (proto instanceof Integer)
            return number(value, tag).intValue();
        if (proto instanceof Long)
            return number(value, tag).longValue();
        if (proto instanceof Byte)
            return number(value, tag).byteValue();
        if (proto instanceof Short)
            return number(value, tag).shortValue();
        if (proto instanceof Boolean)
            return number(value, tag).intValue() != 0;
        // For other prototypes (String, byte[]) the stored value must already be of the
        // prototype's class; a null prototype accepts any value.
        if (proto != null && !proto.getClass().isInstance(value))
            throw new IllegalArgumentException("tag " + tag + " is not a " + proto.getClass().getName());
        return value;
    }

    private static Object freshInstance(Object element)
    {
        // Non-struct prototypes are reused as is, since convert returns new boxed values for them.
        if (!(element instanceof Struct))
            return element;
        try
        {
            // Struct element classes need an accessible no-argument constructor; otherwise reading
            // the list fails with IllegalArgumentException.
            return element.getClass().getDeclaredConstructor().newInstance();
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalArgumentException("cannot create " + element.getClass().getName(), e);
        }
    }
}
