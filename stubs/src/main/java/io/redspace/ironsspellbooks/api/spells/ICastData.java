// Stand-in for Iron's Spellbooks' ICastData: extra data a cast carries (such as its target).
package io.redspace.ironsspellbooks.api.spells;

public interface ICastData {
    void reset();
}
