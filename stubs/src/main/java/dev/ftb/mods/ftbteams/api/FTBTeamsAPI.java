// Stand-in for FTB Teams' FTBTeamsAPI: the entry point to the team manager.
package dev.ftb.mods.ftbteams.api;

public final class FTBTeamsAPI {
    private static final API API = new API();

    private FTBTeamsAPI() {}

    public static API api() {
        return API;
    }

    public static final class API {
        private TeamManager manager;

        public boolean isManagerLoaded() {
            return manager != null;
        }

        public synchronized TeamManager getManager() {
            if (manager == null) manager = new TeamManager();
            return manager;
        }

        /** Drops all teams, as when the server stops. */
        public synchronized void unload() {
            manager = null;
        }
    }
}
