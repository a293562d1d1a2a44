// Stand-in for Minecraft's DamageType: a damage type's message id and hunger exhaustion.
package net.minecraft.world.damagesource;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

public class DamageType {
    /** A damage type's file in a data pack's damage_type/ folder: its message_id and exhaustion. */
    public static final Codec<DamageType> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.fieldOf("message_id").forGetter(DamageType::f_268677_),
            Codec.FLOAT.fieldOf("exhaustion").forGetter(type -> type.exhaustion)).apply(instance, DamageType::new));

    private final String msgId;
    private final float exhaustion;

    public DamageType(String msgId, float exhaustion) {
        this.msgId = msgId;
        this.exhaustion = exhaustion;
    }

    public String f_268677_() { return msgId; }
}
