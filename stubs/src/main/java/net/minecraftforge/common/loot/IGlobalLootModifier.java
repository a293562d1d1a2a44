// Stand-in for Forge's IGlobalLootModifier: changes the items any loot table rolls.
package net.minecraftforge.common.loot;

import java.util.stream.Stream;

import com.mojang.serialization.Codec;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public interface IGlobalLootModifier {
    /** The conditions list of a modifier's JSON. The stand-in has no loot condition codecs, so only an empty list decodes. */
    Codec<LootItemCondition[]> LOOT_CONDITIONS_CODEC = new Codec<>() {
        @Override
        public <T> DataResult<Pair<LootItemCondition[], T>> decode(DynamicOps<T> ops, T input) {
            return ops.getStream(input).flatMap(stream -> stream.findAny().isPresent()
                    ? DataResult.<Pair<LootItemCondition[], T>>error(() -> "Loot item conditions are not supported by the stand-in")
                    : DataResult.success(Pair.of(new LootItemCondition[0], ops.empty())));
        }

        @Override
        public <T> DataResult<T> encode(LootItemCondition[] input, DynamicOps<T> ops, T prefix) {
            return input.length == 0 ? DataResult.success(ops.createList(Stream.empty()))
                    : DataResult.error(() -> "Loot item conditions are not supported by the stand-in");
        }
    };

    ObjectArrayList<ItemStack> apply(ObjectArrayList<ItemStack> generatedLoot, LootContext context);

    Codec<? extends IGlobalLootModifier> codec();
}
