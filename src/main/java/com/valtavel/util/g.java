package com.valtavel.util;

/**
 * Base of the tagged structs (FGC.*, MTT.*): a struct writes its fields to an f and reads them back
 * from a d_2, each field under its own tag number.
 */
public abstract class g
{
    public abstract void writeTo(f f1);

    public abstract void readFrom(d_2 d1);

    public abstract void display(StringBuilder stringbuilder, int i);
}
