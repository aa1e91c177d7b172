// Stand-in for the packet library's object-creation exception (library not available): thrown by
// e.b/e.c when a value of the packet cannot be read as the kind of object asked for.
package com.a.a.a;

public class b_2 extends Exception
{
    public b_2(String message)
    {
        super(message);
    }
}
