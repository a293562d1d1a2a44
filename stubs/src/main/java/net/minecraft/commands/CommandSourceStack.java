// Stand-in for Minecraft's CommandSourceStack: who runs a command, where, in which level, with what permission; feedback goes to the source.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

import java.util.function.Supplier;

public class CommandSourceStack implements SharedSuggestionProvider {
    public static final SimpleCommandExceptionType f_81286_ = new SimpleCommandExceptionType(Component.m_237115_("permissions.requires.player"));
    public static final SimpleCommandExceptionType f_81287_ = new SimpleCommandExceptionType(Component.m_237115_("permissions.requires.entity"));

    private final CommandSource source;
    private final Vec3 worldPosition;
    private final Vec2 rotation;
    private final ServerLevel level;
    private final int permissionLevel;
    private final String textName;
    private final Component displayName;
    private final MinecraftServer server;
    private final Entity entity;
    private final boolean silent;

    public CommandSourceStack(CommandSource source, Vec3 worldPosition, Vec2 rotation, ServerLevel level, int permissionLevel,
                              String textName, Component displayName, MinecraftServer server, Entity entity) {
        this(source, worldPosition, rotation, level, permissionLevel, textName, displayName, server, entity, false);
    }

    protected CommandSourceStack(CommandSource source, Vec3 worldPosition, Vec2 rotation, ServerLevel level, int permissionLevel,
                                 String textName, Component displayName, MinecraftServer server, Entity entity, boolean silent) {
        this.source = source;
        this.worldPosition = worldPosition;
        this.rotation = rotation;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.displayName = displayName;
        this.server = server;
        this.entity = entity;
        this.silent = silent;
    }

    /** The source a player or other entity runs commands as (feedback goes to a player's messages). */
    public static CommandSourceStack forEntity(Entity entity, int permissionLevel) {
        ServerLevel level = entity.m_9236_() instanceof ServerLevel s ? s : null;
        return new CommandSourceStack(CommandSource.forEntity(entity), entity.m_20182_(), new Vec2(entity.m_146909_(), entity.m_146908_()),
                level, permissionLevel, entity.m_7755_().getString(), entity.m_5446_(), entity.m_20194_(), entity);
    }

    /**
     * A new stack is built even when nothing changes, while Minecraft returns the same stack then;
     * the same holds for the three methods below.
     */
    public CommandSourceStack m_81325_(int level) {
        return new CommandSourceStack(source, worldPosition, rotation, this.level, level, textName, displayName, server, entity, silent);
    }
    public CommandSourceStack m_81324_() { return new CommandSourceStack(source, worldPosition, rotation, level, permissionLevel, textName, displayName, server, entity, true); }
    public CommandSourceStack m_81348_(Vec3 pos) { return new CommandSourceStack(source, pos, rotation, level, permissionLevel, textName, displayName, server, entity, silent); }
    public CommandSourceStack m_81327_(ServerLevel newLevel) {
        // The position is kept as is; Minecraft scales it by the coordinate scale between the two
        // levels' dimension types.
        return new CommandSourceStack(source, worldPosition, rotation, newLevel, permissionLevel, textName, displayName, server, entity, silent);
    }

    /** hasPermission */
    public boolean m_6761_(int level) { return permissionLevel >= level; }
    public Vec3 m_81371_() { return worldPosition; }
    public ServerLevel m_81372_() { return level; }
    public Entity m_81373_() { return entity; }
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) return player;
        throw f_81286_.create();
    }
    public ServerPlayer m_230896_() { return entity instanceof ServerPlayer player ? player : null; }
    public MinecraftServer m_81377_() { return server; }
    public int permissionLevel() { return permissionLevel; }
    public CommandSource source() { return source; }

    /** sendSuccess: delivered to the source when it accepts success messages and this stack is not silent. */
    public void m_288197_(Supplier<Component> message, boolean allowLogging) {
        // allowLogging is ignored; in Minecraft a true value also sends the message to operators
        // when the source informs admins.
        if (source.m_6999_() && !silent) source.m_213846_(message.get());
    }
    /** sendFailure */
    public void m_81352_(Component message) {
        if (source.m_7028_() && !silent) source.m_213846_(Component.m_237119_().m_7220_(message).m_130940_(net.minecraft.ChatFormatting.RED));
    }

    @Override public java.util.Collection<String> m_5982_() {
        java.util.List<String> names = new java.util.ArrayList<>();
        if (server != null) for (ServerPlayer p : server.m_6846_().m_11314_()) names.add(p.m_36316_().getName());
        return names;
    }
}
