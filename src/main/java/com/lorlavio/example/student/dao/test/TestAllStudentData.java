package com.lorlavio.example.student.dao.test;

import java.util.List;

/**
 * A batch's tests as the server sends them for the signed-in student.
 */
public class TestAllStudentData {
    private List<TestsBean> tests;

    public List<TestsBean> getTests() {
        return tests;
    }

    /**
     * One test; type 2 is a practice test. attempted, remaining_attempts and joined are the
     * student's own: a result exists, attempts left, member of the batch.
     */
    public static class TestsBean {
        private String _id;
        private String name;
        private int type;
        private List<TagsBean> tags;
        private PublishSettingsBean publish_settings;
        private boolean attempted;
        private int remaining_attempts;
        private boolean joined;

        public String get_id() {
            return _id;
        }

        public String getName() {
            return name;
        }

        public int getType() {
            return type;
        }

        public List<TagsBean> getTags() {
            return tags;
        }

        public PublishSettingsBean getPublish_settings() {
            return publish_settings;
        }

        public boolean isAttempted() {
            return attempted;
        }

        public int getRemaining_attempts() {
            return remaining_attempts;
        }

        public boolean isJoined() {
            return joined;
        }

        public static class TagsBean {
            private String name;

            public String getName() {
                return name;
            }
        }

        public static class PublishSettingsBean {
            private int attempts;

            public int getAttempts() {
                return attempts;
            }
        }
    }
}
