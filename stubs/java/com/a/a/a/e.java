// Stand-in for the packet library's request/response packet (library not available); built on the
// tagged struct codec of com.valtavel.util. Layout: 4-byte big-endian total length (including
// those 4 bytes) followed by a struct body {0 int request id, 1 string servant, 2 string function,
// 3 list of {0 string name, 1 bytes value}}; each value holds one tag 0 field with the object.
package com.a.a.a;

import com.valtavel.util.Struct;
import com.valtavel.util.StructReader;
import com.valtavel.util.StructWriter;

import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

public class e extends c_2
{
    private int requestId;
    private String servant = "";
    private String function = "";
    private final LinkedHashMap<String, byte[]> values = new LinkedHashMap<String, byte[]>();

    /** One named value of the packet. */
    public static final class Entry extends Struct
    {
        public String name = "";
        public byte[] value = new byte[0];

        @Override
        public void writeTo(StructWriter writer)
        {
            writer.write(name, 0);
            writer.write(value, 1);
        }

        @Override
        public void readFrom(StructReader reader)
        {
            name = reader.read(name, 0);
            value = reader.readBytes(1, true);
        }

        @Override
        public void display(StringBuilder stringbuilder, int i)
        {
            stringbuilder.append(name).append('=').append(value.length).append(" bytes");
        }
    }

    public void d(String function)
    {
        this.function = function;
    }

    public void c(String servant)
    {
        this.servant = servant;
    }

    public void a(int requestId)
    {
        this.requestId = requestId;
    }

    /** Function name (of the decoded packet). */
    public String b()
    {
        return function;
    }

    public void a(String name, Object value)
    {
        StructWriter writer = new StructWriter(charset);
        writer.write(value, 0);
        values.put(name, writer.toByteArray());
    }

    public byte[] a()
    {
        Vector<Entry> entries = new Vector<Entry>();
        for (Map.Entry<String, byte[]> item : values.entrySet())
        {
            Entry entry = new Entry();
            entry.name = item.getKey();
            entry.value = item.getValue();
            entries.add(entry);
        }
        StructWriter body = new StructWriter(charset);
        body.write(requestId, 0);
        body.write(servant, 1);
        body.write(function, 2);
        body.write(entries, 3);
        byte[] bodyBytes = body.toByteArray();
        ByteBuffer packet = ByteBuffer.allocate(4 + bodyBytes.length);
        packet.putInt(4 + bodyBytes.length);
        packet.put(bodyBytes);
        return packet.array();
    }

    /** Decodes a packet; the length header is skipped, the whole array after it is read. */
    public void a(byte[] data)
    {
        if (data == null || data.length < 4)
            throw new IllegalArgumentException("packet shorter than its length header");
        byte[] bodyBytes = new byte[data.length - 4];
        System.arraycopy(data, 4, bodyBytes, 0, bodyBytes.length);
        StructReader body = new StructReader(bodyBytes, charset);
        requestId = body.read(0, 0, false);
        servant = body.read("", 1);
        function = body.read("", 2);
        Vector<Object> proto = new Vector<Object>();
        proto.add(new Entry());
        values.clear();
        Object list = body.read(proto, 3, false);
        if (list != proto)
            for (Object item : (Vector) list)
                values.put(((Entry) item).name, ((Entry) item).value);
    }

    /** The value under name read as the kind of object proto is, or null when name is absent. */
    public Object c(String name, Object proto) throws b_2
    {
        byte[] value = values.get(name);
        if (value == null)
            return null;
        try
        {
            return new StructReader(value, charset).read(proto, 0, true);
        }
        catch (RuntimeException ex)
        {
            throw new b_2(name + ": " + ex.getMessage());
        }
    }

    public Object b(String name, Object proto) throws b_2
    {
        return c(name, proto);
    }
}
