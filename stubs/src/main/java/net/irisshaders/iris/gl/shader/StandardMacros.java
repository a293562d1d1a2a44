// Stand-in for Iris' StandardMacros: the preprocessor defines every shader pack program is compiled with.
package net.irisshaders.iris.gl.shader;

import com.google.common.collect.ImmutableList;
import net.irisshaders.iris.helpers.StringPair;

import java.util.Locale;

public final class StandardMacros {
    private StandardMacros() {}

    public static ImmutableList<StringPair> createStandardEnvironmentDefines() {
        ImmutableList.Builder<StringPair> defines = ImmutableList.builder();
        // MC_VERSION is fixed in this stub and no GL or GLSL version defines are added, unlike
        // Iris.
        defines.add(new StringPair("MC_VERSION", "12001"));
        defines.add(new StringPair("IS_IRIS", ""));
        String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        if (os.contains("win")) defines.add(new StringPair("MC_OS_WINDOWS", ""));
        else if (os.contains("mac")) defines.add(new StringPair("MC_OS_MAC", ""));
        else if (os.contains("linux")) defines.add(new StringPair("MC_OS_LINUX", ""));
        else defines.add(new StringPair("MC_OS_UNKNOWN", ""));
        return defines.build();
    }
}
