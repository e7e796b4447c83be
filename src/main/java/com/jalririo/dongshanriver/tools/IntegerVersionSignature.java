/*
 * Glide cache key that keeps cached images apart by an integer version, so a new version makes
 * Glide miss entries stored under an earlier one.
 */
package com.jalririo.dongshanriver.tools;

import com.bumptech.glide.load.Key;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class IntegerVersionSignature implements Key {
    private int currentVersion;

    public IntegerVersionSignature(int currentVersion) {
        this.currentVersion = currentVersion;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof IntegerVersionSignature) {
            IntegerVersionSignature other = (IntegerVersionSignature) o;
            return currentVersion == other.currentVersion;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return currentVersion;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Writes the version into a zero-filled 32-byte buffer, where only the first four bytes
        // vary, so keys that are equal under equals also feed equal bytes to the digest.
        messageDigest.update(ByteBuffer.allocate(32)
                .putInt(currentVersion).array());
    }
}
