/*
 * Serves as a lazily created audio-focus singleton chosen by SDK level, and as a service locator
 * whose getService and getSetOf are built on provider lookups. It also holds static helpers. One
 * helper encodes UTF-8 straight into a ByteBuffer. The others do speech-codec arithmetic: a
 * four-lane dot product, nearest-entry search over 64-entry codebooks, and a pitch-lag search that
 * uses the dot product to rank lags. addExcitation reads a 6-bit codebook index from a callback
 * and mixes the chosen vector into a target. Instance methods whose body only throws
 * UnsupportedOperationException must be overridden before they are called.
 */
package app.audio;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Set;

import app.callback.FloatArrayCallback;
import app.codec.Codec;
import app.codec.IndexRangeException;
import app.inject.Provider;
import app.packet.Packet;
import app.packet.ParseException;
import app.permission.PermissionCallback;
import app.tunnel.AppConfig;
import app.tunnel.AudioFocusApi26;
import app.tunnel.AudioFocusController;
import app.tunnel.AudioFocusLegacy;
import app.tunnel.AudioSettings;

public abstract class AudioPlatform implements ServiceLocator, PermissionCallback {
    /**
     * Cache filled by the first getInstance call; because it is public, assigning it directly
     * changes what later getInstance calls return.
     */
    public static AudioPlatform instance;
    public static final short[] quarterGains;
    public static final short[] decayCoeffs;
    public static final short[] releaseCoeffs;

    public int getStreamType() { throw new UnsupportedOperationException(); }

    public void setStreamType(int audioMode) { throw new UnsupportedOperationException(); }

    public boolean isActive() { throw new UnsupportedOperationException(); }

    public int getRingerMode() { throw new UnsupportedOperationException(); }

    public void configureAudio(AudioSettings config, AudioManager audioManager) { throw new UnsupportedOperationException(); }

    /**
     * Builds a message of the form "Denied: p1 p2" from the list, logs it, and shows a short
     * toast; every element must be a String or the loop's cast fails.
     */
    public void showPermissionDenied(Context ctx, ArrayList perms) {
        StringBuilder sb = new StringBuilder();
        sb.append("Denied:");

        for (String perm : (ArrayList<String>) perms) {
            sb.append(" ");
            sb.append(perm);
        }

        com.lanmelio.mizudroid.sipstack.Logger.log(sb.toString());
        // Duration 0 is the value of Toast.LENGTH_SHORT.
        Toast.makeText(ctx, "Permission Denied.", 0).show();
    }

    public Fragment instantiateFragment(Context context, String fname, Bundle args) {
        return Fragment.instantiate(context, fname, args);
    }

    public AudioPlatform removeFragment(Fragment fragment) { throw new UnsupportedOperationException(); }

    public AudioPlatform hideFragment(Fragment fragment) { throw new UnsupportedOperationException(); }

    public AudioPlatform addFragment(int containerId, Fragment fragment, String tag) { throw new UnsupportedOperationException(); }

    public View findViewById(int id) { throw new UnsupportedOperationException(); }

    public void release() { throw new UnsupportedOperationException(); }

    /**
     * Writes with absolute puts starting at out.position(), so the buffer position moves only
     * once, after the whole sequence fits; if a put overflows, the position is left where it
     * started.
     */
    public static void encodeUtf8(CharSequence in, ByteBuffer out) {
        int outIx = out.position();
        int inIx = 0;

        char c;
        try {
            int inLen;
            // fast path for a leading ASCII run
            for(inLen = in.length(); inIx < inLen; ++inIx) {
                c = in.charAt(inIx);
                if (c >= 128) {
                    break;
                }

                // Inside the ASCII run each char becomes one byte, so the byte index is the start
                // plus inIx.
                out.put(outIx + inIx, (byte)c);
            }

            // An all-ASCII input ends here without entering the general loop.
            if (inIx == inLen) {
                ((Buffer) out).position(outIx + inIx);
                return;
            }

            // From here outIx is the absolute byte index, because the ASCII run took exactly inIx
            // bytes.
            outIx += inIx;

            while(true) {
                if (inIx >= inLen) {
                    ((Buffer) out).position(outIx);
                    return;
                }

                c = in.charAt(inIx);
                if (c < 128) {
                    out.put(outIx, (byte)c);
                } else if (c < 2048) {
                    // Two-byte form, for example U+00E9 gives 192|3 = 0xC3, then 128|0x29 = 0xA9.
                    out.put(outIx++, (byte)(192 | c >>> 6));
                    out.put(outIx, (byte)(128 | 63 & c));
                } else if (c >= '\ud800' && '\udfff' >= c) {
                    // a surrogate must be followed by its matching low surrogate
                    if (inIx + 1 == inLen) {
                        throw new IndexRangeException(inIx, inLen);
                    }

                    char low = in.charAt(++inIx);
                    // A lone low surrogate also reaches this branch, and it fails here because the
                    // first char is not a high surrogate.
                    if (!Character.isSurrogatePair(c, low)) {
                        throw new IndexRangeException(inIx, inLen);
                    }

                    // Four-byte form, for example U+1F600 (pair D83D DE00) gives F0 9F 98 80.
                    int codePoint = Character.toCodePoint(c, low);
                    out.put(outIx++, (byte)(240 | codePoint >>> 18));
                    out.put(outIx++, (byte)(128 | 63 & codePoint >>> 12));
                    out.put(outIx++, (byte)(128 | 63 & codePoint >>> 6));
                    out.put(outIx, (byte)(128 | 63 & codePoint));
                } else {
                    // Three-byte form, for example U+20AC gives E2 82 AC.
                    out.put(outIx++, (byte)(224 | c >>> 12));
                    out.put(outIx++, (byte)(128 | 63 & c >>> 6));
                    out.put(outIx, (byte)(128 | 63 & c));
                }

                // The multi-byte branches leave outIx on their last written byte, so this step
                // moves past it for every width.
                ++inIx;
                ++outIx;
            }

        } catch (IndexOutOfBoundsException e) {
            // Turns a put past the buffer limit into an ArrayIndexOutOfBoundsException whose
            // message names the char being written and a computed index.
            int badIndex = out.position() + Math.max(inIx, outIx - out.position() + 1);
            c = in.charAt(inIx);
            StringBuilder message = new StringBuilder(37);
            message.append("Failed writing ").append(c).append(" at index ").append(badIndex);
            throw new ArrayIndexOutOfBoundsException(message.toString());
        }
    }

    /**
     * SDK 26 and up gets AudioFocusApi26, SDK 8 through 25 gets AudioFocusController, and older
     * versions get AudioFocusLegacy; later calls return the cached object.
     */
    public static AudioPlatform getInstance() {
        if (instance == null) {
            if (AppConfig.getSdkVersion() >= Build.VERSION_CODES.O) {
                instance = new AudioFocusApi26();
            } else if (AppConfig.getSdkVersion() >= Build.VERSION_CODES.FROYO) {
                instance = new AudioFocusController();
            } else {
                instance = new AudioFocusLegacy();
            }
        }

        return instance;
    }

    public void encodeToBuffer(CharSequence in, ByteBuffer out) { throw new UnsupportedOperationException(); }

    @Override
    public Object getService(Class type) {
        // An unknown type yields null rather than an exception.
        Provider provider = getProvider(type);
        return provider == null ? null : provider.get();
    }

    @Override
    public Provider getProvider(Class type) { throw new UnsupportedOperationException(); }

    @Override
    public Provider getSetProvider(Class type) { throw new UnsupportedOperationException(); }

    @Override
    public Set getSetOf(Class type) {
        // Unlike getService, this assumes getSetProvider returns a non-null provider.
        return (Set)getSetProvider(type).get();
    }

    public int processFrame(float[] framebuf,
                                 float[] workbuf,
                                 int framepos,
                                 float[] target1,
                                 float[] target2,
                                 float[] target3,
                                 float[] target4,
                                 int sublen,
                                 int order,
                                 int subcount,
                                 float pitchgain,
                                 int pitchlag,
                                 int flags,
                                 FloatArrayCallback fact,
                                 float[] gainlut,
                                 int gainIdx,
                                 float[] lpclut,
                                 int lpcIdx) { throw new UnsupportedOperationException(); }

    // four partial sums; k is expected to be a multiple of 4
    public static float dotProduct(float[] a, int aoffs, float[] b, int boffs, int k) {
        float sum0 = 0.0F;
        float sum1 = 0.0F;
        float sum2 = 0.0F;
        float sum3 = 0.0F;

        // The loop steps by 4, so a k that is not a multiple of 4 still reads up to the next
        // multiple; k = 6 reads 8 elements, and k <= 0 returns 0.
        for (int i = 0; i < k; i += 4) {
            sum0 += a[aoffs + i] * b[boffs + i];
            sum1 += a[aoffs + i + 1] * b[boffs + i + 1];
            sum2 += a[aoffs + i + 2] * b[boffs + i + 2];
            sum3 += a[aoffs + i + 3] * b[boffs + i + 3];
        }

        return sum0 + sum1 + sum2 + sum3;
    }

    // picks the nearest of 64 codebook entries and subtracts it from x
    public static int quantizeVector(float[] x, int[] codebook, int dim) {
        // x is always read from index 0, and codebook must hold 64 * dim values, entry after
        // entry.
        int offs = 0;
        int bestIdx = 0;
        float bestVal = 0.0F;
        int cbs = 0;

        for (int entry = 0; entry < 64; entry++) {
            float val = 0.0F;

            for (int j = 0; j < dim; j++) {
                float diff = x[offs + j] - (float)codebook[cbs + j];
                val += diff * diff;
            }

            // Entry 0 seeds the best, so on equal error the lower index wins.
            if (val < bestVal || entry == 0) {
                bestVal = val;
                bestIdx = entry;
            }

            cbs += dim;
        }

        // Leaves the residual in x; for example, x = {3,1} with best entry {2,1} becomes {1,0}.
        for (int j = 0; j < dim; j++) {
            x[offs + j] -= (float)codebook[bestIdx * dim + j];
        }

        return bestIdx;
    }

    // like quantizeVector, with a per-element weight on the squared error
    public static int quantizeWeighted(float[] x, int xoffs, float[] w, int woffs, int[] codebook, int dim) {
        int bestIdx = 0;
        float bestVal = 0.0F;
        int cbs = 0;

        for (int entry = 0; entry < 64; entry++) {
            float val = 0.0F;

            for (int j = 0; j < dim; j++) {
                float diff = x[xoffs + j] - (float)codebook[cbs + j];
                // Weights scale each squared difference; with w = {4,1}, a miss of 1 in the first
                // element costs as much as a miss of 2 in the second.
                val += w[woffs + j] * diff * diff;
            }

            if (val < bestVal || entry == 0) {
                bestVal = val;
                bestIdx = entry;
            }

            cbs += dim;
        }

        // Only x[xoffs .. xoffs+dim-1] is changed to the residual.
        int i = xoffs;

        for(int end = dim + xoffs; i < end; ++i) {
            x[i] -= (float)codebook[bestIdx * dim + (i - xoffs)];
        }

        return bestIdx;
    }

    public static void selectBestLags(float[] memexc, int cplen, int ltplo, int ltphi, int sfrlen, int[] lval, float[] gval, int subsfr) {
        // Keeps the subsfr best lags in ltplo..ltphi, sorted by descending normalized gain, in
        // lval/gval; bestGains holds their scores.
        float[] bestGains = new float[subsfr];
        float[] g = new float[ltphi - ltplo + 1];
        float[] energy = new float[ltphi - ltplo + 1 + 1];
        float[] gains = new float[ltphi - ltplo + 1];

        int i;
        for(i = 0; i < subsfr; ++i) {
            // Scores are squares over positive energies, so they are never negative, and -1 lets
            // the first subsfr lags fill the lists.
            bestGains[i] = -1.0F;
            gval[i] = 0.0F;
            lval[i] = ltplo;
        }

        // energy[0] is the energy of the segment at lag ltplo, and stg3 is the energy of the
        // target segment starting at cplen.
        energy[0] = dotProduct(memexc, cplen - ltplo, memexc, cplen - ltplo, sfrlen);
        float stg3 = dotProduct(memexc, cplen, memexc, cplen, sfrlen);

        for(i = ltplo; i <= ltphi; ++i) {
            // Sliding update: moving one lag further back adds the sample entering at cplen-i-1
            // and drops the one leaving at cplen-i+sfrlen-1, avoiding a full dot product per lag;
            // the floor of 1 keeps later divisions away from zero.
            energy[i - ltplo + 1] = energy[i - ltplo] + memexc[cplen - i - 1] * memexc[cplen - i - 1] - memexc[cplen - i + sfrlen - 1] * memexc[cplen - i + sfrlen - 1];
            if (energy[i - ltplo + 1] < 1.0F) {
                energy[i - ltplo + 1] = 1.0F;
            }
        }

        int l;
        for(l = ltplo; l <= ltphi; ++l) {
            g[l - ltplo] = 0.0F;
            gains[l - ltplo] = 0.0F;
        }

        for(l = ltplo; l <= ltphi; ++l) {
            // g is the correlation between the target and the segment lagged by l; the score is g
            // squared over energy plus 1, so g = 4 with energy 3 scores 16 / 4 = 4.
            g[l - ltplo] = dotProduct(memexc, cplen, memexc, cplen - l, sfrlen);
            gains[l - ltplo] = g[l - ltplo] * g[l - ltplo] / (energy[l - ltplo] + 1.0F);
        }

        for(l = ltplo; l <= ltphi; ++l) {
            // Only lags that beat the current worst kept score are considered.
            if (gains[l - ltplo] > bestGains[subsfr - 1]) {
                // The gain is g/(energy+10), lowered to sqrt(g*gain/(10+stg3)) when that is
                // smaller, then floored at 0; for example g = 20, energy = 30 gives 0.5, and with
                // stg3 = 90 the cap sqrt(0.1) ≈ 0.316 wins.
                float tmp = g[l - ltplo] / (energy[l - ltplo] + 10.0F);
                float limit = (float)Math.sqrt((double)(g[l - ltplo] * tmp / (10.0F + stg3)));
                if (!(limit > tmp)) {
                    tmp = limit;
                }

                if (tmp < 0.0F) {
                    tmp = 0.0F;
                }

                // keep the candidate lists sorted by descending gain
                for(i = 0; i < subsfr; ++i) {
                    if (gains[l - ltplo] > bestGains[i]) {
                        // Shifts weaker entries down one slot, dropping the last, so the list
                        // length stays subsfr.
                        for(int k = subsfr - 1; k > i; --k) {
                            bestGains[k] = bestGains[k - 1];
                            lval[k] = lval[k - 1];
                            gval[k] = gval[k - 1];
                        }

                        bestGains[i] = gains[l - ltplo];
                        lval[i] = l;
                        gval[i] = tmp;
                        break;
                    }
                }
            }
        }

    }

    public void addExcitation(float[] target, int[] codevecs, FloatArrayCallback fact, float weight, int len, int offs) {
        // Reads a 6-bit index, 0 to 63, and adds that entry of codevecs (entries of len values
        // each), scaled by weight, into target[offs .. offs+len-1].
        int entry = fact.readBits(6);

        for(int i = 0; i < len; ++i) {
            int idx = i + offs;
            target[idx] += (float)codevecs[entry * len + i] * weight;
        }

    }

    public void filterFrame(float[] input, float[] output, int offset, FloatArrayCallback callback) { throw new UnsupportedOperationException(); }

    public void updateFilterState(float[] state, int offset, int length, FloatArrayCallback callback) { throw new UnsupportedOperationException(); }

    public int searchCodebook(float[] target, int offset, int length, float gain, int count, float[] excitation, FloatArrayCallback callback, int start, int end, float weight) { throw new UnsupportedOperationException(); }

    public void synthesizeFrame(float[] input, float[] coeffs, float[] weights, float[] output, int offset, int length, float[] excitation, int excOffset, float[] memory, FloatArrayCallback callback, int flags) { throw new UnsupportedOperationException(); }

    public void applyPostFilter(float[] buffer, int offset, FloatArrayCallback callback) { throw new UnsupportedOperationException(); }

    public void reset() { throw new UnsupportedOperationException(); }

    public String decodeUtf8(byte[] bytes, int index, int size) throws ParseException { throw new UnsupportedOperationException(); }

    public int encodeUtf8Array(CharSequence in, byte[] out, int offset, int length) { throw new UnsupportedOperationException(); }

    public int encodeUtf8Bytes(CharSequence in, byte[] out, int offset, int length) { throw new UnsupportedOperationException(); }

    public void reportError(Throwable error) { throw new UnsupportedOperationException(); }

    public int validateUtf8(byte[] bytes, int index, int limit) { throw new UnsupportedOperationException(); }

    public void decodeBytes(byte[] bytes, int offset, int length) throws Codec.CodecException, Packet.PacketException { throw new UnsupportedOperationException(); }

    public void addSuppressed(Throwable cause, Throwable suppressed) { throw new UnsupportedOperationException(); }

    public int indexOfUtf8Error(byte[] bytes, int index, int limit) { throw new UnsupportedOperationException(); }

    static {
        // The tables are filled once, when the class is initialized, before any caller can read
        // them.
        quarterGains = new short[]{6554, 16384, 26214, 32767};
        decayCoeffs = new short[]{29128, 26215, 23832, 21846, 20165, 18725, 17476, 16384};
        releaseCoeffs = new short[]{18431, 20479, 22527, 24575, 26623, 28671, 30719, 32767};
    }
}
