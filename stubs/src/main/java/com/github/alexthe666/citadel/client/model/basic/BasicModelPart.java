// Stand-in for Citadel's BasicModelPart: a model part with a rotation point and angles.
package com.github.alexthe666.citadel.client.model.basic;

public class BasicModelPart {
    public float rotationPointX;
    public float rotationPointY;
    public float rotationPointZ;
    public float rotateAngleX;
    public float rotateAngleY;
    public float rotateAngleZ;
    public boolean showModel = true;

    public void setRotationPoint(float x, float y, float z) {
        rotationPointX = x;
        rotationPointY = y;
        rotationPointZ = z;
    }
}
