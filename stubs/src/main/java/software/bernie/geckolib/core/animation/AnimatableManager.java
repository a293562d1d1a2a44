// Stand-in for GeckoLib's AnimatableManager: the animation controllers of one animatable instance.
package software.bernie.geckolib.core.animation;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

import java.util.ArrayList;
import java.util.List;

public class AnimatableManager<T extends GeoAnimatable> {
    private final List<Object> controllers = new ArrayList<>();

    public AnimatableManager(GeoAnimatable animatable) {
        animatable.registerControllers(new ControllerRegistrar(controllers));
    }

    public List<Object> getControllers() { return controllers; }

    /** Collects the controllers an animatable registers. */
    public static final class ControllerRegistrar {
        private final List<Object> controllers;

        ControllerRegistrar(List<Object> controllers) {
            this.controllers = controllers;
        }

        /**
         * Accepts any object. GeckoLib's registrar accepts only animation controllers.
         */
        public ControllerRegistrar add(Object controller) {
            controllers.add(controller);
            return this;
        }
    }
}
