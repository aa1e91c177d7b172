// Stand-in for the packet library's base packet class (library not available): holds the charset
// the strings of a packet are written and read in.
package com.a.a.a;

public class c_2
{
    protected String charset = "UTF-8";

    public void a(String charset)
    {
        this.charset = charset;
    }
}
