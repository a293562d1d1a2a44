// Stand-in for Mojang's BufferUploader: draws a finished buffer, which does nothing here.
package com.mojang.blaze3d.vertex;

public class BufferUploader {
    public static void m_231202_(BufferBuilder.RenderedBuffer buffer) { buffer.m_231200_(); }
}
