/*
 * Wraps a model so that every quad list it returns is passed through QuadClipper.clip with the
 * open boxes. Every other property is delegated to the wrapped model unchanged. The box list is
 * kept by reference and read again on each quad request.
 */
package dev.zalvenex.offgrid.client;

import java.util.List;

import net.minecraft.class_1058;
import net.minecraft.class_1087;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2680;
import net.minecraft.class_5819;
import net.minecraft.class_777;
import net.minecraft.class_806;
import net.minecraft.class_809;

import org.jetbrains.annotations.Nullable;

public final class BlockloggedBakedModel implements class_1087 {
	private final class_1087 model;
	/**
	 * Boxes handed to QuadClipper.clip alongside each quad list.
	 */
	private final List<class_238> open;

	public BlockloggedBakedModel(class_1087 model, List<class_238> open) {
		this.model = model;
		this.open = open;
	}

	/**
	 * Clipping runs on every request, for each face direction and for the null-direction list, and
	 * no result is cached here.
	 */
	@Override
	public List<class_777> method_4707(@Nullable class_2680 state, @Nullable class_2350 direction, class_5819 random) {
		return QuadClipper.clip(this.model.method_4707(state, direction, random), this.open);
	}

	@Override
	public boolean method_4708() {
		return this.model.method_4708();
	}

	@Override
	public boolean method_4712() {
		return this.model.method_4712();
	}

	@Override
	public boolean method_24304() {
		return this.model.method_24304();
	}

	@Override
	public boolean method_4713() {
		return this.model.method_4713();
	}

	@Override
	public class_1058 method_4711() {
		return this.model.method_4711();
	}

	@Override
	public class_809 method_4709() {
		return this.model.method_4709();
	}

	@Override
	public class_806 method_4710() {
		return this.model.method_4710();
	}
}
