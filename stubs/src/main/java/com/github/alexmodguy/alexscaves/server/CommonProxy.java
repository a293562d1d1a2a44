// Stand-in for Alex's Caves' CommonProxy: side-specific hooks; on the server no key is ever down.
package com.github.alexmodguy.alexscaves.server;

public class CommonProxy {
    public boolean isKeyDown(int keyType) {
        return false;
    }
}
