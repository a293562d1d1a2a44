// Stand-in for FancyMenu's ITexture: a texture resource.
package de.keksuccino.fancymenu.util.resource.resources.texture;

public interface ITexture {
}
