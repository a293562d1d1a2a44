// Stand-in for DataFixerUpper's Applicative: the instance handed to Products.apply.
package com.mojang.datafixers.kinds;

public interface Applicative<F extends K1, Mu extends Applicative.Mu> {
    interface Mu {
    }
}
