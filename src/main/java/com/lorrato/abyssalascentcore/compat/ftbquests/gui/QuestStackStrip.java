/*
 * Uploads a built picture to a texture over several calls rather than all at once. The constructor
 * allocates full-size storage, and each next() binds the texture and copies the next strip of
 * rows. The caller keeps calling next() until it returns true, after which the image is closed.
 */
package com.lorrato.abyssalascentcore.compat.ftbquests.gui;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.platform.TextureUtil;

import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.server.packs.resources.ResourceManager;

/** A texture that uploads a built picture a strip of rows at a time. */
public final class QuestStackStrip extends AbstractTexture {
    /** The most bytes one call to {@link #next()} uploads. */
    private static final int STRIP_BYTES = 4 * 1024 * 1024;

    final QuestStackBackground.Built built;

    final int width;

    final int height;

    /**
     * First row not yet uploaded, advancing from 0 to the image height.
     */
    private int row;

    QuestStackStrip(QuestStackBackground.Built built) {
        this.built = built;
        this.width = built.image().m_84982_();
        this.height = built.image().m_85084_();
        // allocated up front and filled row by row afterwards
        TextureUtil.prepareImage(m_117963_(), built.image().m_84982_(), built.image().m_85084_());
    }

    /** Moves the next rows onto the texture; true once the whole image is there. */
    boolean next() {
        NativeImage image = built.image();
        // Rows per call are 4 MiB divided by the bytes in one row, at least one and no more than
        // remain; an image 2048 wide moves 512 rows per call.
        int rows = Math.min(image.m_85084_() - row,
                Math.max(1, STRIP_BYTES / (image.m_84982_() * 4)));
        m_117966_();
        // Copies the strip at the same row offset, so each call continues where the last one
        // stopped.
        image.m_85013_(0, 0, row, 0, row, image.m_84982_(), rows, false, false, false, false);
        row += rows;
        if (row < image.m_85084_()) return false;
        // The image is closed only after the last strip, so it stays usable between calls.
        image.close();
        return true;
    }

    /**
     * Reload does nothing; the texture's contents come only from next().
     */
    @Override
    public void m_6704_(final ResourceManager manager) {
    }
}
