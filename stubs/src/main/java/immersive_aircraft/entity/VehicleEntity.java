// Stand-in for Immersive Aircraft's VehicleEntity: a ridden vehicle with seat layouts per passenger count.
package immersive_aircraft.entity;

import immersive_aircraft.entity.misc.PositionDescriptor;
import java.util.List;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import org.joml.Matrix4f;

public abstract class VehicleEntity extends Entity {
    protected VehicleEntity(EntityType<? extends VehicleEntity> type, Level level) {
        super(type, level);
    }

    /** For n passengers, entry n-1 lists their seats in boarding order. */
    public abstract List<List<PositionDescriptor>> getPassengerPositions();

    /** Vehicle space to world space: the vehicle's position, then its yaw and pitch. */
    public Matrix4f getVehicleTransform() {
        return new Matrix4f()
                .translate((float) m_20185_(), (float) m_20186_(), (float) m_20189_())
                .rotateY((float) Math.toRadians(-m_146908_()))
                .rotateX((float) Math.toRadians(m_146909_()));
    }
}
