/*
 * Writes small PNG and MP4 files with chosen sizes, durations, rotations and modification times,
 * and polls the main looper until a condition holds. The mp4 method builds each box with box(),
 * placing mvhd and a trak holding a tkhd inside moov after an ftyp box.
 */
package com.video.editor.effect.cut.picker;

import android.os.Looper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Media files the picker tests make for the media store stand-in, and a wait for background work. */
public final class TestMedia {

    private TestMedia() {
    }

    public static File png(File dir, String name, int width, int height, long modifiedSeconds) throws IOException {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        // File.setLastModified takes milliseconds, so 3000 seconds is stored as 3,000,000.
        file.setLastModified(modifiedSeconds * 1000L);
        return file;
    }

    /** An MP4 header (ftyp, moov with mvhd and a video tkhd) with the given length, size and turn. */
    public static File mp4(File dir, String name, long durationMs, int width, int height, int rotation,
                    long modifiedSeconds) throws IOException {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        ByteArrayOutputStream mvhd = new ByteArrayOutputStream();
        DataOutputStream m = new DataOutputStream(mvhd);
        m.writeInt(0);
        m.writeInt(0);
        m.writeInt(0);
        // A timescale of 1000 ticks per second makes the next field a duration in milliseconds.
        m.writeInt(1000);
        m.writeInt((int) durationMs);
        m.write(new byte[80]);
        ByteArrayOutputStream tkhd = new ByteArrayOutputStream();
        DataOutputStream t = new DataOutputStream(tkhd);
        t.writeInt(0);
        // Zeroed tkhd fields ahead of the matrix: times, track id, duration, layer, group and
        // volume.
        t.write(new byte[20 + 16]);
        double turn = Math.toRadians(rotation);
        // Matrix entries are 16.16 fixed point; for 90 degrees cos rounds to 0 and sin to 1, so
        // sin becomes 0x10000.
        int cos = (int) Math.round(Math.cos(turn)) << 16;
        int sin = (int) Math.round(Math.sin(turn)) << 16;
        for (int value : new int[]{cos, sin, 0, -sin, cos, 0, 0, 0, 0x40000000}) {
            t.writeInt(value);
        }
        // Width and height are also 16.16 fixed point, so 640 is written as 640 shifted left 16
        // bits.
        t.writeInt(width << 16);
        t.writeInt(height << 16);
        byte[] trak = box("trak", box("tkhd", tkhd.toByteArray()));
        ByteArrayOutputStream moov = new ByteArrayOutputStream();
        moov.write(box("mvhd", mvhd.toByteArray()));
        moov.write(trak);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(box("ftyp", "isom\0\0\0\0isommp41".getBytes("ISO-8859-1")));
            out.write(box("moov", moov.toByteArray()));
        }
        file.setLastModified(modifiedSeconds * 1000L);
        return file;
    }

    static byte[] box(String type, byte[] body) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The size counts the 4-byte size field and the 4-byte type, so the 16-byte ftyp body
        // gives a box size of 24.
        out.writeInt(body.length + 8);
        out.writeBytes(type);
        out.write(body);
        return bytes.toByteArray();
    }

    /** Runs the main looper until done holds; background threads post their results to it. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Gives up after ten seconds; the assertion below then fails with a message instead of the
        // test hanging.
        long end = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("background work did not finish", done.getAsBoolean());
    }
}
