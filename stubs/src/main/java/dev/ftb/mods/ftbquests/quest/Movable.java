// Stand-in for FTB Quests' Movable: an object placed on a chapter page.
package dev.ftb.mods.ftbquests.quest;

public interface Movable {
    Chapter getChapter();

    double getX();

    double getY();

    double getWidth();

    double getHeight();
}
