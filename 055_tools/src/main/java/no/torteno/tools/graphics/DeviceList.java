/*
 * Lists the default devices of JOGL's desktop and EGL drawable factories. Any missing factory or
 * device is skipped, so the list may hold zero, one or two devices.
 */
package no.torteno.tools.graphics;

import com.jogamp.nativewindow.AbstractGraphicsDevice;
import com.jogamp.opengl.GLDrawableFactory;
import com.jogamp.opengl.GLProfile;

import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

/**
 * The graphics devices JOGL can draw on: the default device of the desktop and of the EGL
 * drawable factory, where these exist.
 */
final class DeviceList {

    private DeviceList() {
    }

    static List<AbstractGraphicsDevice> getDevices() {
        // Loads the natives and probes the devices, so the factories are known afterwards.
        GLProfile.initSingleton();
        // The desktop device, when present, comes first, and toList gives an unmodifiable list.
        return Stream.of(GLDrawableFactory.getDesktopFactory(), GLDrawableFactory.getEGLFactory())
            .filter(Objects::nonNull)
            .map(GLDrawableFactory::getDefaultDevice)
            .filter(Objects::nonNull)
            .toList();
    }
}
