/*
 * Stand-in for a campus meter (bath, washing, ...) at the far end of a Bluetooth serial link. It reads the lines the
 * app writes ('#' + the frame in hex text + '\n'; a frame is 60 00 len 80 cmd 00 payload checksum 16) and answers
 * in the same form:
 *   23 query    -> 23 [state 0 idle / 1 in use][device id, 4 bytes][key, 6 bytes][seed, 2 bytes]
 *   21 request  -> 21 [0 started / 1 token wrong]; the token (last 4 payload bytes) must be the first 4 bytes of
 *                  DES(seed + 03..08, key + 55 AA)
 *   22 reset    -> 22 [the charge of the use, in fen, 4 bytes]; the meter is idle again
 *   31 data     -> 31 [0]
 * A frame with a wrong checksum or end byte gets no answer. Every frame read is kept (frames()).
 */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public final class MeterStandIn {

    private final int deviceId;
    private final byte[] key;
    private final byte[] seed;
    private final int charge;
    private int state;
    private final List<byte[]> frames = Collections.synchronizedList(new ArrayList<>());

    public MeterStandIn(int deviceId, byte[] key, byte[] seed, int charge) {
        this.deviceId = deviceId;
        this.key = key;
        this.seed = seed;
        this.charge = charge;
    }

    /** Serves the link: reads what the app writes from {@code fromApp}, answers into {@code toApp}. */
    public void attach(InputStream fromApp, OutputStream toApp) {
        Thread t = new Thread(() -> serve(fromApp, toApp), "meter");
        t.setDaemon(true);
        t.start();
    }

    /** The frames read so far. */
    public List<byte[]> frames() {
        synchronized (frames) {
            return new ArrayList<>(frames);
        }
    }

    private void serve(InputStream in, OutputStream out) {
        StringBuilder line = new StringBuilder();
        try {
            int b;
            while ((b = in.read()) != -1) {
                if (b == '#') {
                    line.setLength(0);
                } else if (b == '\n') {
                    byte[] answer = answer(hex(line.toString()));
                    if (answer != null) {
                        out.write(("#" + text(answer) + "\n").getBytes(StandardCharsets.US_ASCII));
                        out.flush();
                    }
                } else {
                    line.append((char) b);
                }
            }
        } catch (IOException e) {
            // the app closed the link
        }
    }

    private byte[] answer(byte[] f) {
        frames.add(f);
        if (f.length < 8 || (f[0] & 0xff) != 0x60 || f[f.length - 1] != 0x16) return null;
        int cs = 0;
        for (int i = 3; i < f.length - 2; i++) cs += f[i];
        if ((cs & 0xff) != (f[f.length - 2] & 0xff)) return null;
        byte[] p = Arrays.copyOfRange(f, 6, f.length - 2);
        switch (f[4] & 0xff) {
            case 0x23: {
                byte[] a = new byte[13];
                a[0] = (byte) state;
                System.arraycopy(int4(deviceId), 0, a, 1, 4);
                System.arraycopy(key, 0, a, 5, 6);
                System.arraycopy(seed, 0, a, 11, 2);
                return frame(0x23, a);
            }
            case 0x21: {
                boolean ok = Arrays.equals(Arrays.copyOfRange(p, p.length - 4, p.length), token());
                if (ok) state = 1;
                return frame(0x21, new byte[]{(byte) (ok ? 0 : 1)});
            }
            case 0x22:
                state = 0;
                return frame(0x22, int4(charge));
            case 0x31:
                return frame(0x31, new byte[]{0});
            default:
                return null;
        }
    }

    private byte[] token() {
        try {
            byte[] in = {seed[0], seed[1], 3, 4, 5, 6, 7, 8};
            byte[] k = {key[0], key[1], key[2], key[3], key[4], key[5], 0x55, (byte) 0xaa};
            Cipher c = Cipher.getInstance("DES/ECB/NoPadding");
            c.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(k)));
            return Arrays.copyOf(c.doFinal(in), 4);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] frame(int cmd, byte[] payload) {
        byte[] f = new byte[payload.length + 8];
        f[0] = 0x60;
        f[2] = (byte) (3 + payload.length);
        f[3] = (byte) 0x80;
        f[4] = (byte) cmd;
        System.arraycopy(payload, 0, f, 6, payload.length);
        int cs = 0;
        for (int i = 3; i < f.length - 2; i++) cs += f[i];
        f[f.length - 2] = (byte) cs;
        f[f.length - 1] = 0x16;
        return f;
    }

    private static byte[] int4(int v) {
        return new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    public static String text(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x & 0xff));
        return s.toString();
    }
}
