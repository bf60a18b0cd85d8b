/*
 * Carries the full List<CourseInfoCatalog> type for Gson, which a plain class reference loses to
 * erasure.
 */
package com.dorlebex.msdx.module.multimedia.okdownload

import com.google.gson.reflect.TypeToken
import com.dorlebex.msdx.entity.CourseInfoCatalog

class CourseInfoCatalogListToken : TypeToken<List<CourseInfoCatalog>>()
