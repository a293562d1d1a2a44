// Stand-in for DataFixerUpper's Type: a data type description (only named, never built, on the stand-in).
package com.mojang.datafixers.types;

public abstract class Type<A> {
}
