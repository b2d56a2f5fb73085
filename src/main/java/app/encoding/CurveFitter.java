/*
 * Turns a value vector into two stages of codebook indices and builds a vector back from the two
 * codebooks. filterFrame subtracts a straight baseline of 0.75 plus 0.3125 per index (index 2
 * gives 1.375) and scales the remainder by 256. It then packs an index found in
 * CurveConstants.firstStage, doubles the buffer and packs a weighted index from secondStage.
 * applyPostFilter starts from the same baseline and adds both codebooks through addExcitation,
 * with factors close to 1/256 and 1/512.
 */
package app.encoding;

import app.audio.AudioPlatform;
import app.callback.FloatArrayCallback;
import codebooks.CurveConstants;

public final class CurveFitter extends AudioPlatform {

    @Override
    public void addSuppressed(Throwable targetThrowable, Throwable suppressedThrowable) {
    }

    @Override
    public void applyPostFilter(float[] y, int size, FloatArrayCallback callback) {
        for (int i = 0; i < size; i++) {
            y[i] = (i * 0.3125f) + 0.75f;
        }
        addExcitation(y, CurveConstants.firstStage, callback, 0.0039062f, size, 0);
        addExcitation(y, CurveConstants.secondStage, callback, 0.0019531f, size, 0);
    }

    @Override
    public void filterFrame(float[] input, float[] output, int size, FloatArrayCallback callback) {
        float[] weights = new float[20];
        for (int i = 0; i < size; i++) {
            output[i] = input[i];
        }
        // Each weight is the inverse of the smaller distance to a neighbouring value.
        weights[0] = 1.0f / (output[1] - output[0]);
        // Needs 2 ≤ size ≤ 20: the end weights read output[1] and output[size-2], and weights
        // holds only 20 entries. Equal neighbours give an infinite weight.
        weights[size - 1] = 1.0f / (output[size - 1] - output[size - 2]);
        for (int i = 1; i < size - 1; i++) {
            float w1 = 1.0f / (output[i] - output[i - 1]);
            float w2 = 1.0f / (output[i + 1] - output[i]);
            weights[i] = w1 > w2 ? w1 : w2;
        }
        for (int i = 0; i < size; i++) {
            output[i] = (float) (((double) output[i]) - ((i * 0.3125d) + 0.75d));
        }
        for (int i = 0; i < size; i++) {
            output[i] = output[i] * 256.0f;
        }
        callback.pack(AudioPlatform.quantizeVector(output, CurveConstants.firstStage, size), 6);
        for (int i = 0; i < size; i++) {
            output[i] = output[i] * 2.0f;
        }
        callback.pack(AudioPlatform.quantizeWeighted(output, 0, weights, 0, CurveConstants.secondStage, size), 6);
        for (int i = 0; i < size; i++) {
            output[i] = (float) (((double) output[i]) * 0.0019531d);
        }
        for (int i = 0; i < size; i++) {
            output[i] = input[i] - output[i];
        }
    }
}
