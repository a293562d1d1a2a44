/*
 * Keeps baked layer images on disk, each PNG paired with a .key file that holds a digest of every
 * input affecting the paint. run computes the key and returns the cached image when both the
 * stored key and the pixel size match. Otherwise it paints through ParallaxPaint and writes the
 * image, then the key. keyOf and cachedKey let callers compare keys without decoding any image.
 */
package com.lorrato.abyssalascentcore.compat.ftbquests.parallax;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Disk cache for baked parallax layers: each image is stored next to the key of the inputs that
 * produced it, and painted again only when that key no longer matches.
 */
final class ParallaxCache {

    /** Cache revision: bump when paint, keying or slice data change, so stale files are ignored. */
    private static final int VERSION = 17;

    private ParallaxCache() {}

    /**
     * Resolved once, when the class loads, under the game directory.
     */
    private static final Path DIRECTORY = FMLPaths.GAMEDIR.get()
            .resolve("cache").resolve("abyssalascentcore").resolve("quest_parallax");

    /** The finished layer image: from the disk cache when its key still matches, else painted. */
    static NativeImage run(ParallaxBake.Job job) {
        // Each cache stores the key of the inputs that produced it.
        // A matching key means the cached file is exactly what this job would paint.
        var slice = job.set().layers().get(job.layerIndex()).slice();
        String key = key(job, slice);
        // The expected size uses the same formula as ParallaxBake.size, so a file of any other
        // size is repainted even when its key matches.
        NativeImage cached = readCached(job, key, (slice.width() + ParallaxBake.LEFT + ParallaxBake.RIGHT) * ParallaxBake.BASE,
                slice.height() * ParallaxBake.BASE);
        if (cached != null) return cached;

        var image = ParallaxPaint.draw(job, slice);
        // A failed write only logs; the painted image is returned either way.
        writeCached(job, key, image);
        return image;
    }

    /** Key of the inputs one bake produces: what must match for a cached file to be reused. */
    static String keyOf(ParallaxBake.Job job) {
        return key(job, job.set().layers().get(job.layerIndex()).slice());
    }

    /** Whether {@code key} matches the stored key next to {@code job}'s cached file. */
    static boolean cachedKey(ParallaxBake.Job job, String key) {
        try {
            // Needs both files. A missing file, a read failure or trimmed content that differs
            // from the key all count as no match.
            return Files.isRegularFile(DIRECTORY.resolve(job.cache() + ".png"))
                    && Files.readString(DIRECTORY.resolve(job.cache() + ".key"), StandardCharsets.UTF_8)
                    .trim().equals(key);
        } catch (IOException | RuntimeException ignored) {
            return false;
        }
    }

    /** Where the disk cache file of {@code job} with the given suffix lives. */
    static Path cacheFile(ParallaxBake.Job job, String suffix) {
        return DIRECTORY.resolve(job.cache() + suffix);
    }

    /** Key of all inputs that can change the paint output. */
    private static String key(ParallaxBake.Job job, ParallaxSlice slice) {
        var set = job.set();
        var layer = set.layers().get(job.layerIndex());
        // Every input is appended as text, separated by ';'. firstColumnX is rounded to 1/10000,
        // so 2.875 becomes 28750. regions and packs enter through their string forms.
        var text = new StringBuilder()
                .append('v').append(VERSION).append(';')
                .append(set.id()).append(';')
                .append(layer.layer()).append(';')
                .append(Math.round(job.firstColumnX() * 10_000)).append(';')
                .append(job.blocksPerQuest()).append(';')
                .append(job.brightness()).append(';')
                .append(set.fog()).append(';')
                .append(set.grass()).append(';')
                .append(set.water()).append(';')
                .append(set.planeFog()).append(';')
                .append(set.planeFogFade()).append(';')
                .append(set.planeDark()).append(';')
                .append(set.planeDarkGrow()).append(';')
                .append(set.layerDark()).append(';')
                .append(set.between()).append(';')
                .append(set.planeTint()).append(';')
                .append(layer.fog()).append(';')
                .append(layer.water()).append(';')
                .append(job.regions()).append(';')
                .append(job.packs()).append(';')
                .append(14.0).append(';');
        // Ids are sorted so set iteration order cannot change the key; the 'o' prefix keeps
        // oriented ids apart from glow ids.
        set.glow().stream().map(ResourceLocation::toString).sorted()
                .forEach(glow -> text.append(glow).append(','));
        set.oriented().stream().map(ResourceLocation::toString).sorted()
                .forEach(name -> text.append('o').append(name).append(','));
        // Looks are sorted by the string form of their state, so the HashMap's order does not
        // matter.
        job.looks().entrySet().stream()
                .sorted(Map.Entry.comparingByKey((a, b) -> a.toString().compareTo(b.toString())))
                .forEach(entry -> text.append(entry.getKey()).append(entry.getValue()).append(','));
        // Hash of every block of the slice and both sides, in grid order.

        Map<BlockState, Integer> codes = new HashMap<>();
        // Rolling hash with multiplier 31 over the slice and then both sides, in x, y, z order.
        // Empty cells add 0, and each state's string hash is cached in codes. Overflow of the long
        // simply wraps.
        long grid = 1125899906842597L;
        for (var part : List.of(slice, job.leftSide(), job.rightSide())) {
            for (int x = 0; x < part.width(); x++)
                for (int y = 0; y < part.height(); y++)
                    for (int z = 0; z < part.depth(); z++) {
                        var state = part.at(x, y, z);
                        grid = 31 * grid + (state == null ? 0 : codes.computeIfAbsent(
                                state, tracked -> tracked.toString().hashCode()));
                    }
        }
        text.append(grid);
        try {
            // SHA-1 turns the text into 40 hex characters, two per digest byte. If the algorithm
            // is unavailable, the raw text itself becomes the key.
            var digest = MessageDigest.getInstance("SHA-1")
                    .digest(text.toString().getBytes(StandardCharsets.UTF_8));
            var key = new StringBuilder();
            for (byte part : digest) key.append(String.format("%02x", part));
            return key.toString();
        } catch (NoSuchAlgorithmException impossible) {
            return text.toString();
        }
    }

    /** The cached layer when its key matches and its size is the expected one. */
    private static NativeImage readCached(ParallaxBake.Job job, String key, int width, int height) {
        var image = DIRECTORY.resolve(job.cache() + ".png");
        var stored = DIRECTORY.resolve(job.cache() + ".key");
        try {
            // The key is compared before the image is decoded, so a stale entry costs only the
            // small key read.
            if (Files.isRegularFile(image) && Files.isRegularFile(stored)
                    && Files.readString(stored, StandardCharsets.UTF_8).trim().equals(key)) {
                try (InputStream in = Files.newInputStream(image)) {
                    NativeImage loaded = NativeImage.m_85058_(in);
                    // On a wrong size the decoded image is closed and null is returned, so the
                    // layer gets repainted.
                    if (loaded.m_84982_() == width && loaded.m_85084_() == height) return loaded;
                    loaded.close();
                }
            }
        } catch (RuntimeException | IOException failure) {
            // Read and decode failures are logged and treated as a miss.
            ParallaxBake.LOGGER.warn("Could not read the cached quest parallax {}: {}", job.cache(), failure.toString());
        }
        return null;
    }

    /** Store a freshly painted layer; any failure keeps the in-memory image and skips the cache. */
    private static void writeCached(ParallaxBake.Job job, String key, NativeImage image) {
        // Old key goes first: an interrupted write then leaves no matching key behind.
        var file = DIRECTORY.resolve(job.cache() + ".png");
        var stored = DIRECTORY.resolve(job.cache() + ".key");
        try {
            Files.createDirectories(DIRECTORY);
            Files.deleteIfExists(stored);
            // If saving the image fails, no key is written, so the next run misses and repaints
            // instead of reading a partial PNG.
            image.m_85066_(file);
            Files.writeString(stored, key, StandardCharsets.UTF_8);
        } catch (RuntimeException | IOException failure) {
            ParallaxBake.LOGGER.warn("Could not cache the quest parallax {}: {}", job.cache(), failure.toString());
        }
    }
}
