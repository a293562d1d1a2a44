// Stand-in for UnionLib's ConfigObject: an object whose fields make up a config file.
package com.stereowalker.unionlib.config;

public interface ConfigObject {
}
