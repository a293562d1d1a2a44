// Stand-in for Minecraft's Commands: owns the command dispatcher with vanilla's /gamerule and /reload, builds nodes and runs command lines for a source.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.logging.LogUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.GameRules;
import org.slf4j.Logger;

public class Commands {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final CommandSelection selection;
    private final CommandBuildContext buildContext;

    public Commands(CommandSelection selection, CommandBuildContext buildContext) {
        this.selection = selection;
        this.buildContext = buildContext;
        // Of vanilla's own commands, the one the mods run, and /reload, which loads the server's data again.
        GameRules.types().forEach((key, type) -> gamerule(key, type));
        dispatcher.register(m_82127_("reload").requires(source -> source.m_6761_(2)).executes(context -> {
            context.getSource().m_288197_(() -> Component.m_237115_("commands.reload.success"), true);
            context.getSource().m_81377_().reloadResources();
            return 0;
        }));
    }

    /** Vanilla's /gamerule for one rule: bare, it answers the rule's value; with a value, it sets it on the server's rules. */
    @SuppressWarnings("unchecked")
    private <T extends GameRules.Value<T>> void gamerule(GameRules.Key<T> key, GameRules.Type<?> type) {
        dispatcher.register(m_82127_("gamerule").requires(source -> source.m_6761_(2))
                .then(m_82127_(key.m_46328_())
                        .executes(context -> {
                            T value = context.getSource().m_81377_().m_129900_().m_46170_(key);
                            context.getSource().m_288197_(() -> Component.m_237110_("commands.gamerule.query", key.m_46328_(), value.m_5831_()), false);
                            return value.m_6855_();
                        })
                        .then(m_82129_("value", (ArgumentType<Object>) type.argument()).executes(context -> {
                            T value = context.getSource().m_81377_().m_129900_().m_46170_(key);
                            value.m_7377_(context, "value");
                            context.getSource().m_288197_(() -> Component.m_237110_("commands.gamerule.set", key.m_46328_(), value.m_5831_()), true);
                            return value.m_6855_();
                        }))));
    }

    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) { return LiteralArgumentBuilder.literal(name); }
    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> m_82094_() { return dispatcher; }
    public CommandSelection selection() { return selection; }
    public CommandBuildContext buildContext() { return buildContext; }

    /** performPrefixedCommand: runs a line (a leading / is dropped); errors go to the source as failures. */
    public int m_230957_(CommandSourceStack source, String line) {
        String command = line.startsWith("/") ? line.substring(1) : line;
        return m_242611_(dispatcher.parse(command, source), command);
    }

    /** performCommand */
    public int m_242611_(ParseResults<CommandSourceStack> parse, String command) {
        CommandSourceStack source = parse.getContext().getSource();
        try {
            // Runs without first posting Forge's CommandEvent, which in Forge can cancel the
            // command or swap its parse results.
            return dispatcher.execute(parse);
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_(e.getRawMessage().getString()));
            // The context goes out as plain text; Minecraft styles it and makes it clickable to
            // put the command back in the chat box.
            if (e.getInput() != null && e.getCursor() >= 0) source.m_81352_(Component.m_237113_(e.getContext()));
            return 0;
        } catch (RuntimeException e) {
            // Logged every time, with the message passed as an argument of command.failed;
            // Minecraft logs only at debug level and shows the message on hover.
            LOGGER.error("Command exception: /{}", command, e);
            source.m_81352_(Component.m_237110_("command.failed", e.getMessage() == null ? e.getClass().getName() : e.getMessage()));
            return 0;
        }
    }

    public enum CommandSelection {
        ALL(true, true),
        DEDICATED(false, true),
        INTEGRATED(true, false);

        private final boolean includeIntegrated;
        private final boolean includeDedicated;

        CommandSelection(boolean includeIntegrated, boolean includeDedicated) {
            this.includeIntegrated = includeIntegrated;
            this.includeDedicated = includeDedicated;
        }
    }
}
