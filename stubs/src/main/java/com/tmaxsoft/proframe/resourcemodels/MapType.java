/* Stand-in for the TmaxSoft ProFrame framework (not available here): members the report server calls, for an
 * installation where the sample DBIO modules and services of stubs.proframe.SampleModules are deployed. */
package com.tmaxsoft.proframe.resourcemodels;

public class MapType {

    public static class Input {
        private final String ref;

        public Input(String ref) {
            this.ref = ref;
        }

        public String getRef() {
            return ref;
        }
    }

    public static class Output {
        private final String ref;

        public Output(String ref) {
            this.ref = ref;
        }

        public String getRef() {
            return ref;
        }
    }
}
