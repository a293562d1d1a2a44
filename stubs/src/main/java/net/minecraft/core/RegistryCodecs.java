// Stand-in for Minecraft's RegistryCodecs: codecs for holder sets ("#tag", one id, or a list of ids).
package net.minecraft.core;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public final class RegistryCodecs {
    private RegistryCodecs() {}

    /** homogeneousList(registryKey) */
    public static <E> Codec<HolderSet<E>> m_206277_(ResourceKey<? extends Registry<E>> registryKey) {
        return new Codec<HolderSet<E>>() {
            public <T> DataResult<Pair<HolderSet<E>, T>> decode(DynamicOps<T> ops, T input) {
                Registry<E> registry = RegistryOps.registryFor(ops, registryKey);
                DataResult<String> single = ops.getStringValue(input);
                if (single.result().isPresent()) {
                    String text = single.result().get();
                    if (text.startsWith("#")) {
                        ResourceLocation id = ResourceLocation.m_135820_(text.substring(1));
                        if (id == null) return DataResult.error(() -> "Not a valid tag id: " + text);
                        HolderSet<E> set = registry.m_203561_(TagKey.m_203882_(registryKey, id));
                        return DataResult.success(Pair.of(set, input));
                    }
                    return holder(registry, registryKey, text).map(h -> Pair.of((HolderSet<E>) HolderSet.m_205809_(h), input));
                }
                return ops.getStream(input).flatMap(stream -> {
                    List<Holder<E>> out = new ArrayList<>();
                    for (T each : stream.collect(Collectors.toList())) {
                        DataResult<String> s = ops.getStringValue(each);
                        if (s.result().isEmpty()) return DataResult.error(() -> "Not a string id: " + each);
                        DataResult<Holder<E>> h = holder(registry, registryKey, s.result().get());
                        if (h.result().isEmpty()) return DataResult.error(() -> h.error().get().message());
                        out.add(h.result().get());
                    }
                    return DataResult.success(Pair.of((HolderSet<E>) HolderSet.m_205800_(out), input));
                });
            }

            public <T> DataResult<T> encode(HolderSet<E> input, DynamicOps<T> ops, T prefix) {
                if (input instanceof HolderSet.Named<E> named) {
                    return DataResult.success(ops.createString("#" + named.m_205839_().m_203879_()));
                }
                // A set of one holder is written here as a one-element list; Minecraft's codec
                // writes such a set as a single id string.
                List<T> out = new ArrayList<>();
                for (Holder<E> h : input) {
                    if (h.m_203543_().isEmpty()) return DataResult.error(() -> "Direct holder cannot be encoded as an id: " + h);
                    out.add(ops.createString(h.m_203543_().get().m_135782_().toString()));
                }
                return DataResult.success(ops.createList(out.stream()));
            }
        };
    }

    private static <E> DataResult<Holder<E>> holder(Registry<E> registry, ResourceKey<? extends Registry<E>> registryKey, String text) {
        ResourceLocation id = ResourceLocation.m_135820_(text);
        if (id == null) return DataResult.error(() -> "Not a valid id: " + text);
        return registry.m_203636_(ResourceKey.m_135785_(registryKey, id))
                .<DataResult<Holder<E>>>map(DataResult::success)
                .orElseGet(() -> DataResult.error(() -> "Unknown registry key in " + registryKey.m_135782_() + ": " + id));
    }
}
