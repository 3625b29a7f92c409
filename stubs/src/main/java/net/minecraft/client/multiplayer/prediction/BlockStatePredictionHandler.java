// Stand-in for Minecraft's BlockStatePredictionHandler: numbers the client's predicted block changes, so the server's
// acknowledgement can be matched to them; a prediction lasts until the handle is closed.
package net.minecraft.client.multiplayer.prediction;

public class BlockStatePredictionHandler implements AutoCloseable {
    private int currentSequenceNr;
    private boolean isPredicting;

    public BlockStatePredictionHandler startPredicting() {
        this.currentSequenceNr++;
        this.isPredicting = true;
        return this;
    }

    public int currentSequence() {
        return this.currentSequenceNr;
    }

    public boolean isPredicting() {
        return this.isPredicting;
    }

    @Override
    public void close() {
        this.isPredicting = false;
    }
}
