// Stand-in for Iris' UniformHolder: where a pipeline's named uniforms and their suppliers are registered.
package net.irisshaders.iris.gl.uniform;

import java.util.function.BooleanSupplier;
import java.util.function.DoubleSupplier;
import java.util.function.IntSupplier;

public interface UniformHolder {
    UniformHolder uniform1f(UniformUpdateFrequency updateFrequency, String name, FloatSupplier value);

    UniformHolder uniform1f(UniformUpdateFrequency updateFrequency, String name, DoubleSupplier value);

    UniformHolder uniform1i(UniformUpdateFrequency updateFrequency, String name, IntSupplier value);

    UniformHolder uniform1b(UniformUpdateFrequency updateFrequency, String name, BooleanSupplier value);
}
