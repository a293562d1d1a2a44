// Stand-in for Iris' public API: whether a shader pack is in use and whether the shadow pass is being drawn.
package net.irisshaders.iris.api.v0;

import net.irisshaders.iris.Iris;

public interface IrisApi {
    static IrisApi getInstance() {
        return Holder.INSTANCE;
    }

    boolean isShaderPackInUse();

    boolean isRenderingShadowPass();

    final class Holder {
        private static final IrisApi INSTANCE = new IrisApi() {
            @Override
            public boolean isShaderPackInUse() { return Iris.getCurrentPack().isPresent(); }

            @Override
            public boolean isRenderingShadowPass() { return Iris.isRenderingShadowPass(); }
        };

        private Holder() {}
    }
}
