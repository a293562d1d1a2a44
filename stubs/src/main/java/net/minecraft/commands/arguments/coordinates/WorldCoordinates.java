// Stand-in for Minecraft's WorldCoordinates: x y z, each absolute or relative (~) to the source.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

public class WorldCoordinates implements Coordinates {
    static final SimpleCommandExceptionType INCOMPLETE = new SimpleCommandExceptionType(Component.m_237115_("argument.pos3d.incomplete"));
    private final double x, y, z;
    private final boolean relX, relY, relZ;

    public WorldCoordinates(double x, boolean relX, double y, boolean relY, double z, boolean relZ) {
        this.x = x; this.relX = relX;
        this.y = y; this.relY = relY;
        this.z = z; this.relZ = relZ;
    }

    @Override public Vec3 m_6955_(CommandSourceStack source) {
        Vec3 at = source.m_81371_();
        return new Vec3(relX ? at.f_82479_ + x : x, relY ? at.f_82480_ + y : y, relZ ? at.f_82481_ + z : z);
    }

    /** parseInt: three whole-number (or ~relative) coordinates */
    public static WorldCoordinates m_120889_(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        double[] v = new double[3];
        boolean[] rel = new boolean[3];
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                if (!reader.canRead() || reader.peek() != ' ') {
                    reader.setCursor(start);
                    throw INCOMPLETE.createWithContext(reader);
                }
                reader.skip();
            }
            if (reader.canRead() && reader.peek() == '~') {
                rel[i] = true;
                reader.skip();
                // The offset after '~' must be a whole number here; the game reads a decimal
                // there, so '~0.5' fails only in this stub.
                v[i] = reader.canRead() && reader.peek() != ' ' ? reader.readInt() : 0;
            } else {
                if (!reader.canRead()) {
                    reader.setCursor(start);
                    throw INCOMPLETE.createWithContext(reader);
                }
                v[i] = reader.readInt();
            }
        }
        return new WorldCoordinates(v[0], rel[0], v[1], rel[1], v[2], rel[2]);
    }
}
