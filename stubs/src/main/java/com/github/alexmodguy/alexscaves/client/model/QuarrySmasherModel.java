// Stand-in for Alex's Caves' QuarrySmasherModel: the model drawn for the QuarrySmasherEntity; posing keeps its default pose.
package com.github.alexmodguy.alexscaves.client.model;

import com.github.alexmodguy.alexscaves.server.entity.item.QuarrySmasherEntity;
import com.github.alexthe666.citadel.client.model.AdvancedEntityModel;

public class QuarrySmasherModel extends AdvancedEntityModel<QuarrySmasherEntity> {
}
