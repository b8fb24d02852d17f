/* Stand-in for the TmaxSoft ProFrame framework (not available here): members the report server calls, for an
 * installation where the sample DBIO modules and services of stubs.proframe.SampleModules are deployed. */
package com.tmaxsoft.proframe.resourcemodels;

public class MessageType {

    public static class Data {
        private final String name;
        private final String type;
        private final String length;
        private final String comment;

        public Data(String name, String type, String length, String comment) {
            this.name = name;
            this.type = type;
            this.length = length;
            this.comment = comment;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public String getLength() {
            return length;
        }

        public String getComment() {
            return comment;
        }
    }

    public static class Include {
        private final String ref;
        private final String name;

        public Include(String ref, String name) {
            this.ref = ref;
            this.name = name;
        }

        public String getRef() {
            return ref;
        }

        public String getName() {
            return name;
        }
    }
}
