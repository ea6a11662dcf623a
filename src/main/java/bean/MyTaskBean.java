/*
 * Holds the task page in two parts: a Top summary with completion and points, and a list of tasks,
 * each with its own done flag and progress. All values are strings, left for the screen to parse.
 */
package bean;

import java.io.Serializable;
import java.util.List;

/**
 * My daily tasks and today's points.
 */
public class MyTaskBean implements Serializable {
    private Top top;
    /**
     * This list may be null or empty when no tasks are returned.
     */
    private List<TaskList> list;

    /** One task; value is the post or channel the task leads to. */
    public static class TaskList implements Serializable {
        private String name;
        private String desc;
        private String logo;
        /**
         * Both done flag and progress are strings; the screen decides how to show partial
         * progress.
         */
        private String is_done;
        private String done_rate;
        /**
         * The target a task opens; whether it is a post or a channel is not stored here.
         */
        private String value;

        public String getName() {
            return name;
        }

        public String getDesc() {
            return desc;
        }

        public String getLogo() {
            return logo;
        }

        public String getIs_done() {
            return is_done;
        }

        public String getDone_rate() {
            return done_rate;
        }

        public String getValue() {
            return value;
        }
    }

    /** Today's task summary. */
    public static class Top implements Serializable {
        private String done_rate;
        /**
         * Two point totals are kept apart, one under each name, and are never summed here.
         */
        private String integral_true;
        private String integral_false;

        public String getDone_rate() {
            return done_rate;
        }

        public String getIntegral_true() {
            return integral_true;
        }

        public String getIntegral_false() {
            return integral_false;
        }
    }

    public Top getTop() {
        return top;
    }

    public List<TaskList> getList() {
        return list;
    }
}
