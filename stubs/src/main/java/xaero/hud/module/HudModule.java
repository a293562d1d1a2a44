// Stand-in for Xaero's HudModule: a HUD element and its session while connected.
package xaero.hud.module;

public class HudModule<S> {
    private S currentSession;

    public S getCurrentSession() { return currentSession; }

    public void setCurrentSession(S session) { this.currentSession = session; }
}
