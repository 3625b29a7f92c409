/*
 * Wraps one item action so it can be refused after it has already changed the inventory. run
 * snapshots every slot and runs the action with a new Transaction, linked to the enclosing one, as
 * the current scope, where defer and refuse act on it.
 */
package dev.zalvenex.offgrid.world;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

/**
 * The scope around one item action. Effects deferred inside it run once the action is accepted, or
 * pass to the enclosing transaction; a refused action drops them, restores the inventory snapshot and
 * fails.
 */
public final class Transaction {
	private final @Nullable Transaction previous;
	private final List<Runnable> deferred = new ArrayList<>();
	/**
	 * Set by refuse; only the innermost open transaction is marked, so an enclosing one is not
	 * refused with it.
	 */
	private boolean refused;

	private Transaction(@Nullable Transaction previous) {
		this.previous = previous;
	}

	public static InteractionResult run(Player player, Supplier<InteractionResult> action) {
		Inventory inventory = player.getInventory();
		ItemStack[] before = new ItemStack[inventory.getContainerSize()];
		for (int slot = 0; slot < before.length; slot++) before[slot] = inventory.getItem(slot).copy();
		Transaction transaction = new Transaction(Scope.get(Scope.TRANSACTION));
		InteractionResult result = Scope.with(Scope.TRANSACTION, transaction, action);
		if (transaction.refused) {
			// Put back every slot the action changed.
			for (int slot = 0; slot < before.length; slot++) {
				if (!ItemStack.matches(inventory.getItem(slot), before[slot])) inventory.setItem(slot, before[slot]);
			}
			if (player instanceof ServerPlayer serverPlayer) {
				serverPlayer.containerMenu.sendAllDataToRemote();
			}
			// The action's own result is discarded and its deferred effects are never run.
			return InteractionResult.FAIL;
		}
		for (Runnable effect : transaction.deferred) {
			// Effects keep their order; nested ones wait for the outermost accepted transaction
			// and are lost if an outer one is refused.
			if (transaction.previous != null) transaction.previous.deferred.add(effect);
			else effect.run();
		}
		return result;
	}

	public static boolean isOpen() {
		return Scope.get(Scope.TRANSACTION) != null;
	}

	public static boolean defer(Runnable effect) {
		Transaction transaction = Scope.get(Scope.TRANSACTION);
		// False tells the caller no transaction is open, leaving the effect for it to run itself.
		if (transaction == null) return false;
		transaction.deferred.add(effect);
		return true;
	}

	public static void refuse() {
		Transaction transaction = Scope.get(Scope.TRANSACTION);
		if (transaction != null) transaction.refused = true;
	}
}
