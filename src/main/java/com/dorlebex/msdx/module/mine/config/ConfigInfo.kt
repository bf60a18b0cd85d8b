/*
 * Holds four mutable URLs: consultation, course share, creative helper and FAQ.
 */
package com.dorlebex.msdx.module.mine.config

data class ConfigInfo(var consultationUrl: String,
                      var courseShareUrl: String,
                      var creativeHelperUrl: String,
                      var faqUrl: String)
