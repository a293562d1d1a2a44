// Stand-in for Fossils and Archeology's Diet: what a species eats.
package com.github.teamfossilsarcheology.fossil.food;

public enum Diet {
    CARNIVORE, HERBIVORE, OMNIVORE, PISCIVORE, INSECTIVORE, CARNIVORE_EGG, PISCI_CARNIVORE, NONE
}
