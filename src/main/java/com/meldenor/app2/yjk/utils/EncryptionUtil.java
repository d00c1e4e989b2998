/*
 * Encrypts byte arrays with a 16-byte key through one shared Tea instance. encrypt pads the data,
 * XORs each 8-byte block with the previous output block and runs it through the rounds. decrypt
 * undoes the rounds, then the XOR, then checks and strips the padding, and it returns null where
 * the result cannot be valid.
 */
package com.meldenor.app2.yjk.utils;

/**
 * 加密工具：TEA 分组加密（64 位分组、128 位密钥、32 轮），CBC 方式，PKCS#5 填充，用于在本机保存密码。
 */
public class EncryptionUtil {

    /**
     * Tea has no instance fields, so this one object can serve every caller.
     */
    private static final Tea TEA = new Tea();

    public static Tea getTea() {
        return TEA;
    }

    /** TEA 加解密，密钥为 16 字节 */
    public static class Tea {

        private static final int DELTA = 0x9E3779B9;
        private static final int ROUNDS = 32;

        /** 加密任意长度的数据，结果长度为 8 的倍数 */
        public byte[] encrypt(byte[] data, byte[] key) {
            // The key is checked before the data is touched, so a bad key throws
            // IllegalArgumentException even when the data is null.
            int[] k = toKey(key);
            // Padding is always 1 to 8 bytes. For example, 5 bytes get 3, 8 bytes get a whole
            // extra block of eight 8s, and empty data becomes one block.
            int pad = 8 - data.length % 8;
            byte[] out = new byte[data.length + pad];
            System.arraycopy(data, 0, out, 0, data.length);
            for (int i = data.length; i < out.length; i++) {
                out[i] = (byte) pad;
            }
            // The first block is XORed with zeros, and each later block with the ciphertext of the
            // block before it.
            int c0 = 0, c1 = 0;
            for (int off = 0; off < out.length; off += 8) {
                int v0 = readInt(out, off) ^ c0;
                int v1 = readInt(out, off + 4) ^ c1;
                int sum = 0;
                for (int r = 0; r < ROUNDS; r++) {
                    sum += DELTA;
                    v0 += ((v1 << 4) + k[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + k[1]);
                    v1 += ((v0 << 4) + k[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + k[3]);
                }
                writeInt(out, off, v0);
                writeInt(out, off + 4, v1);
                c0 = v0;
                c1 = v1;
            }
            return out;
        }

        /** 解密 encrypt 的结果；数据为空、长度不对或密钥不对（填充校验失败）时返回 null */
        public byte[] decrypt(byte[] data, byte[] key) {
            if (data == null || data.length == 0 || data.length % 8 != 0) {
                return null;
            }
            int[] k = toKey(key);
            byte[] out = new byte[data.length];
            int c0 = 0, c1 = 0;
            for (int off = 0; off < data.length; off += 8) {
                int e0 = readInt(data, off);
                int e1 = readInt(data, off + 4);
                int v0 = e0, v1 = e1;
                // Starts from the sum that encryption ended with. The product wraps in int
                // arithmetic exactly as the 32 additions did.
                int sum = DELTA * ROUNDS;
                for (int r = 0; r < ROUNDS; r++) {
                    v1 -= ((v0 << 4) + k[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + k[3]);
                    v0 -= ((v1 << 4) + k[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + k[1]);
                    sum -= DELTA;
                }
                writeInt(out, off, v0 ^ c0);
                writeInt(out, off + 4, v1 ^ c1);
                // Chaining uses the ciphertext read from data, not the decrypted words.
                c0 = e0;
                c1 = e1;
            }
            // Wrong keys or damaged data usually fail this padding check and give null instead of
            // garbage, though a chance match can still pass.
            int pad = out[out.length - 1] & 0xff;
            if (pad < 1 || pad > 8) {
                return null;
            }
            for (int i = out.length - pad; i < out.length; i++) {
                if ((out[i] & 0xff) != pad) {
                    return null;
                }
            }
            byte[] plain = new byte[out.length - pad];
            System.arraycopy(out, 0, plain, 0, plain.length);
            return plain;
        }

        private static int[] toKey(byte[] key) {
            if (key == null || key.length != 16) {
                throw new IllegalArgumentException("TEA key must be 16 bytes");
            }
            return new int[] { readInt(key, 0), readInt(key, 4), readInt(key, 8), readInt(key, 12) };
        }

        private static int readInt(byte[] b, int off) {
            // Big-endian: the first byte is the most significant.
            return ((b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16) | ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
        }

        private static void writeInt(byte[] b, int off, int v) {
            b[off] = (byte) (v >>> 24);
            b[off + 1] = (byte) (v >>> 16);
            b[off + 2] = (byte) (v >>> 8);
            b[off + 3] = (byte) v;
        }
    }
}
