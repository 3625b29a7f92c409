// Stand-in for Minecraft's GameRuleCommand: /gamerule <rule> [<value>] for the integer rules the stand-in has.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.GameRules;

public class GameRuleCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        LiteralArgumentBuilder<CommandSourceStack> gamerule = Commands.literal("gamerule");
        // Only integer rules get a subcommand; Minecraft's command also covers boolean rules.
        for (GameRules.Key<GameRules.IntegerValue> key : GameRules.INTEGER_RULES) {
            gamerule.then(Commands.literal(key.getId())
                    .executes(context -> {
                        int value = context.getSource().getServer().getGameRules().getInt(key);
                        context.getSource().sendSuccess(() -> Component.translatable("commands.gamerule.query", key.getId(), value), false);
                        return value;
                    })
                    .then(Commands.argument("value", IntegerArgumentType.integer()).executes(context -> {
                        int value = IntegerArgumentType.getInteger(context, "value");
                        context.getSource().getServer().getGameRules().set(key, value);
                        context.getSource().sendSuccess(() -> Component.translatable("commands.gamerule.set", key.getId(), value), true);
                        return value;
                    })));
        }
        dispatcher.register(gamerule);
    }
}
