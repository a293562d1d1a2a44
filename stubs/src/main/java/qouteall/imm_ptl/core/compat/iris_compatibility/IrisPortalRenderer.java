// Stand-in for Immersive Portals' IrisPortalRenderer: portal rendering under a shader pack (draws nothing here).
package qouteall.imm_ptl.core.compat.iris_compatibility;

import com.mojang.blaze3d.vertex.PoseStack;

public class IrisPortalRenderer {
    public void onBeforeHandRendering(PoseStack matrixStack) {
    }
}
