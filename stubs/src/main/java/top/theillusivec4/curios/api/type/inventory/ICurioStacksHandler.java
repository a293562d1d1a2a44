// Stand-in for Curios' ICurioStacksHandler: one slot type of an entity's curios.
package top.theillusivec4.curios.api.type.inventory;

public interface ICurioStacksHandler {
    IDynamicStackHandler getStacks();

    String getIdentifier();
}
