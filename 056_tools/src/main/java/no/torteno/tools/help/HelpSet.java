package no.torteno.tools.help;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import no.torteno.tools.Resources;
import no.torteno.tools.error.ErrorLogs;
import no.torteno.tools.help.model.HelpSetModel;

import org.jetbrains.annotations.Nullable;

public class HelpSet {

    private final String name;

    private final String baseDir;

    /**
     * The set of topic IDs, loaded lazily from <em>build/helpSet.json</em> under
     * the base directory.
     */
    @Nullable
    private volatile Set<String> topicIdCache;

    private final HelpTopic rootTopic;

    /**
     * The help system this help set belongs to, if any.
     */
    @Nullable
    private HelpSystem system;

    private final List<HelpSet> children = new CopyOnWriteArrayList<>();

    /**
     * Creates an empty help set.
     */
    HelpSet() {
        // Used by the registry and the factory; with an empty name, none of its topics is valid.
        this.name = "";
        this.baseDir = "";
        this.rootTopic = new HelpTopic(this);
    }

    /**
     * Creates a new help set.
     * @param baseDir the base resource path of the help set
     * @param name the name of the help set
     */
    public HelpSet(String baseDir, String name) {
        this.name = name;
        this.baseDir = baseDir;
        // Named sets use "top" as the root topic id, while unnamed sets use "".
        this.rootTopic = new HelpTopic("top", this);
    }

    public String getName() {
        return name;
    }
    
    public String getBaseDir() {
        return baseDir;
    }

    Set<String> getTopicIds() {
        // Concurrent first calls may each load the file; the results are equal, so whichever write
        // lands last is kept.
        Set<String> topicIds = this.topicIdCache;
        if (topicIds == null) {
            topicIds = loadTopicIds();
            this.topicIdCache = topicIds;
        }
        return topicIds;
    }

    private Set<String> loadTopicIds() {
        String filePath = baseDir + "/build/helpSet.json";
        try {
            ObjectMapper objectMapper = new ObjectMapper()
                    .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
            HelpSetModel model = objectMapper.readValue(Resources.findResource(filePath),
                    HelpSetModel.class);
            // An immutable copy, so callers cannot change the cached ids.
            return Set.copyOf(model.idToHref.keySet());
        } catch (IOException e) {
            ErrorLogs.Log.log(Level.WARNING, "Error loading " + filePath, e);
            // On a read error, the empty set is cached and the file is not read again.
            return Set.of();
        }
    }

    public HelpTopic createTopic(String topicId) {
        return new HelpTopic(topicId, this);
    }

    /**
     * A help topic for the help set itself.
     */
    public HelpTopic getRootTopic() {
        return rootTopic;
    }

    void setSystem(@Nullable HelpSystem system) {
        this.system = system;
    }

    /**
     * Returns the help system, or null if this help set is not attached to one.
     */
    @Nullable
    HelpSystem getSystem() {
        return system;
    }

    public void addChild(HelpSet child) {
        // Copies the current system at add time. A child added before this set is attached keeps a
        // null system and only logs on show.
        child.setSystem(this.system);
        children.add(child);
    }

    public List<HelpSet> getChildren() {
        // Returns the live list. Iteration sees a snapshot, and direct additions skip setting the
        // child's system.
        return children;
    }

}
