// Stand-in for Iris' SystemTimeUniforms: the frame counter and frame timer behind the time uniforms.
package net.irisshaders.iris.uniforms;

public final class SystemTimeUniforms {
    public static final FrameCounter COUNTER = new FrameCounter();
    public static final Timer TIMER = new Timer();

    private SystemTimeUniforms() {}

    public static final class FrameCounter {
        private int count;

        public int getAsInt() { return count; }

        public void beginFrame() { count = (count + 1) % 720720; }

        public void reset() { count = 0; }
    }

    public static final class Timer {
        private float frameTimeCounter;
        private float lastFrameTime;
        private long lastStartTime = -1;

        public void beginFrame(long frameStartTime) {
            if (lastStartTime >= 0) {
                lastFrameTime = (frameStartTime - lastStartTime) / 1.0E9F;
                frameTimeCounter = (frameTimeCounter + lastFrameTime) % 3600.0F;
            }
            lastStartTime = frameStartTime;
        }

        public float getFrameTimeCounter() { return frameTimeCounter; }

        public float getLastFrameTime() { return lastFrameTime; }

        public void reset() {
            frameTimeCounter = 0;
            lastFrameTime = 0;
            lastStartTime = -1;
        }
    }
}
