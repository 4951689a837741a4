/*
 * Holds two frame rates that are set once in the constructor and read through getters; the class
 * neither relates nor checks them.
 */
package app.media.event;

/** 帧率：原始帧率与当前帧率 */
public class FpsInfo {

    private final int orginFps;
    private final int currentFps;

    public FpsInfo(int orginFps, int currentFps) {
        this.orginFps = orginFps;
        this.currentFps = currentFps;
    }

    public int getOrginFps() { return orginFps; }

    public int getCurrentFps() { return currentFps; }
}
