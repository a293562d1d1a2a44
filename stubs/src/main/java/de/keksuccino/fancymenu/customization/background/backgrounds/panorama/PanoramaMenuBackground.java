// Stand-in for FancyMenu's PanoramaMenuBackground: a background showing a named panorama (drawn by nothing here).
package de.keksuccino.fancymenu.customization.background.backgrounds.panorama;

import de.keksuccino.fancymenu.customization.background.MenuBackground;

public class PanoramaMenuBackground extends MenuBackground<PanoramaMenuBackground> {
    public String panoramaName;
}
