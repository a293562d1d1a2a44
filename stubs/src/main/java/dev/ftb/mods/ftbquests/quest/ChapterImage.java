// Stand-in for FTB Quests' ChapterImage: a picture placed on a chapter page, optionally shown after a quest.
package dev.ftb.mods.ftbquests.quest;

public class ChapterImage implements Movable {
    private final Chapter chapter;
    private double x;
    private double y;
    private double width = 1.0;
    private double height = 1.0;
    private int order;
    private Quest dependency;

    public ChapterImage(Chapter chapter) {
        this.chapter = chapter;
    }

    @Override
    public Chapter getChapter() {
        return chapter;
    }

    public void setPosition(double x, double y, double width, double height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    @Override public double getX() { return x; }
    @Override public double getY() { return y; }
    @Override public double getWidth() { return width; }
    @Override public double getHeight() { return height; }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setDependency(Quest quest) {
        dependency = quest;
    }

    public boolean shouldShowImage(TeamData data) {
        return dependency == null || data != null && data.isCompleted(dependency);
    }
}
