// Stand-in for Alex's Caves' BoundroidModel: the model drawn for the Entity; posing keeps its default pose.
package com.github.alexmodguy.alexscaves.client.model;

import net.minecraft.world.entity.Entity;
import com.github.alexthe666.citadel.client.model.AdvancedEntityModel;

public class BoundroidModel extends AdvancedEntityModel<Entity> {
}
