// Stand-in for Alex's Caves' SubmarineModel: the model drawn for the SubmarineEntity; posing keeps its default pose.
package com.github.alexmodguy.alexscaves.client.model;

import com.github.alexmodguy.alexscaves.server.entity.item.SubmarineEntity;
import com.github.alexthe666.citadel.client.model.AdvancedEntityModel;

public class SubmarineModel extends AdvancedEntityModel<SubmarineEntity> {
}
