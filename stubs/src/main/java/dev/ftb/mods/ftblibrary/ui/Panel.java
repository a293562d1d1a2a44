// Stand-in for FTB Library's Panel: a widget holding child widgets, with a scroll offset.
package dev.ftb.mods.ftblibrary.ui;

import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import java.util.ArrayList;
import java.util.List;

public abstract class Panel extends Widget {
    public final List<Widget> widgets = new ArrayList<>();
    private double scrollX;
    private double scrollY;
    protected int contentHeight = -1;
    protected int contentWidth = -1;

    public Panel(Panel parent) {
        super(parent);
    }

    public abstract void addWidgets();

    public abstract void alignWidgets();

    public List<Widget> getWidgets() {
        return widgets;
    }

    public void add(Widget widget) {
        if (widget.parent != this) widget.parent = this;
        widgets.add(widget);
        contentHeight = -1;
        contentWidth = -1;
    }

    public void clearWidgets() {
        widgets.clear();
        contentHeight = -1;
        contentWidth = -1;
    }

    public void refreshWidgets() {
        clearWidgets();
        addWidgets();
        alignWidgets();
        contentHeight = -1;
        contentWidth = -1;
    }

    public double getScrollX() { return scrollX; }
    public double getScrollY() { return scrollY; }
    public void setScrollX(double scroll) { scrollX = scroll; }
    public void setScrollY(double scroll) { scrollY = scroll; }

    /** Height of the children, measured from the panel's top; cached until the children change. */
    public int getContentHeight() {
        if (contentHeight == -1) {
            int bottom = 0;
            for (Widget w : widgets) bottom = Math.max(bottom, w.posY + w.height);
            contentHeight = bottom;
        }
        return contentHeight;
    }

    public int getContentWidth() {
        if (contentWidth == -1) {
            int right = 0;
            for (Widget w : widgets) right = Math.max(right, w.posX + w.width);
            contentWidth = right;
        }
        return contentWidth;
    }

    /** Passes a press to the children, front-most first; the first that takes it ends the search. */
    @Override
    public boolean mousePressed(MouseButton button) {
        for (int i = widgets.size() - 1; i >= 0; i--) {
            if (widgets.get(i).mousePressed(button)) return true;
        }
        return false;
    }
}
