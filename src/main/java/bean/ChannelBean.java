package bean;

import java.io.Serializable;
import java.util.List;

/**
 * A channel type with its sub-types (second level).
 */
public class ChannelBean implements Serializable {
    private String id;
    private String name;
    private List<Second> second;

    /** A sub-type of a channel type. */
    public static class Second implements Serializable {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Second> getSecond() {
        return second;
    }
}
