// Stand-in for Iris' UniformUpdateFrequency: how often a uniform's value is read.
package net.irisshaders.iris.gl.uniform;

public enum UniformUpdateFrequency {
    ONCE, PER_TICK, PER_FRAME, CUSTOM
}
