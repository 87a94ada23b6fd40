/*
 * Holds values that one of two constructors sets once in final fields and getters read back; the
 * seven-argument form reuses the name as the descriptor. getLogo and getIcon return the same
 * image.
 */
package no.torteno.tools.crypto;

import java.awt.Image;

/**
 * What a program tells the library about itself: its id (the licence attribute it needs), names, version,
 * icon, the licence feature key and the preferences node its settings are kept under.
 */
public class AppInfo {

    private final String name;
    private final String title;
    private final String featureKey;
    private final String version;
    private final Image icon;
    private final String id;
    private final String nodeName;
    private final String descriptor;

    public AppInfo(String name, String title, String featureKey, String version, Image icon, String id, String nodeName) {
        // Delegates with name placed in the descriptor slot, between icon and id.
        this(name, title, featureKey, version, icon, name, id, nodeName);
    }

    /**
     * @param descriptor the program's own short name, which names its log; the 7-argument form takes the name
     */
    public AppInfo(String name, String title, String featureKey, String version, Image icon, String descriptor,
            String id, String nodeName) {
        // After icon the strings are descriptor, id, nodeName in that order; as all are String,
        // swapped arguments compile without error.
        this.descriptor = descriptor;
        this.name = name;
        this.title = title;
        this.featureKey = featureKey;
        this.version = version;
        this.icon = icon;
        this.id = id;
        this.nodeName = nodeName;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getFeatureKey() {
        return featureKey;
    }

    public String getVersion() {
        return version;
    }

    public Image getIcon() {
        return icon;
    }

    /**
     * The picture at the head of the start-up dialog: the program's icon.
     */
    public Image getLogo() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public String getNodeName() {
        return nodeName;
    }

    public String getDescriptor() {
        return descriptor;
    }
}
