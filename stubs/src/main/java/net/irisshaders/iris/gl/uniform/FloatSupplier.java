// Stand-in for Iris' FloatSupplier: supplies a float uniform value.
package net.irisshaders.iris.gl.uniform;

@FunctionalInterface
public interface FloatSupplier {
    float getAsFloat();
}
