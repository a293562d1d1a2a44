// Stand-in for FancyMenu's ILocalizedValueCycle: a value stepped through a fixed list, with a label key.
package de.keksuccino.fancymenu.util.cycle;

public interface ILocalizedValueCycle<T> {
    String getLocalizationKey();

    T current();

    T next();
}
