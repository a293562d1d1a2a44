// Stand-in for the Artifacts mod: registers its game rules at common setup (the three the pack sets; the defaults here are the stand-in's own).
package artifacts;

import net.minecraft.world.level.GameRules;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;

@Mod.EventBusSubscriber(modid = "artifacts", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class Artifacts {
    private Artifacts() {}

    @SubscribeEvent
    public static void onCommonSetup(FMLCommonSetupEvent event) {
        GameRules.m_46189_("artifacts.powerGlove.attackDamageBonus", GameRules.Category.PLAYER, GameRules.IntegerValue.m_46312_(0));
        GameRules.m_46189_("artifacts.vampiricGlove.absorptionChance", GameRules.Category.PLAYER, GameRules.IntegerValue.m_46312_(0));
        GameRules.m_46189_("artifacts.vampiricGlove.absorptionRatio", GameRules.Category.PLAYER, GameRules.IntegerValue.m_46312_(0));
    }
}
