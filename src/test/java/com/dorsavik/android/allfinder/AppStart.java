package com.dorsavik.android.allfinder;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start: runs the app in its host, Robolectric, from the manifest's launcher activity, and
 * prints what the resulting screen shows and writes it as target/screen.png.
 * Run with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws IOException {
		Activity screen = new Host().launch();
		View decor = screen.getWindow().getDecorView();
		System.out.println("== " + screen.getClass().getSimpleName());
		for (String text : Host.texts(decor)) {
			System.out.println(text);
		}
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/screen.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("== " + png.getAbsolutePath());
	}
}
