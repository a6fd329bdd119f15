/*
 * Installs a MicroEmulator device once per JVM for tests that need MIDP images, graphics and fonts
 * with no MIDlet running. init builds an EmulatorContext that supplies a windowless display
 * component, the J2SE display and font manager, and resources from the test classpath. It passes
 * that context to DeviceImpl.create and sets the result with DeviceFactory.setDevice.
 */
package unnamed;

import java.io.InputStream;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;

/**
 * Sets up MicroEmulator's device with no window, as org.microemu.app.Headless does but without
 * starting a MIDlet, so tests can use Image, Graphics and Font.
 */
final class Midp {
    /**
     * Only set after setDevice succeeds, so an init that throws is tried again on the next call.
     */
    private static boolean ready;

    static synchronized void init() throws Exception {
        if (ready) return;
        // Set before any AWT work so the J2SE display and fonts run without a screen.
        System.setProperty("java.awt.headless", "true");
        EmulatorContext context = new EmulatorContext() {
            private final DisplayComponent component = new NoUiDisplayComponent();
            private final DeviceDisplay display = new J2SEDeviceDisplay(this);
            private final FontManager fonts = new J2SEFontManager();
            public DisplayComponent getDisplayComponent() { return component; }
            // No key input in tests; J2SEInputMethod would leave a timer thread running.
            public InputMethod getDeviceInputMethod() { return null; }
            public DeviceDisplay getDeviceDisplay() { return display; }
            public FontManager getDeviceFontManager() { return fonts; }
            // Resources are looked up on the test classpath, relative to this class.
            public InputStream getResourceAsStream(String name) { return Midp.class.getResourceAsStream(name); }
            // Any platform request is refused, so tests never open a URL.
            public boolean platformRequest(String url) { return false; }
        };
        DeviceFactory.setDevice(DeviceImpl.create(context, Midp.class.getClassLoader(),
                DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
        ready = true;
    }
}
