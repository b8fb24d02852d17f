/*
 * Stand-in for the outside toolkit's logger set-up (com.lordara.common.logger): hands the
 * properties on to log4j 1.2's (reload4j) PropertyConfigurator, which reads the log4j.* keys.
 */
package com.lordara.common.logger;

import java.util.Properties;

public class PropertyConfigurator {
    public static void configure(Properties prop) {
        org.apache.log4j.PropertyConfigurator.configure(prop);
    }
}
