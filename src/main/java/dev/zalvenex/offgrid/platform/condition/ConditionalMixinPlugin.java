/*
 * Decides for each mixin class whether it is applied by reading that class's annotations from
 * bytecode and testing them against the mod ids and development flag that subclasses supply.
 * onLoad has to run first: it stores the package and caches the mod ids that shouldApplyMixin
 * later checks through evaluate and its helpers. Every condition on a class must hold, and the
 * first one that fails rejects the mixin and logs why at debug level. The remaining plugin hooks
 * do nothing or return null.
 */
package dev.zalvenex.offgrid.platform.condition;

import java.io.IOException;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nullable;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;
import org.spongepowered.asm.service.MixinService;

/**
 * Skips mixin classes whose conditions are not met; mod presence is checked through
 * {@link #findModIds()}. A mixin applies unless one of its conditions is unmet.
 */
public abstract class ConditionalMixinPlugin implements IMixinConfigPlugin {

    private static final Logger LOGGER = LoggerFactory.getLogger("Offgrid Mixin Plugin");

    /**
     * Bytecode descriptors such as "Lpkg/IfModPresent;" are compared with AnnotationNode.desc, so
     * the annotation types never need to be loaded.
     */
    private static final String MOD_PRESENT = Type.getDescriptor(IfModPresent.class);
    /**
     * The List descriptors match nested types whose value holds several inner annotations, and
     * evaluate checks each of them.
     */
    private static final String MOD_PRESENT_LIST = Type.getDescriptor(IfModPresent.List.class);
    private static final String MOD_ABSENT = Type.getDescriptor(IfModAbsent.class);
    private static final String MOD_ABSENT_LIST = Type.getDescriptor(IfModAbsent.List.class);
    private static final String ANY_MOD_PRESENT = Type.getDescriptor(IfAnyModPresent.class);
    private static final String DEV_ENVIRONMENT = Type.getDescriptor(IfDevEnvironment.class);

    /**
     * This set stays empty until onLoad runs, and while it is empty every presence check fails and
     * every absence check passes.
     */
    private Set<String> modIds = Set.of();
    @Nullable private String mixinPackage;

    /** The ids of the mods present in the current environment. */
    protected abstract Set<String> findModIds();

    /** Whether this is a development environment, where {@link IfDevEnvironment} mixins apply. */
    protected abstract boolean isDevelopmentEnvironment();

    @Override
    public void onLoad(String mixinPackage) {
        this.mixinPackage = mixinPackage;
        this.modIds = findModIds();
    }

    @Override
    @Nullable
    public String getRefMapperConfig() {
        return null;
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        // mixins outside this plugin's package are always applied
        if (this.mixinPackage != null && !mixinClassName.startsWith(this.mixinPackage)) return true;
        try {
            // Reads the class as a tree node from its bytes instead of loading it, so the
            // annotations can be inspected before the class exists.
            ClassNode mixin = MixinService.getService().getBytecodeProvider().getClassNode(mixinClassName);
            return evaluate(mixin, mixinClassName);
        } catch (ClassNotFoundException | IOException e) {
            LOGGER.warn("Could not load mixin class for condition evaluation: {}", mixinClassName);
            // If the class bytes cannot be read, the mixin is still applied rather than skipped.
            return true;
        }
    }

    private boolean evaluate(ClassNode mixin, String mixinClassName) {
        // ASM leaves this null when a class has no runtime-visible annotations, so an unannotated
        // mixin is applied.
        if (mixin.visibleAnnotations == null) return true;
        for (AnnotationNode annotation : mixin.visibleAnnotations) {
            // In a development environment this branch does not match, and the loop moves on to
            // the next annotation.
            if (annotation.desc.equals(DEV_ENVIRONMENT) && !isDevelopmentEnvironment()) {
                LOGGER.debug("Skipping dev-only mixin: {}", mixinClassName);
                return false;
            } else if (annotation.desc.equals(MOD_PRESENT)) {
                if (!isPresent(annotation, mixinClassName)) return false;
            } else if (annotation.desc.equals(MOD_PRESENT_LIST)) {
                for (AnnotationNode inner : value(annotation, List.<AnnotationNode>of())) {
                    if (!isPresent(inner, mixinClassName)) return false;
                }
            } else if (annotation.desc.equals(ANY_MOD_PRESENT)) {
                if (!isAnyPresent(annotation, mixinClassName)) return false;
            } else if (annotation.desc.equals(MOD_ABSENT)) {
                if (!isAbsent(annotation, mixinClassName)) return false;
            } else if (annotation.desc.equals(MOD_ABSENT_LIST)) {
                for (AnnotationNode inner : value(annotation, List.<AnnotationNode>of())) {
                    if (!isAbsent(inner, mixinClassName)) return false;
                }
            }
        }
        return true;
    }

    private boolean isPresent(AnnotationNode annotation, String mixinClassName) {
        if (hasMod(annotation)) return true;
        LOGGER.debug("Skipping mixin {}; mod '{}' is not present", mixinClassName, value(annotation, ""));
        return false;
    }

    private boolean isAnyPresent(AnnotationNode annotation, String mixinClassName) {
        // ASM gives array values as a List, and without a value entry the candidates are empty, so
        // the mixin is skipped.
        final List<String> candidates = value(annotation, List.of());
        for (String modId : candidates) {
            if (this.modIds.contains(modId)) return true;
        }
        LOGGER.debug("Skipping mixin {}; none of {} are present", mixinClassName, candidates);
        return false;
    }

    private boolean isAbsent(AnnotationNode annotation, String mixinClassName) {
        if (!hasMod(annotation)) return true;
        LOGGER.debug("Skipping mixin {}; mod '{}' is present", mixinClassName, value(annotation, ""));
        return false;
    }

    private boolean hasMod(AnnotationNode annotation) {
        final String modId = value(annotation, "");
        // A missing or empty id throws, and the exception escapes shouldApplyMixin because only
        // read failures are caught there.
        if (modId.isEmpty()) throw new IllegalArgumentException("modid must not be empty");
        return this.modIds.contains(modId);
    }

    @SuppressWarnings("unchecked")
    private static <T> T value(AnnotationNode annotation, T fallback) {
        // This is null when the annotation stores no explicit values.
        if (annotation.values == null) return fallback;
        // ASM stores names and values alternately: for ["value", "examplemod"], i=0 matches and
        // element 1 is returned.
        for (int i = 0; i < annotation.values.size(); i += 2) {
            if ("value".equals(annotation.values.get(i))) return (T) annotation.values.get(i + 1);
        }
        return fallback;
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {}

    @Override
    @Nullable
    public List<String> getMixins() {
        return null;
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {}

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {}
}
