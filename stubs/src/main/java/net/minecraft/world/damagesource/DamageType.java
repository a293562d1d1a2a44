// Stand-in for Minecraft's DamageType: a damage type's message id and hunger exhaustion.
package net.minecraft.world.damagesource;

public class DamageType {
    private final String msgId;
    private final float exhaustion;

    public DamageType(String msgId, float exhaustion) {
        this.msgId = msgId;
        this.exhaustion = exhaustion;
    }

    public String f_268677_() { return msgId; }
}
