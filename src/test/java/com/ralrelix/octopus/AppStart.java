package com.ralrelix.octopus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import backend.Backend;

import java.io.File;

/**
 * The start (README): launches the app the way Android does, lets it run until it settles, prints
 * the screen it reached with its visible texts, and writes that screen to target/start.png.
 * Its name keeps it out of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		Backend.start();
		Device device = Device.launcher();
		device.settle(3000, 60000);
		System.out.println("SCREEN " + device.top().getClass().getName());
		for (String text : device.texts(true)) {
			System.out.println("  TEXT " + text);
		}
		System.out.println("  LAST TOAST " + device.toast());
		File png = new File("target/start.png");
		device.screenshot(png);
		System.out.println("  PNG " + png.getAbsolutePath());
	}
}
