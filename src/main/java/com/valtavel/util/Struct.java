/*
 * Contract for tagged structs: writeTo and readFrom must use the same tag for each field, and
 * display renders indented text.
 */
package com.valtavel.util;

/**
 * Base of the tagged structs (FGC.*, MTT.*): a struct writes its fields to a StructWriter and reads them
 * back from a StructReader, each field under its own tag number.
 */
public abstract class Struct
{
    public abstract void writeTo(StructWriter writer);

    public abstract void readFrom(StructReader reader);

    public abstract void display(StringBuilder stringbuilder, int i);
}
