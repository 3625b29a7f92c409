// Stand-in for Minecraft's FireBlock: fire that may burn the flammable blocks around it away.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class FireBlock extends Block {
    public static final MapCodec<FireBlock> CODEC = simpleCodec(FireBlock::new);
    public static final IntegerProperty AGE = BlockStateProperties.AGE_15;
    private final Map<Block, Integer> burnOdds = new IdentityHashMap<>();
    private final Map<Block, Integer> igniteOdds = new IdentityHashMap<>();

    public FireBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(AGE, 0));
    }

    @Override
    protected MapCodec<? extends FireBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AGE);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // No shape at all, where the game's fire has a thin outline at its base or on the sides it
        // clings to.
        return Shapes.empty();
    }

    public void setFlammable(Block block, int igniteOdds, int burnOdds) {
        this.igniteOdds.put(block, igniteOdds);
        this.burnOdds.put(block, burnOdds);
    }

    /** The flammable blocks of the stand-in, with the game's odds. */
    public static void bootStrap() {
        // Registers only these few blocks; the game's bootstrap lists many more.
        FireBlock fire = (FireBlock) Blocks.FIRE;
        for (Block wood : new Block[] {Blocks.OAK_PLANKS, Blocks.OAK_SLAB, Blocks.OAK_STAIRS, Blocks.OAK_FENCE}) fire.setFlammable(wood, 5, 20);
        fire.setFlammable(Blocks.OAK_LOG, 5, 5);
        fire.setFlammable(Blocks.WHITE_CARPET, 60, 20);
        fire.setFlammable(Blocks.MOSS_CARPET, 5, 100);
    }

    /** The odds the block burns away; public as NeoForge makes it. */
    public int getBurnOdds(BlockState state) {
        return state.hasProperty(BlockStateProperties.WATERLOGGED) && state.getValue(BlockStateProperties.WATERLOGGED) ? 0 : this.burnOdds.getOrDefault(state.getBlock(), 0);
    }

    /** The odds the block catches fire; public as NeoForge makes it. */
    public int getIgniteOdds(BlockState state) {
        return state.hasProperty(BlockStateProperties.WATERLOGGED) && state.getValue(BlockStateProperties.WATERLOGGED) ? 0 : this.igniteOdds.getOrDefault(state.getBlock(), 0);
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Fire is never placed in nearby air here, and rain, support and humid biomes are not
        // checked, all of which the game's tick does.
        level.scheduleTick(pos, this, 30 + random.nextInt(10));
        int age = state.getValue(AGE);
        for (Direction direction : Direction.values()) {
            checkBurnOut(level, pos.relative(direction), direction.getAxis().isVertical() ? 250 : 300, random, age);
        }
        // The game's fire at age 15 goes out only on a 1-in-4 chance over a block that cannot
        // burn; this one always goes out.
        if (age < 15) level.setBlock(pos, state.setValue(AGE, Math.min(15, age + random.nextInt(3) / 2)), Block.UPDATE_INVISIBLE);
        else level.removeBlock(pos, false);
    }

    /** Burns the block at the position away when the odds come up, maybe leaving fire in its place. */
    private void checkBurnOut(Level level, BlockPos pos, int chance, RandomSource random, int age) {
        int odds = getBurnOdds(level.getBlockState(pos));
        if (random.nextInt(chance) < odds) {
            // No rain check, and burnt TNT is just removed instead of exploding as in the game.
            if (random.nextInt(age + 10) < 5) {
                level.setBlock(pos, defaultBlockState().setValue(AGE, Math.min(age + random.nextInt(5) / 4, 15)), Block.UPDATE_ALL);
            } else {
                level.removeBlock(pos, false);
            }
        }
    }
}
