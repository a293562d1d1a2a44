// Stand-in for Citadel's AdvancedModelBox: a named model part with children and a default pose.
package com.github.alexthe666.citadel.client.model;

import com.github.alexthe666.citadel.client.model.basic.BasicModelPart;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike Citadel's box, this one has no cubes, texture or parent model and draws nothing; it only
 * keeps a name, children and pose.
 */
public class AdvancedModelBox extends BasicModelPart {
    public final String boxName;
    public final List<AdvancedModelBox> childModels = new ArrayList<>();
    private float defaultRotationPointX;
    private float defaultRotationPointY;
    private float defaultRotationPointZ;
    private float defaultRotateAngleX;
    private float defaultRotateAngleY;
    private float defaultRotateAngleZ;

    public AdvancedModelBox(String name) {
        this.boxName = name;
    }

    public void addChild(AdvancedModelBox child) {
        childModels.add(child);
    }

    public void updateDefaultPose() {
        defaultRotationPointX = rotationPointX;
        defaultRotationPointY = rotationPointY;
        defaultRotationPointZ = rotationPointZ;
        defaultRotateAngleX = rotateAngleX;
        defaultRotateAngleY = rotateAngleY;
        defaultRotateAngleZ = rotateAngleZ;
    }

    public void resetToDefaultPose() {
        rotationPointX = defaultRotationPointX;
        rotationPointY = defaultRotationPointY;
        rotationPointZ = defaultRotationPointZ;
        rotateAngleX = defaultRotateAngleX;
        rotateAngleY = defaultRotateAngleY;
        rotateAngleZ = defaultRotateAngleZ;
    }
}
