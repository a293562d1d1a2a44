// Stand-in for Minecraft's CommandSource: whoever receives a command's feedback.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

public interface CommandSource {
    CommandSource f_80164_ = new CommandSource() {
        public void m_213846_(Component message) {}
        public boolean m_6999_() { return false; }
        public boolean m_7028_() { return false; }
        public boolean m_6102_() { return false; }
    };

    /** sendSystemMessage */
    void m_213846_(Component message);
    /** acceptsSuccess */
    boolean m_6999_();
    /** acceptsFailure */
    boolean m_7028_();
    /** shouldInformAdmins */
    boolean m_6102_();

    /** A source that hands feedback to a player entity's received messages (other entities discard it). */
    static CommandSource forEntity(net.minecraft.world.entity.Entity entity) {
        return new CommandSource() {
            public void m_213846_(Component message) {
                if (entity instanceof net.minecraft.world.entity.player.Player player) player.m_213846_(message);
            }
            public boolean m_6999_() { return entity instanceof net.minecraft.world.entity.player.Player; }
            public boolean m_7028_() { return entity instanceof net.minecraft.world.entity.player.Player; }
            public boolean m_6102_() { return entity instanceof net.minecraft.world.entity.player.Player; }
        };
    }
}
