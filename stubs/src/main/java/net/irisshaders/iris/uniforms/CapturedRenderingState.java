// Stand-in for Iris' CapturedRenderingState: matrices captured from the last level render.
package net.irisshaders.iris.uniforms;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;

public class CapturedRenderingState {
    public static final CapturedRenderingState INSTANCE = new CapturedRenderingState();

    private Matrix4fc gbufferModelView = new Matrix4f();

    public Matrix4fc getGbufferModelView() { return gbufferModelView; }

    public void setGbufferModelView(Matrix4fc modelView) { this.gbufferModelView = new Matrix4f(modelView); }
}
