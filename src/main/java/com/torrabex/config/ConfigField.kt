/*
 * Holds the remote config key strings that the ads code reads, grouped under ADS; as const vals
 * they are inlined wherever they are used.
 */
package com.torrabex.config

/**
 * Remote config keys; each has a default in res/xml/remote_config_defaults.xml.
 */
object ConfigField {
    object ADS {
        /** the ads switch */
        const val ADS_ENABLED = "ads_enabled"
        /** the least time, in seconds, between two ads of one scene */
        const val ADS_SCENE_INTERVAL_SECONDS = "ads_scene_interval_seconds"
        const val LONG_SETTING_TWO = "ads_long_setting_two"
        const val LONG_SETTING_THREE = "ads_long_setting_three"
        const val BOOLEAN_SETTING_TWO = "ads_boolean_setting_two"
        const val BOOLEAN_SETTING_THREE = "ads_boolean_setting_three"
        /** the ad networks in the order they are asked: 1 AdMob, 2 Facebook */
        const val ADS_PRIORITY = "ads_priority"
    }
}
