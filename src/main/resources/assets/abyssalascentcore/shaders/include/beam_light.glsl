// The flashlight and floodlight beam light, spliced in front of main by BeamShaderPatch and
// BeamPackPatch. aacoreBeamLight takes a camera-relative world position and its screen
// derivatives and answers the light the beams of the frame add there, to be multiplied with the
// unlit colour. Each beam is lit as FloodlightModel.brightness lights a block's fill: inside a
// cone that widens from the start radius along the axis, faded by distance and toward the edge,
// then turned from a block light level into brightness by the ramp that levelShare inverts.
// Where the blocks the beam reached stand in the Java model, the lens depth map answers here.
// BeamLighting sets the uniforms: up to four beams, the shape packing the tangent of the half
// angle, a start radius (BeamLighting sends 0), the distance and the strength. The fancy edge
// fade is used.

uniform int AacoreBeamCount;
uniform vec4 AacoreOrigin[4];
uniform vec4 AacoreAxis[4];
uniform vec4 AacoreShape[4];
uniform vec4 AacoreLensOrigin[4];
uniform vec4 AacoreLensAxis[4];
uniform vec4 AacoreLensAcross[4];
uniform vec4 AacoreLensUp[4];
uniform vec4 AacoreClip[4];
uniform vec3 AacoreTint;
uniform sampler2D AacoreLensDepth0;
uniform sampler2D AacoreLensDepth1;
uniform sampler2D AacoreLensDepth2;
uniform sampler2D AacoreLensDepth3;

// How far past a ray's stop a surface still counts as reached: the Java model lights the
// neighbours of the blocks a beam passed, one block further.
const float AACORE_REACH_SLACK = 1.0;

// Falls from 1 at the origin to 0 at the beam's full distance.
float aacoreDistanceFade(float share) {
    float left = max(0.0, 1.0 - share * share);
    return left * left;
}

// Inverse of the ramp l / (4 - 3l).
float aacoreLevelShare(float seen) {
    float b = clamp(seen, 0.0, 1.0);
    return 4.0 * b / (1.0 + 3.0 * b);
}

// Smoothstep fade from full to none between 40% of the fill's end and its end.
float aacoreEdgeFade(float lateral, float end) {
    float from = end * 0.4;
    if (lateral <= from) return 1.0;
    float t = min(1.0, (lateral - from) / (end - from));
    return 1.0 - t * t * (3.0 - 2.0 * t);
}

// How far the lens ray through this texel of the depth map reached.
float aacoreLensReach(sampler2D depth, vec2 at) {
    return textureLod(depth, at, 0.0).r;
}

// Whether beam i's rays reached the position: its distance from the lens against the distance
// stored for the ray through it, with the slack and the fragment's own size.
bool aacoreReached(int i, vec3 pos, float footprint) {
    vec3 offset = pos - AacoreLensOrigin[i].xyz;
    float ahead = dot(offset, AacoreLensAxis[i].xyz);
    // Behind or at the lens there is no ray to ask; the cone tests decide alone.
    if (ahead <= 0.05) return true;
    float spread = ahead * AacoreLensOrigin[i].w;
    vec2 at = vec2(dot(offset, AacoreLensAcross[i].xyz), dot(offset, AacoreLensUp[i].xyz)) / spread * 0.5 + 0.5;
    float reach = i == 0 ? aacoreLensReach(AacoreLensDepth0, at)
            : i == 1 ? aacoreLensReach(AacoreLensDepth1, at)
            : i == 2 ? aacoreLensReach(AacoreLensDepth2, at)
            : aacoreLensReach(AacoreLensDepth3, at);
    return length(offset) <= reach + AACORE_REACH_SLACK + footprint;
}

// One beam's brightness share at the position, 0 to 1, as FloodlightModel.brightness.
float aacoreBeamShare(int i, vec3 pos, float footprint) {
    vec3 v = pos - AacoreOrigin[i].xyz;
    float distanceSq = dot(v, v);
    float reachMost = AacoreShape[i].z;
    if (distanceSq > reachMost * reachMost) return 0.0;
    float along = dot(v, AacoreAxis[i].xyz);
    float rail = AacoreShape[i].y;
    if (along <= (rail > 0.0 ? -0.9 : 0.5)) return 0.0;
    float lateral = sqrt(max(0.0, distanceSq - along * along));
    float radius = max(0.0, along) * AacoreShape[i].x + rail;
    if (radius <= 0.0) return 0.0;
    float fillEnd = max(0.5, min(radius * 0.85, radius - 1.0));
    if (lateral >= fillEnd) return 0.0;
    if (!aacoreReached(i, pos, footprint)) return 0.0;
    float edge = min(1.0, lateral / radius);
    float seen = 0.55 * aacoreDistanceFade(sqrt(distanceSq) / reachMost) * (1.0 - 0.35 * edge * edge);
    return aacoreLevelShare(seen) * aacoreEdgeFade(lateral, fillEnd);
}

vec3 aacoreBeamLight(vec3 pos, vec3 acrossX, vec3 acrossY) {
    // The fragment's size in the world, so a surface seen at a slant is not cut by the depth map.
    float footprint = max(length(acrossX), length(acrossY));
    float light = 0.0;
    for (int i = 0; i < 4; i++) {
        if (i >= AacoreBeamCount) break;
        // Only the side of a portal's far plane the beam goes on to is lit.
        if (dot(AacoreClip[i].xyz, pos) + AacoreClip[i].w <= 0.0) continue;
        float level = aacoreBeamShare(i, pos, footprint);
        // The block light level the share stands for, turned into brightness by the ramp.
        light += AacoreShape[i].w * level / (4.0 - 3.0 * level);
    }
    return AacoreTint * light;
}
