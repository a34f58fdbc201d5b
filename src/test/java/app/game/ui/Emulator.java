/*
 * Builds a headless device for the tests. An anonymous EmulatorContext supplies a no-UI display
 * component plus J2SE input, display and fonts, and serves resources from the test classpath.
 * start is synchronized and returns early once ready is set, so every test class after the first
 * reuses the device.
 */
package app.game.ui;

import java.io.IOException;
import java.io.InputStream;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceDisplayImpl;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

/** Test helper: a 240x320 MicroEmulator device with an in-memory record store, once per test JVM. */
final class Emulator {
    /**
     * Set only after every step has succeeded, so a failed setup is retried on the next call.
     */
    private static boolean ready;

    static synchronized void start() throws IOException {
        if (ready) {
            return;
        }
        EmulatorContext ctx = new EmulatorContext() {
            final DisplayComponent dc = new NoUiDisplayComponent();
            final InputMethod im = new J2SEInputMethod();
            final DeviceDisplay dd = new J2SEDeviceDisplay(this);
            final FontManager fm = new J2SEFontManager();
            public DisplayComponent getDisplayComponent() { return dc; }
            public InputMethod getDeviceInputMethod() { return im; }
            public DeviceDisplay getDeviceDisplay() { return dd; }
            public FontManager getDeviceFontManager() { return fm; }
            // Resource paths such as /res/... are resolved through this class, i.e. from the test
            // classpath.
            public InputStream getResourceAsStream(String n) { return Emulator.class.getResourceAsStream(n); }
            // Platform requests are always refused.
            public boolean platformRequest(String u) { return false; }
        };
        DeviceImpl dev = DeviceImpl.create(ctx, Emulator.class.getClassLoader(), DeviceImpl.RESIZABLE_LOCATION, J2SEDevice.class);
        DeviceFactory.setDevice(dev);
        ((DeviceDisplayImpl) dev.getDeviceDisplay()).setDisplayRectangle(new Rectangle(0, 0, 240, 320));
        // Saves go to memory, so they last only as long as the test JVM.
        new Common(ctx).setRecordStoreManager(new MemoryRecordStoreManager());
        ready = true;
    }
}
