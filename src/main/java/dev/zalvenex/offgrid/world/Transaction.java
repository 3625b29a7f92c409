/*
 * Wraps one item action so it can be refused after it has already changed the inventory. run
 * snapshots every slot and runs the action with a new Transaction, linked to the enclosing one, as
 * the current scope, where defer and refuse act on it.
 */
package dev.zalvenex.offgrid.world;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_3222;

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

	public static class_1269 run(class_1657 player, Supplier<class_1269> action) {
		class_1661 inventory = player.method_31548();
		class_1799[] before = new class_1799[inventory.method_5439()];
		for (int slot = 0; slot < before.length; slot++) before[slot] = inventory.method_5438(slot).method_7972();
		Transaction transaction = new Transaction(Scope.get(Scope.TRANSACTION));
		class_1269 result = Scope.with(Scope.TRANSACTION, transaction, action);
		if (transaction.refused) {
			// Put back every slot the action changed.
			for (int slot = 0; slot < before.length; slot++) {
				if (!class_1799.method_7973(inventory.method_5438(slot), before[slot])) inventory.method_5447(slot, before[slot]);
			}
			if (player instanceof class_3222 serverPlayer) {
				serverPlayer.field_7512.method_34252();
			}
			// The action's own result is discarded and its deferred effects are never run.
			return class_1269.field_5814;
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
