// Stand-in for Immersive Portals' VerticalConnectingPortal: a global portal joining the floor of one dimension to the ceiling of another.
package qouteall.imm_ptl.core.portal.global_portals;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;
import qouteall.imm_ptl.core.portal.Portal;

public class VerticalConnectingPortal extends Portal {
    public static final EntityType<VerticalConnectingPortal> entityType =
            EntityType.Builder.<VerticalConnectingPortal>m_20704_(VerticalConnectingPortal::new, MobCategory.MISC)
                    .m_20699_(1, 1).m_20712_("immersive_portals:vertical_connecting_portal");

    public VerticalConnectingPortal(EntityType<?> type, Level level) {
        super(type, level);
        this.isGlobalPortal = true;
    }
}
