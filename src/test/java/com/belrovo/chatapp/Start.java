/*
 * Draws the first screen the app launches into a bitmap, saves it as a PNG under target and prints
 * every text found on it, so the start screen can be checked without a device.
 */
package com.belrovo.chatapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The start command (README): LoginPage as a phone shows it, written to target/start.png with its texts. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTestBase {
    @Test
    public void start() throws Exception {
        LoginPage login = launch();
        View screen = login.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // The bitmap takes the decor view's measured size, so the window must already be laid out;
        // a zero width or height would make createBitmap throw.
        screen.draw(new Canvas(picture));
        File png = new File("target/start.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect here.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen of " + login.getClass().getSimpleName() + ": " + png);
        for (String text : texts(screen)) System.out.println("  " + text);
    }
}
