// Stand-in for Mojang's OctahedralGroup: the cube symmetries used to rotate directions.
package com.mojang.math;

public enum OctahedralGroup { IDENTITY }
