// Stand-in for Mojang's FogShape: the fog shape enum.
package com.mojang.blaze3d.shaders;

public enum FogShape { SPHERE, CYLINDER }
